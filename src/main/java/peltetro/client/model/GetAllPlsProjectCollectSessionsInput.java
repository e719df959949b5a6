/*
 * Holds four nullable request values that Gson maps to the JSON keys in its constants. The fields
 * are the same as in GetAllPlsProjectCollectSessionAssetsInput, except that collectSessionId is
 * absent. Because equals compares getClass, an instance of one class never equals an instance of
 * the other, even when the values match. Fields are set through chainable methods returning this
 * or void setters, and equals, hashCode and toString read all four.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * GetAllPlsProjectCollectSessionsInput
 */
public class GetAllPlsProjectCollectSessionsInput {
  public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
  @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
  private Integer maxResultCount;

  public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
  @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
  private Integer skipCount;

  public static final String SERIALIZED_NAME_SORTING = "sorting";
  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;

  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  @SerializedName(SERIALIZED_NAME_PROJECT_ID)
  private Long projectId;


  /**
   * Returns this for chaining. Passing null clears the value, and with Gson's default settings the
   * key is then left out of the JSON.
   */
  public GetAllPlsProjectCollectSessionsInput maxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
    return this;
  }

   /**
   * Get maxResultCount
   * @return maxResultCount
  **/
  @javax.annotation.Nullable
  public Integer getMaxResultCount() {
    return maxResultCount;
  }


  public void setMaxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
  }


  public GetAllPlsProjectCollectSessionsInput skipCount(Integer skipCount) {
    this.skipCount = skipCount;
    return this;
  }

   /**
   * Get skipCount
   * @return skipCount
  **/
  @javax.annotation.Nullable
  public Integer getSkipCount() {
    return skipCount;
  }


  public void setSkipCount(Integer skipCount) {
    this.skipCount = skipCount;
  }


  public GetAllPlsProjectCollectSessionsInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

   /**
   * Get sorting
   * @return sorting
  **/
  @javax.annotation.Nullable
  public String getSorting() {
    return sorting;
  }


  public void setSorting(String sorting) {
    this.sorting = sorting;
  }


  /**
   * Takes a Long, so call projectId(42L) rather than projectId(42); an int argument does not box
   * to Long and will not compile.
   */
  public GetAllPlsProjectCollectSessionsInput projectId(Long projectId) {
    this.projectId = projectId;
    return this;
  }

   /**
   * Get projectId
   * @return projectId
  **/
  @javax.annotation.Nullable
  public Long getProjectId() {
    return projectId;
  }


  public void setProjectId(Long projectId) {
    this.projectId = projectId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // Null or a different class, including a subclass, is never equal.
      return false;
    }
    GetAllPlsProjectCollectSessionsInput getAllPlsProjectCollectSessionsInput = (GetAllPlsProjectCollectSessionsInput) o;
    // All four fields must match under Objects.equals; for example, sorting null and sorting ""
    // are not equal.
    return Objects.equals(this.maxResultCount, getAllPlsProjectCollectSessionsInput.maxResultCount) &&
        Objects.equals(this.skipCount, getAllPlsProjectCollectSessionsInput.skipCount) &&
        Objects.equals(this.sorting, getAllPlsProjectCollectSessionsInput.sorting) &&
        Objects.equals(this.projectId, getAllPlsProjectCollectSessionsInput.projectId);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects hash equally.
    return Objects.hash(maxResultCount, skipCount, sorting, projectId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetAllPlsProjectCollectSessionsInput {\n");
    sb.append("    maxResultCount: ").append(toIndentedString(maxResultCount)).append("\n");
    sb.append("    skipCount: ").append(toIndentedString(skipCount)).append("\n");
    sb.append("    sorting: ").append(toIndentedString(sorting)).append("\n");
    sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a multi-line value stays under its
    // label.
    return o.toString().replace("\n", "\n    ");
  }

}
