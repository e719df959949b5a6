/*
 * Holds one collect session record as a mutable Gson-mapped bean, with each private field bound to
 * a JSON key by @SerializedName and a public constant repeating that key. Fields are filled by
 * chained fluent methods that return this, by void setters or by deserialization, and are read
 * through getters that may return null. equals, hashCode and toString all cover the same ten
 * fields, so a new field must be added to all three to keep equal objects hashing alike.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * PlsProjectCollectSessionDto
 */
public class PlsProjectCollectSessionDto {
  /**
   * The constant repeats the annotation's literal rather than being referenced by it, so both must
   * change together when a key is renamed.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName("id")
  private Long id;

  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
  @SerializedName("isDeleted")
  private Boolean isDeleted;

  public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
  /**
   * Equality on OffsetDateTime also compares the offset, so 10:00Z and 12:00+02:00 are unequal
   * even though they name the same instant.
   */
  @SerializedName("timestamp")
  private OffsetDateTime timestamp;

  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
  @SerializedName("creationTime")
  private OffsetDateTime creationTime;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName("name")
  private String name;

  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName("refId")
  private UUID refId;

  /**
   * A boxed Long, so null is kept apart from 0: a record where the key was absent is not equal to
   * one where it was sent as 0.
   */
  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH = "stateSourceAssetsContentLength";
  @SerializedName("stateSourceAssetsContentLength")
  private Long stateSourceAssetsContentLength;

  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT = "stateSourceAssetsCount";
  @SerializedName("stateSourceAssetsCount")
  private Long stateSourceAssetsCount;

  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  @SerializedName("projectId")
  private Long projectId;

  public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";
  @SerializedName("ownerUserId")
  private Long ownerUserId;

  /**
   * Assigns and returns this, so values chain, as in new
   * PlsProjectCollectSessionDto().id(1L).projectId(2L); fields not named keep their previous
   * values.
   */
  public PlsProjectCollectSessionDto id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @Nullable
  public Long getId() {
    // Returns null until a value is set or deserialized, since nothing gives the field a default.
    return id;
  }

  /**
   * Same assignment as id(Long) without returning this, so it cannot be chained.
   */
  public void setId(Long id) {
    this.id = id;
  }


  public PlsProjectCollectSessionDto isDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
    return this;
  }

   /**
   * Get isDeleted
   * @return isDeleted
  **/
  @Nullable
  public Boolean getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
  }


  public PlsProjectCollectSessionDto timestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
    return this;
  }

   /**
   * Get timestamp
   * @return timestamp
  **/
  @Nullable
  public OffsetDateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
  }


  public PlsProjectCollectSessionDto creationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
    return this;
  }

   /**
   * Get creationTime
   * @return creationTime
  **/
  @Nullable
  public OffsetDateTime getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }


  public PlsProjectCollectSessionDto name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  @Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  public PlsProjectCollectSessionDto refId(UUID refId) {
    this.refId = refId;
    return this;
  }

   /**
   * Get refId
   * @return refId
  **/
  @Nullable
  public UUID getRefId() {
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }


  /**
   * Stores the value as given; nothing here checks its sign or ties it to stateSourceAssetsCount.
   */
  public PlsProjectCollectSessionDto stateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
    return this;
  }

   /**
   * Get stateSourceAssetsContentLength
   * @return stateSourceAssetsContentLength
  **/
  @Nullable
  public Long getStateSourceAssetsContentLength() {
    return stateSourceAssetsContentLength;
  }

  public void setStateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
  }


  public PlsProjectCollectSessionDto stateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
    return this;
  }

   /**
   * Get stateSourceAssetsCount
   * @return stateSourceAssetsCount
  **/
  @Nullable
  public Long getStateSourceAssetsCount() {
    return stateSourceAssetsCount;
  }

  public void setStateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
  }


  public PlsProjectCollectSessionDto projectId(Long projectId) {
    this.projectId = projectId;
    return this;
  }

   /**
   * Get projectId
   * @return projectId
  **/
  @Nullable
  public Long getProjectId() {
    return projectId;
  }

  public void setProjectId(Long projectId) {
    this.projectId = projectId;
  }


  public PlsProjectCollectSessionDto ownerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
    return this;
  }

   /**
   * Get ownerUserId
   * @return ownerUserId
  **/
  @Nullable
  public Long getOwnerUserId() {
    return ownerUserId;
  }

  public void setOwnerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
  }


  /**
   * Uses getClass() rather than instanceof, so an object of a subclass never equals one of this
   * class.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PlsProjectCollectSessionDto plsProjectCollectSessionDto = (PlsProjectCollectSessionDto) o;
    // The null-safe Objects.equals treats two nulls as equal, and the chain returns false at the
    // first field that differs.
    return Objects.equals(this.id, plsProjectCollectSessionDto.id) &&
        Objects.equals(this.isDeleted, plsProjectCollectSessionDto.isDeleted) &&
        Objects.equals(this.timestamp, plsProjectCollectSessionDto.timestamp) &&
        Objects.equals(this.creationTime, plsProjectCollectSessionDto.creationTime) &&
        Objects.equals(this.name, plsProjectCollectSessionDto.name) &&
        Objects.equals(this.refId, plsProjectCollectSessionDto.refId) &&
        Objects.equals(this.stateSourceAssetsContentLength, plsProjectCollectSessionDto.stateSourceAssetsContentLength) &&
        Objects.equals(this.stateSourceAssetsCount, plsProjectCollectSessionDto.stateSourceAssetsCount) &&
        Objects.equals(this.projectId, plsProjectCollectSessionDto.projectId) &&
        Objects.equals(this.ownerUserId, plsProjectCollectSessionDto.ownerUserId);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects hash the same. Changing any
    // field after the object is stored in a hash-based collection leaves it under a stale hash.
    return Objects.hash(id, isDeleted, timestamp, creationTime, name, refId, stateSourceAssetsContentLength, stateSourceAssetsCount, projectId, ownerUserId);
  }


  @Override
  public String toString() {
    // Produces one labelled line per field, indented four spaces, between a class header and a
    // closing brace.
    StringBuilder sb = new StringBuilder();
    sb.append("class PlsProjectCollectSessionDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    isDeleted: ").append(toIndentedString(isDeleted)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    stateSourceAssetsContentLength: ").append(toIndentedString(stateSourceAssetsContentLength)).append("\n");
    sb.append("    stateSourceAssetsCount: ").append(toIndentedString(stateSourceAssetsCount)).append("\n");
    sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
    sb.append("    ownerUserId: ").append(toIndentedString(ownerUserId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Prints the word null for an unset field instead of failing on o.toString().
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so multi-line values nest under their
    // label; "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }

}
