/*
 * Holds three optional request values, two integers and a sort string, which Gson writes and reads
 * under the JSON keys named in the public constants. Each value can be set through a chaining
 * method that returns the same instance or through a plain setter, and each getter returns
 * whatever was stored, null included. equals, hashCode and toString all cover the same three
 * fields, so two instances with the same values compare equal and hash alike.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetAllPlsProjectsInput
 */


public class GetAllPlsProjectsInput {
  /**
   * The constant is public so other code can name the JSON key without repeating the literal, and
   * the annotation below ties that key to the field.
   */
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
   * Returns this so calls chain; for example, new
   * GetAllPlsProjectsInput().maxResultCount(10).skipCount(20) sets both values on one object and
   * leaves sorting null.
   */
  public GetAllPlsProjectsInput maxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
    return this;
  }

  @Nullable
  public Integer getMaxResultCount() {
    return maxResultCount;
  }

  public void setMaxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
  }

  public GetAllPlsProjectsInput skipCount(Integer skipCount) {
    this.skipCount = skipCount;
    return this;
  }

  @Nullable
  public Integer getSkipCount() {
    return skipCount;
  }

  public void setSkipCount(Integer skipCount) {
    this.skipCount = skipCount;
  }

  public GetAllPlsProjectsInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

  @Nullable
  public String getSorting() {
    return sorting;
  }

  public void setSorting(String sorting) {
    this.sorting = sorting;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because this uses getClass rather than instanceof, a subclass instance is never equal to
    // this one, even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllPlsProjectsInput getAllPlsProjectsInput = (GetAllPlsProjectsInput) o;
    // Objects.equals treats two nulls as equal, so an unset field matches an unset field.
    return Objects.equals(this.maxResultCount, getAllPlsProjectsInput.maxResultCount) &&
        Objects.equals(this.skipCount, getAllPlsProjectsInput.skipCount) &&
        Objects.equals(this.sorting, getAllPlsProjectsInput.sorting);
  }

  @Override
  public int hashCode() {
    return Objects.hash(maxResultCount, skipCount, sorting);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetAllPlsProjectsInput {\n");
    
    sb.append("    maxResultCount: ").append(toIndentedString(maxResultCount)).append("\n");
    sb.append("    skipCount: ").append(toIndentedString(skipCount)).append("\n");
    sb.append("    sorting: ").append(toIndentedString(sorting)).append("\n");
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
    // Indents every line after the first, so "a\nb" becomes "a\n    b" and nested output lines up
    // under its field label.
    return o.toString().replace("\n", "\n    ");
  }

}
