/*
 * Holds one asset record of a collect session as a mutable bean that Gson maps to and from JSON,
 * with each private field bound to a key by @SerializedName and a public constant repeating that
 * key. Values go in through chained fluent methods, which assign and return this, or through plain
 * void setters. Values come out through getters that may return null, because no constructor or
 * check requires any field. equals, hashCode and toString all walk the same twelve fields in
 * declaration order. A field added to the class must be added to all three, or equal objects could
 * hash differently or print incompletely.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * PlsProjectCollectSessionAssetDto
 */
public class PlsProjectCollectSessionAssetDto {
  /**
   * Each SERIALIZED_NAME constant repeats the literal in the annotation beneath it rather than
   * being referenced by it, so renaming a JSON key means changing both strings.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName("id")
  private Long id;

  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
  /**
   * The boxed Boolean has three states: null when the key was absent or never set, true or false
   * otherwise; equals treats null and false as different values.
   */
  @SerializedName("isDeleted")
  private Boolean isDeleted;

  public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
  /**
   * OffsetDateTime keeps its offset, so the same instant arriving as 10:00Z in one object and
   * 12:00+02:00 in another makes the two objects unequal under equals below.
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

  public static final String SERIALIZED_NAME_ANTENNA = "antenna";
  /**
   * Nested object that Gson fills from a JSON object; the explicit null is the same as the field
   * default, so a new instance has no antenna until one is set.
   */
  @SerializedName("antenna")
  private Antenna antenna = null;

  public static final String SERIALIZED_NAME_OBSERVATIONS_REFERENCE = "observationsReference";
  @SerializedName("observationsReference")
  private ObservationsReferenceCoordinate observationsReference = null;

  public static final String SERIALIZED_NAME_COLLECT_SESSION_ID = "collectSessionId";
  @SerializedName("collectSessionId")
  private Long collectSessionId;

  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  @SerializedName("projectId")
  private Long projectId;

  public static final String SERIALIZED_NAME_AWS_S3_BINARY_OBJECT_ID = "awsS3BinaryObjectId";
  @SerializedName("awsS3BinaryObjectId")
  private Long awsS3BinaryObjectId;

  public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";
  @SerializedName("ownerUserId")
  private Long ownerUserId;

  /**
   * Fluent form of setId: assigns and returns this so calls chain, as in new
   * PlsProjectCollectSessionAssetDto().id(5L).name("a"), and leaves every other field as it was.
   */
  public PlsProjectCollectSessionAssetDto id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @Nullable
  public Long getId() {
    // The getter may return null, because nothing fills the field except a setter, a fluent method
    // or deserialization.
    return id;
  }

  /**
   * Same assignment as id(Long) but returns nothing, so it cannot be chained.
   */
  public void setId(Long id) {
    this.id = id;
  }


