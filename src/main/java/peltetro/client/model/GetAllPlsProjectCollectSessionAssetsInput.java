/*
 * Holds five request values that Gson maps to the JSON keys in the SERIALIZED_NAME_ constants:
 * maxResultCount, skipCount and sorting, plus two Long ids, projectId and collectSessionId. Every
 * field is a boxed or reference type and starts null, so an unset value can be told apart from 0.
 * Fields are set through chainable methods that return this or through void setters. equals,
 * hashCode and toString all read the same five fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * GetAllPlsProjectCollectSessionAssetsInput
 */
public class GetAllPlsProjectCollectSessionAssetsInput {
  public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
  @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
  private Integer maxResultCount;

  public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
  @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
  private Integer skipCount;

  public static final String SERIALIZED_NAME_SORTING = "sorting";
  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;

  /**
   * Declared as Long rather than Integer, so ids above 2147483647 fit.
   */
  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  @SerializedName(SERIALIZED_NAME_PROJECT_ID)
  private Long projectId;

  public static final String SERIALIZED_NAME_COLLECT_SESSION_ID = "collectSessionId";
  @SerializedName(SERIALIZED_NAME_COLLECT_SESSION_ID)
  private Long collectSessionId;


  /**
   * Chainable setter. For example, new
   * GetAllPlsProjectCollectSessionAssetsInput().projectId(7L).collectSessionId(3L).maxResultCount(20)
   * sets three fields and leaves skipCount and sorting null. The L suffix is needed because an int
   * literal does not box to Long.
   */
  public GetAllPlsProjectCollectSessionAssetsInput maxResultCount(Integer maxResultCount) {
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


  public GetAllPlsProjectCollectSessionAssetsInput skipCount(Integer skipCount) {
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


  public GetAllPlsProjectCollectSessionAssetsInput sorting(String sorting) {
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


  public GetAllPlsProjectCollectSessionAssetsInput projectId(Long projectId) {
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


  public GetAllPlsProjectCollectSessionAssetsInput collectSessionId(Long collectSessionId) {
    this.collectSessionId = collectSessionId;
    return this;
  }

   /**
   * Get collectSessionId
   * @return collectSessionId
  **/
  @javax.annotation.Nullable
  public Long getCollectSessionId() {
    return collectSessionId;
  }


  public void setCollectSessionId(Long collectSessionId) {
    this.collectSessionId = collectSessionId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison means a subclass instance never equals an instance of this class,
    // even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllPlsProjectCollectSessionAssetsInput getAllPlsProjectCollectSessionAssetsInput = (GetAllPlsProjectCollectSessionAssetsInput) o;
    // All five fields must match under Objects.equals, where two nulls count as equal. Unset 0 and
    // null differ: skipCount 0 does not equal skipCount null.
    return Objects.equals(this.maxResultCount, getAllPlsProjectCollectSessionAssetsInput.maxResultCount) &&
        Objects.equals(this.skipCount, getAllPlsProjectCollectSessionAssetsInput.skipCount) &&
        Objects.equals(this.sorting, getAllPlsProjectCollectSessionAssetsInput.sorting) &&
        Objects.equals(this.projectId, getAllPlsProjectCollectSessionAssetsInput.projectId) &&
        Objects.equals(this.collectSessionId, getAllPlsProjectCollectSessionAssetsInput.collectSessionId);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, keeping equal objects' hashes equal. A
    // setter call after insertion into a HashSet changes the hash.
    return Objects.hash(maxResultCount, skipCount, sorting, projectId, collectSessionId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Prints one labelled field per line inside braces.
    sb.append("class GetAllPlsProjectCollectSessionAssetsInput {\n");
    sb.append("    maxResultCount: ").append(toIndentedString(maxResultCount)).append("\n");
    sb.append("    skipCount: ").append(toIndentedString(skipCount)).append("\n");
    sb.append("    sorting: ").append(toIndentedString(sorting)).append("\n");
    sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
    sb.append("    collectSessionId: ").append(toIndentedString(collectSessionId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      // A null field prints as null instead of throwing.
      return "null";
    }
    // Indents each line after the first by four spaces, keeping multi-line values nested.
    return o.toString().replace("\n", "\n    ");
  }

}
