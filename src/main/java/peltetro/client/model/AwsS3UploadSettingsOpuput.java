/*
 * Holds upload limits and accepted type lists exchanged as JSON, with Gson mapping each private
 * field to the key held in its SERIALIZED_NAME constant. Values can be set either through fluent
 * methods that return this for chaining or through plain setters. The two list fields start as
 * empty ArrayLists but can be replaced by any list the caller passes, including null. equals,
 * hashCode and toString all cover the same four fields, so two instances with the same lists and
 * limits behave as one key in a hash-based collection.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AwsS3UploadSettingsOpuput {
  public static final String SERIALIZED_NAME_ACCEPT_FILE_TYPES = "acceptFileTypes";
  /**
   * Starts as an empty ArrayList so addAcceptFileTypesItem can append without any prior setup.
   */
  @SerializedName(SERIALIZED_NAME_ACCEPT_FILE_TYPES)
  private List<String> acceptFileTypes = new ArrayList<>();

  public static final String SERIALIZED_NAME_MAX_OBJECT_COUNT = "maxObjectCount";
  /**
   * Boxed so that null can mean the limit was never given; there is no default value and no range
   * check on any value set here.
   */
  @SerializedName(SERIALIZED_NAME_MAX_OBJECT_COUNT)
  private Integer maxObjectCount;

  public static final String SERIALIZED_NAME_MAX_OBJECT_SIZE = "maxObjectSize";
  @SerializedName(SERIALIZED_NAME_MAX_OBJECT_SIZE)
  private Integer maxObjectSize;

  public static final String SERIALIZED_NAME_ACCEPT_MIME_TYPES = "acceptMimeTypes";
  @SerializedName(SERIALIZED_NAME_ACCEPT_MIME_TYPES)
  private List<String> acceptMimeTypes = new ArrayList<>();


  /**
   * Stores the caller's list reference as is, so later changes the caller makes to that list show
   * up in this object; passing null makes getAcceptMimeTypes return null until an item is added.
   */
  public AwsS3UploadSettingsOpuput acceptMimeTypes(List<String> acceptMimeTypes) {
    
    this.acceptMimeTypes = acceptMimeTypes;
    return this;
  }

  public AwsS3UploadSettingsOpuput addAcceptMimeTypesItem(String acceptMimeTypesItem) {
    // Recreates the list if it was set to null, so adding after acceptMimeTypes(null) still works;
    // adding to an unmodifiable list the caller supplied throws UnsupportedOperationException.
    if (this.acceptMimeTypes == null) {
      this.acceptMimeTypes = new ArrayList<>();
    }
    this.acceptMimeTypes.add(acceptMimeTypesItem);
    return this;
  }

   /**
   * Get acceptMimeTypes
   * @return acceptMimeTypes
  **/
  @javax.annotation.Nullable
  public List<String> getAcceptMimeTypes() {
    // Returns the stored list itself, so changes made through the returned list alter this object
    // and its equals and hashCode results.
    return acceptMimeTypes;
  }

  public void setAcceptMimeTypes(List<String> acceptMimeTypes) {
    this.acceptMimeTypes = acceptMimeTypes;
  }


  public AwsS3UploadSettingsOpuput acceptFileTypes(List<String> acceptFileTypes) {
    
    this.acceptFileTypes = acceptFileTypes;
    return this;
  }

  /**
   * Same lazy recreation as addAcceptMimeTypesItem: after acceptFileTypes(null), adding "csv"
   * leaves a one-element list.
   */
  public AwsS3UploadSettingsOpuput addAcceptFileTypesItem(String acceptFileTypesItem) {
    if (this.acceptFileTypes == null) {
      this.acceptFileTypes = new ArrayList<>();
    }
    this.acceptFileTypes.add(acceptFileTypesItem);
    return this;
  }

   /**
   * Get acceptFileTypes
   * @return acceptFileTypes
  **/
  @javax.annotation.Nullable
  public List<String> getAcceptFileTypes() {
    return acceptFileTypes;
  }

  public void setAcceptFileTypes(List<String> acceptFileTypes) {
    this.acceptFileTypes = acceptFileTypes;
  }


  public AwsS3UploadSettingsOpuput maxObjectCount(Integer maxObjectCount) {
    
    this.maxObjectCount = maxObjectCount;
    return this;
  }

   /**
   * Get maxObjectCount
   * @return maxObjectCount
  **/
  @javax.annotation.Nullable
  public Integer getMaxObjectCount() {
    return maxObjectCount;
  }

  public void setMaxObjectCount(Integer maxObjectCount) {
    this.maxObjectCount = maxObjectCount;
  }


  public AwsS3UploadSettingsOpuput maxObjectSize(Integer maxObjectSize) {
    
    this.maxObjectSize = maxObjectSize;
    return this;
  }

   /**
   * Get maxObjectSize
   * @return maxObjectSize
  **/
  @javax.annotation.Nullable
  public Integer getMaxObjectSize() {
    return maxObjectSize;
  }

  public void setMaxObjectSize(Integer maxObjectSize) {
    this.maxObjectSize = maxObjectSize;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AwsS3UploadSettingsOpuput awsS3UploadSettingsOpuput = (AwsS3UploadSettingsOpuput) o;
    // Lists compare by List.equals, which is order-sensitive, so ["a","b"] and ["b","a"] make two
    // settings objects unequal; a null list also differs from an empty one.
    return Objects.equals(this.acceptMimeTypes, awsS3UploadSettingsOpuput.acceptMimeTypes) &&
        Objects.equals(this.acceptFileTypes, awsS3UploadSettingsOpuput.acceptFileTypes) &&
        Objects.equals(this.maxObjectCount, awsS3UploadSettingsOpuput.maxObjectCount) &&
        Objects.equals(this.maxObjectSize, awsS3UploadSettingsOpuput.maxObjectSize);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects always produce equal hash
    // codes.
    return Objects.hash(acceptMimeTypes, acceptFileTypes, maxObjectCount, maxObjectSize);
  }


  @Override
  public String toString() {
    // Each value goes through toIndentedString so that nested multi-line strings stay indented
    // under their field label.
    StringBuilder sb = new StringBuilder();
    sb.append("class AwsS3UploadSettingsOpuput {\n");
    sb.append("    acceptMimeTypes: ").append(toIndentedString(acceptMimeTypes)).append("\n");
    sb.append("    acceptFileTypes: ").append(toIndentedString(acceptFileTypes)).append("\n");
    sb.append("    maxObjectCount: ").append(toIndentedString(maxObjectCount)).append("\n");
    sb.append("    maxObjectSize: ").append(toIndentedString(maxObjectSize)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of throwing on toString().
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