  public PlsProjectCollectSessionAssetDto isDeleted(Boolean isDeleted) {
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


  public PlsProjectCollectSessionAssetDto timestamp(OffsetDateTime timestamp) {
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


  public PlsProjectCollectSessionAssetDto creationTime(OffsetDateTime creationTime) {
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


  public PlsProjectCollectSessionAssetDto name(String name) {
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


  public PlsProjectCollectSessionAssetDto refId(UUID refId) {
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


  public PlsProjectCollectSessionAssetDto antenna(Antenna antenna) {
    this.antenna = antenna;
    return this;
  }

   /**
   * Get antenna
   * @return antenna
  **/
  @Nullable
  public Antenna getAntenna() {
    return antenna;
  }

  public void setAntenna(Antenna antenna) {
    this.antenna = antenna;
  }


  /**
   * Stores the passed reference itself, so later changes made to that coordinate object through
   * another reference show up here and in equals and hashCode.
   */
  public PlsProjectCollectSessionAssetDto observationsReference(ObservationsReferenceCoordinate observationsReference) {
    this.observationsReference = observationsReference;
    return this;
  }

   /**
   * Get observationsReference
   * @return observationsReference
  **/
  @Nullable
  public ObservationsReferenceCoordinate getObservationsReference() {
    return observationsReference;
  }

  public void setObservationsReference(ObservationsReferenceCoordinate observationsReference) {
    this.observationsReference = observationsReference;
  }


  public PlsProjectCollectSessionAssetDto collectSessionId(Long collectSessionId) {
    this.collectSessionId = collectSessionId;
    return this;
  }

   /**
   * Get collectSessionId
   * @return collectSessionId
  **/
  @Nullable
  public Long getCollectSessionId() {
    return collectSessionId;
  }

  public void setCollectSessionId(Long collectSessionId) {
    this.collectSessionId = collectSessionId;
  }


  public PlsProjectCollectSessionAssetDto projectId(Long projectId) {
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


  public PlsProjectCollectSessionAssetDto awsS3BinaryObjectId(Long awsS3BinaryObjectId) {
    this.awsS3BinaryObjectId = awsS3BinaryObjectId;
    return this;
  }

   /**
   * Get awsS3BinaryObjectId
   * @return awsS3BinaryObjectId
  **/
  @Nullable
  public Long getAwsS3BinaryObjectId() {
    return awsS3BinaryObjectId;
  }

  public void setAwsS3BinaryObjectId(Long awsS3BinaryObjectId) {
    this.awsS3BinaryObjectId = awsS3BinaryObjectId;
  }


  public PlsProjectCollectSessionAssetDto ownerUserId(Long ownerUserId) {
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
   * Compares runtime classes rather than using instanceof, so a subclass instance never equals an
   * instance of this class even with identical fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PlsProjectCollectSessionAssetDto plsProjectCollectSessionAssetDto = (PlsProjectCollectSessionAssetDto) o;
    // Objects.equals is null-safe and counts two nulls as equal. The chain stops at the first
    // differing field, and the nested antenna and observationsReference are compared through their
    // own equals.
    return Objects.equals(this.id, plsProjectCollectSessionAssetDto.id) &&
        Objects.equals(this.isDeleted, plsProjectCollectSessionAssetDto.isDeleted) &&
        Objects.equals(this.timestamp, plsProjectCollectSessionAssetDto.timestamp) &&
        Objects.equals(this.creationTime, plsProjectCollectSessionAssetDto.creationTime) &&
        Objects.equals(this.name, plsProjectCollectSessionAssetDto.name) &&
        Objects.equals(this.refId, plsProjectCollectSessionAssetDto.refId) &&
        Objects.equals(this.antenna, plsProjectCollectSessionAssetDto.antenna) &&
        Objects.equals(this.observationsReference, plsProjectCollectSessionAssetDto.observationsReference) &&
        Objects.equals(this.collectSessionId, plsProjectCollectSessionAssetDto.collectSessionId) &&
        Objects.equals(this.projectId, plsProjectCollectSessionAssetDto.projectId) &&
        Objects.equals(this.awsS3BinaryObjectId, plsProjectCollectSessionAssetDto.awsS3BinaryObjectId) &&
        Objects.equals(this.ownerUserId, plsProjectCollectSessionAssetDto.ownerUserId);
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields as equals, so equal objects get equal hashes. Because every
    // field is mutable, changing one after the object is stored in a HashSet or used as a HashMap
    // key leaves it under a stale hash.
    return Objects.hash(id, isDeleted, timestamp, creationTime, name, refId, antenna, observationsReference, collectSessionId, projectId, awsS3BinaryObjectId, ownerUserId);
  }


  @Override
  public String toString() {
    // Builds a multi-line dump with one field per line, each indented four spaces, in declaration
    // order.
    StringBuilder sb = new StringBuilder();
    sb.append("class PlsProjectCollectSessionAssetDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    isDeleted: ").append(toIndentedString(isDeleted)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    // Nested objects pass through toIndentedString, so any multi-line text they print is pushed
    // four more spaces right and stays visually inside this block.
    sb.append("    antenna: ").append(toIndentedString(antenna)).append("\n");
    sb.append("    observationsReference: ").append(toIndentedString(observationsReference)).append("\n");
    sb.append("    collectSessionId: ").append(toIndentedString(collectSessionId)).append("\n");
    sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
    sb.append("    awsS3BinaryObjectId: ").append(toIndentedString(awsS3BinaryObjectId)).append("\n");
    sb.append("    ownerUserId: ").append(toIndentedString(ownerUserId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing from o.toString().
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline but not before the first line, since the caller has
    // already written the label; for example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
