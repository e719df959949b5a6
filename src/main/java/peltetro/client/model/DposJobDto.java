/*
 * Holds one job record as a flat set of nullable fields that Gson maps to and from JSON, using the
 * key strings in the SERIALIZED_NAME_ constants. Callers fill an instance either through the
 * fluent methods, which set a field and return the same object so calls chain, or through the
 * plain setters, and read values back through getters that return the stored reference unchanged.
 * equals, hashCode and toString each walk the same twenty-seven fields, so a new field needs a
 * constant, a field, its accessors and an entry in all three of those methods. No method validates
 * or converts values, and the class is mutable with no synchronization.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import org.threeten.bp.OffsetDateTime;

/**
 * There is no explicit constructor and no field initializer, so a new instance has every field
 * null, and a key missing from the JSON leaves its field null after Gson reads the object.
 */
public class DposJobDto {
  /**
   * Each constant is the exact JSON key for the field declared below it, and it is public so other
   * code can name the key without repeating the literal; renaming the Java field leaves the wire
   * name alone, while editing the constant changes it.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
  /**
   * A Boolean wrapper has three states (null, true, false), so code that unboxes it straight into
   * a boolean throws NullPointerException when the key was absent.
   */
  @SerializedName(SERIALIZED_NAME_IS_DELETED)
  private Boolean isDeleted;

  public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
  /**
   * Gson has no dedicated adapter for org.threeten.bp types by default, so the JSON form of this
   * field and of creationTime depends on how the Gson instance in use is configured.
   */
  @SerializedName(SERIALIZED_NAME_TIMESTAMP)
  private OffsetDateTime timestamp;

  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
  @SerializedName(SERIALIZED_NAME_CREATION_TIME)
  private OffsetDateTime creationTime;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_REF_ID = "refId";
  /**
   * Gson's built-in UUID handling writes the canonical hyphenated string and reads it back with
   * UUID.fromString, so a malformed string in the JSON fails the whole parse.
   */
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_ALLOW = "dposProcessingCorsAllow";
  /**
   * Kept as the raw string from the JSON; nothing here splits or checks it, and the same holds for
   * the disallow field below.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_CORS_ALLOW)
  private String dposProcessingCorsAllow;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_DISALLOW = "dposProcessingCorsDisallow";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_CORS_DISALLOW)
  private String dposProcessingCorsDisallow;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_TARGET = "dposProcessingBackendTarget";
  /**
   * Compared in equals through EntityReferenceTarget's own equals and printed through its
   * toString, so those methods decide how this field behaves in both places.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_TARGET)
  private EntityReferenceTarget dposProcessingBackendTarget;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_REF_ID = "dposProcessingBackendRefId";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_REF_ID)
  private UUID dposProcessingBackendRefId;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_MODE = "dposProcessingMode";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_MODE)
  private DposProcessingMode dposProcessingMode;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_UP_SAMPLING = "dposProcessingUpSampling";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_UP_SAMPLING)
  private Boolean dposProcessingUpSampling;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_TILT_COMPENSATION = "dposProcessingTiltCompensation";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_TILT_COMPENSATION)
  private Boolean dposProcessingTiltCompensation;

  public static final String SERIALIZED_NAME_NOTIFY_SEND_EMAIL = "notifySendEmail";
  @SerializedName(SERIALIZED_NAME_NOTIFY_SEND_EMAIL)
  private Boolean notifySendEmail;

  public static final String SERIALIZED_NAME_NOTIFY_SEND_ALERT = "notifySendAlert";
  @SerializedName(SERIALIZED_NAME_NOTIFY_SEND_ALERT)
  private Boolean notifySendAlert;

  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH = "stateSourceAssetsContentLength";
  /**
   * These four Long counters are null when the JSON has no value for them, which is a different
   * case from an explicit 0, so callers must check for null before doing arithmetic.
   */
  @SerializedName(SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH)
  private Long stateSourceAssetsContentLength;

  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT = "stateSourceAssetsCount";
  @SerializedName(SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT)
  private Long stateSourceAssetsCount;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH = "stateArtifactAssetsContentLength";
  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH)
  private Long stateArtifactAssetsContentLength;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT = "stateArtifactAssetsCount";
  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT)
  private Long stateArtifactAssetsCount;

  public static final String SERIALIZED_NAME_STATE_STATUS = "stateStatus";
  @SerializedName(SERIALIZED_NAME_STATE_STATUS)
  private DposJobExecutionStatus stateStatus;

  public static final String SERIALIZED_NAME_STATE_INFO = "stateInfo";
  @SerializedName(SERIALIZED_NAME_STATE_INFO)
  private String stateInfo;

  public static final String SERIALIZED_NAME_STATE_DURATION = "stateDuration";
  @SerializedName(SERIALIZED_NAME_STATE_DURATION)
  private Long stateDuration;

  public static final String SERIALIZED_NAME_STATE_SEQ_NO = "stateSeqNo";
  /**
   * Unlike the Long counters this is an Integer, so a JSON number outside the int range makes
   * Gson's parse fail instead of being stored.
   */
  @SerializedName(SERIALIZED_NAME_STATE_SEQ_NO)
  private Integer stateSeqNo;

  public static final String SERIALIZED_NAME_STATE_PROGRESS = "stateProgress";
  @SerializedName(SERIALIZED_NAME_STATE_PROGRESS)
  private Integer stateProgress;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_MASK = "stateArtifactAssetsMask";
  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_MASK)
  private DposArtifactAssetType stateArtifactAssetsMask;

  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  @SerializedName(SERIALIZED_NAME_PROJECT_ID)
  private Long projectId;

  public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";
  @SerializedName(SERIALIZED_NAME_OWNER_USER_ID)
  private Long ownerUserId;


  /**
   * Sets the field and returns this same instance instead of a copy. For example, new
   * DposJobDto().id(5L).name("x") yields one object with id 5 and name "x". Every other fluent
   * method in this class follows the same pattern.
   */
  public DposJobDto id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @javax.annotation.Nullable
  public Long getId() {
    // Returns the stored reference as is; nothing initializes the field, so callers must be ready
    // for null.
    return id;
  }

  /**
   * Has the same effect as id(Long) but returns nothing, for code that expects void JavaBean-style
   * setters.
   */
  public void setId(Long id) {
    this.id = id;
  }


  /**
   * Passing null clears the flag back to its unset state and does not store false.
   */
  public DposJobDto isDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
    return this;
  }

   /**
   * Get isDeleted
   * @return isDeleted
  **/
  @javax.annotation.Nullable
  public Boolean getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
  }


  public DposJobDto timestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
    return this;
  }

   /**
   * Get timestamp
   * @return timestamp
  **/
  @javax.annotation.Nullable
  public OffsetDateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
  }


  public DposJobDto creationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
    return this;
  }

   /**
   * Get creationTime
   * @return creationTime
  **/
  @javax.annotation.Nullable
  public OffsetDateTime getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }


  public DposJobDto name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  @javax.annotation.Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  public DposJobDto refId(UUID refId) {
    this.refId = refId;
    return this;
  }

   /**
   * Get refId
   * @return refId
  **/
  @javax.annotation.Nullable
  public UUID getRefId() {
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }


  public DposJobDto dposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
    return this;
  }

   /**
   * Get dposProcessingCorsAllow
   * @return dposProcessingCorsAllow
  **/
  @javax.annotation.Nullable
  public String getDposProcessingCorsAllow() {
    return dposProcessingCorsAllow;
  }

  public void setDposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
  }


  public DposJobDto dposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
    return this;
  }

   /**
   * Get dposProcessingCorsDisallow
   * @return dposProcessingCorsDisallow
  **/
  @javax.annotation.Nullable
  public String getDposProcessingCorsDisallow() {
    return dposProcessingCorsDisallow;
  }

  public void setDposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
  }


  public DposJobDto dposProcessingBackendTarget(EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
    return this;
  }

   /**
   * Get dposProcessingBackendTarget
   * @return dposProcessingBackendTarget
  **/
  @javax.annotation.Nullable
  public EntityReferenceTarget getDposProcessingBackendTarget() {
    return dposProcessingBackendTarget;
  }

  public void setDposProcessingBackendTarget(EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
  }


  public DposJobDto dposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
    return this;
  }

   /**
   * Get dposProcessingBackendRefId
   * @return dposProcessingBackendRefId
  **/
  @javax.annotation.Nullable
  public UUID getDposProcessingBackendRefId() {
    return dposProcessingBackendRefId;
  }

  public void setDposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
  }


  /**
   * Stores the given reference without checking it; null is accepted and simply clears the field.
   */
  public DposJobDto dposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
    return this;
  }

   /**
   * Get dposProcessingMode
   * @return dposProcessingMode
  **/
  @javax.annotation.Nullable
  public DposProcessingMode getDposProcessingMode() {
    return dposProcessingMode;
  }

  public void setDposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
  }


  public DposJobDto dposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
    return this;
  }

   /**
   * Get dposProcessingUpSampling
   * @return dposProcessingUpSampling
  **/
  @javax.annotation.Nullable
  public Boolean getDposProcessingUpSampling() {
    return dposProcessingUpSampling;
  }

  public void setDposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
  }


  public DposJobDto dposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
    return this;
  }

   /**
   * Get dposProcessingTiltCompensation
   * @return dposProcessingTiltCompensation
  **/
  @javax.annotation.Nullable
  public Boolean getDposProcessingTiltCompensation() {
    return dposProcessingTiltCompensation;
  }

  public void setDposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
  }


  public DposJobDto notifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
    return this;
  }

   /**
   * Get notifySendEmail
   * @return notifySendEmail
  **/
  @javax.annotation.Nullable
  public Boolean getNotifySendEmail() {
    return notifySendEmail;
  }

  public void setNotifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
  }


  public DposJobDto notifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
    return this;
  }

   /**
   * Get notifySendAlert
   * @return notifySendAlert
  **/
  @javax.annotation.Nullable
  public Boolean getNotifySendAlert() {
    return notifySendAlert;
  }

  public void setNotifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
  }


  public DposJobDto stateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
    return this;
  }

   /**
   * Get stateSourceAssetsContentLength
   * @return stateSourceAssetsContentLength
  **/
  @javax.annotation.Nullable
  public Long getStateSourceAssetsContentLength() {
    return stateSourceAssetsContentLength;
  }

  public void setStateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
  }


  public DposJobDto stateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
    return this;
  }

   /**
   * Get stateSourceAssetsCount
   * @return stateSourceAssetsCount
  **/
  @javax.annotation.Nullable
  public Long getStateSourceAssetsCount() {
    return stateSourceAssetsCount;
  }

  public void setStateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
  }


  public DposJobDto stateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
    return this;
  }

   /**
   * Get stateArtifactAssetsContentLength
   * @return stateArtifactAssetsContentLength
  **/
  @javax.annotation.Nullable
  public Long getStateArtifactAssetsContentLength() {
    return stateArtifactAssetsContentLength;
  }

  public void setStateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
  }


  public DposJobDto stateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
    return this;
  }

   /**
   * Get stateArtifactAssetsCount
   * @return stateArtifactAssetsCount
  **/
  @javax.annotation.Nullable
  public Long getStateArtifactAssetsCount() {
    return stateArtifactAssetsCount;
  }

  public void setStateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
  }


  /**
   * The status, info, duration, sequence number, progress and mask fields are set independently,
   * so nothing here keeps them consistent with one another.
   */
  public DposJobDto stateStatus(DposJobExecutionStatus stateStatus) {
    this.stateStatus = stateStatus;
    return this;
  }

   /**
   * Get stateStatus
   * @return stateStatus
  **/
  @javax.annotation.Nullable
  public DposJobExecutionStatus getStateStatus() {
    return stateStatus;
  }

  public void setStateStatus(DposJobExecutionStatus stateStatus) {
    this.stateStatus = stateStatus;
  }


  public DposJobDto stateInfo(String stateInfo) {
    this.stateInfo = stateInfo;
    return this;
  }

   /**
   * Get stateInfo
   * @return stateInfo
  **/
  @javax.annotation.Nullable
  public String getStateInfo() {
    return stateInfo;
  }

  public void setStateInfo(String stateInfo) {
    this.stateInfo = stateInfo;
  }


  public DposJobDto stateDuration(Long stateDuration) {
    this.stateDuration = stateDuration;
    return this;
  }

   /**
   * Get stateDuration
   * @return stateDuration
  **/
  @javax.annotation.Nullable
  public Long getStateDuration() {
    return stateDuration;
  }

  public void setStateDuration(Long stateDuration) {
    this.stateDuration = stateDuration;
  }


  public DposJobDto stateSeqNo(Integer stateSeqNo) {
    this.stateSeqNo = stateSeqNo;
    return this;
  }

   /**
   * Get stateSeqNo
   * @return stateSeqNo
  **/
  @javax.annotation.Nullable
  public Integer getStateSeqNo() {
    return stateSeqNo;
  }

  public void setStateSeqNo(Integer stateSeqNo) {
    this.stateSeqNo = stateSeqNo;
  }


  /**
   * No range check is applied; any Integer, including negative values or null, is stored as given.
   */
  public DposJobDto stateProgress(Integer stateProgress) {
    this.stateProgress = stateProgress;
    return this;
  }

   /**
   * Get stateProgress
   * @return stateProgress
  **/
  @javax.annotation.Nullable
  public Integer getStateProgress() {
    return stateProgress;
  }

  public void setStateProgress(Integer stateProgress) {
    this.stateProgress = stateProgress;
  }


  public DposJobDto stateArtifactAssetsMask(DposArtifactAssetType stateArtifactAssetsMask) {
    this.stateArtifactAssetsMask = stateArtifactAssetsMask;
    return this;
  }

   /**
   * Get stateArtifactAssetsMask
   * @return stateArtifactAssetsMask
  **/
  @javax.annotation.Nullable
  public DposArtifactAssetType getStateArtifactAssetsMask() {
    return stateArtifactAssetsMask;
  }

  public void setStateArtifactAssetsMask(DposArtifactAssetType stateArtifactAssetsMask) {
    this.stateArtifactAssetsMask = stateArtifactAssetsMask;
  }


  /**
   * projectId and ownerUserId are plain Long values, not resolved objects, so whatever they refer
   * to must be loaded elsewhere.
   */
  public DposJobDto projectId(Long projectId) {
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


  public DposJobDto ownerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
    return this;
  }

   /**
   * Get ownerUserId
   * @return ownerUserId
  **/
  @javax.annotation.Nullable
  public Long getOwnerUserId() {
    return ownerUserId;
  }

  /**
   * Changing a field after the object has been used as a HashMap key or HashSet element changes
   * its hashCode, and the entry can then no longer be found.
   */
  public void setOwnerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means an instance of a subclass never
    // equals a DposJobDto, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobDto dposJobDto = (DposJobDto) o;
    // Compares field by field with Objects.equals, which is null-safe: two nulls count as equal,
    // while null against a value does not, and the && chain stops at the first mismatch.
    // OffsetDateTime equality needs both the same local time and the same offset, so 10:00+01:00
    // and 09:00Z mark the same instant yet are unequal here.
    return Objects.equals(this.id, dposJobDto.id) &&
        Objects.equals(this.isDeleted, dposJobDto.isDeleted) &&
        Objects.equals(this.timestamp, dposJobDto.timestamp) &&
        Objects.equals(this.creationTime, dposJobDto.creationTime) &&
        Objects.equals(this.name, dposJobDto.name) &&
        Objects.equals(this.refId, dposJobDto.refId) &&
        Objects.equals(this.dposProcessingCorsAllow, dposJobDto.dposProcessingCorsAllow) &&
        Objects.equals(this.dposProcessingCorsDisallow, dposJobDto.dposProcessingCorsDisallow) &&
        Objects.equals(this.dposProcessingBackendTarget, dposJobDto.dposProcessingBackendTarget) &&
        Objects.equals(this.dposProcessingBackendRefId, dposJobDto.dposProcessingBackendRefId) &&
        Objects.equals(this.dposProcessingMode, dposJobDto.dposProcessingMode) &&
        Objects.equals(this.dposProcessingUpSampling, dposJobDto.dposProcessingUpSampling) &&
        Objects.equals(this.dposProcessingTiltCompensation, dposJobDto.dposProcessingTiltCompensation) &&
        Objects.equals(this.notifySendEmail, dposJobDto.notifySendEmail) &&
        Objects.equals(this.notifySendAlert, dposJobDto.notifySendAlert) &&
        Objects.equals(this.stateSourceAssetsContentLength, dposJobDto.stateSourceAssetsContentLength) &&
        Objects.equals(this.stateSourceAssetsCount, dposJobDto.stateSourceAssetsCount) &&
        Objects.equals(this.stateArtifactAssetsContentLength, dposJobDto.stateArtifactAssetsContentLength) &&
        Objects.equals(this.stateArtifactAssetsCount, dposJobDto.stateArtifactAssetsCount) &&
        Objects.equals(this.stateStatus, dposJobDto.stateStatus) &&
        Objects.equals(this.stateInfo, dposJobDto.stateInfo) &&
        Objects.equals(this.stateDuration, dposJobDto.stateDuration) &&
        Objects.equals(this.stateSeqNo, dposJobDto.stateSeqNo) &&
        Objects.equals(this.stateProgress, dposJobDto.stateProgress) &&
        Objects.equals(this.stateArtifactAssetsMask, dposJobDto.stateArtifactAssetsMask) &&
        Objects.equals(this.projectId, dposJobDto.projectId) &&
        Objects.equals(this.ownerUserId, dposJobDto.ownerUserId);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects always give equal hash
    // codes. Objects.hash packs the values into an array, and a null field contributes 0.
    return Objects.hash(id, isDeleted, timestamp, creationTime, name, refId, dposProcessingCorsAllow, dposProcessingCorsDisallow, dposProcessingBackendTarget, dposProcessingBackendRefId, dposProcessingMode, dposProcessingUpSampling, dposProcessingTiltCompensation, notifySendEmail, notifySendAlert, stateSourceAssetsContentLength, stateSourceAssetsCount, stateArtifactAssetsContentLength, stateArtifactAssetsCount, stateStatus, stateInfo, stateDuration, stateSeqNo, stateProgress, stateArtifactAssetsMask, projectId, ownerUserId);
  }


  @Override
  public String toString() {
    // Builds a block with one line per field. For example, id 7 with every other field null prints
    // "class DposJobDto {", then "    id: 7", then a "null" line for each remaining field, then
    // "}".
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    isDeleted: ").append(toIndentedString(isDeleted)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    dposProcessingCorsAllow: ").append(toIndentedString(dposProcessingCorsAllow)).append("\n");
    sb.append("    dposProcessingCorsDisallow: ").append(toIndentedString(dposProcessingCorsDisallow)).append("\n");
    sb.append("    dposProcessingBackendTarget: ").append(toIndentedString(dposProcessingBackendTarget)).append("\n");
    sb.append("    dposProcessingBackendRefId: ").append(toIndentedString(dposProcessingBackendRefId)).append("\n");
    sb.append("    dposProcessingMode: ").append(toIndentedString(dposProcessingMode)).append("\n");
    sb.append("    dposProcessingUpSampling: ").append(toIndentedString(dposProcessingUpSampling)).append("\n");
    sb.append("    dposProcessingTiltCompensation: ").append(toIndentedString(dposProcessingTiltCompensation)).append("\n");
    sb.append("    notifySendEmail: ").append(toIndentedString(notifySendEmail)).append("\n");
    sb.append("    notifySendAlert: ").append(toIndentedString(notifySendAlert)).append("\n");
    sb.append("    stateSourceAssetsContentLength: ").append(toIndentedString(stateSourceAssetsContentLength)).append("\n");
    sb.append("    stateSourceAssetsCount: ").append(toIndentedString(stateSourceAssetsCount)).append("\n");
    sb.append("    stateArtifactAssetsContentLength: ").append(toIndentedString(stateArtifactAssetsContentLength)).append("\n");
    sb.append("    stateArtifactAssetsCount: ").append(toIndentedString(stateArtifactAssetsCount)).append("\n");
    sb.append("    stateStatus: ").append(toIndentedString(stateStatus)).append("\n");
    sb.append("    stateInfo: ").append(toIndentedString(stateInfo)).append("\n");
    sb.append("    stateDuration: ").append(toIndentedString(stateDuration)).append("\n");
    sb.append("    stateSeqNo: ").append(toIndentedString(stateSeqNo)).append("\n");
    sb.append("    stateProgress: ").append(toIndentedString(stateProgress)).append("\n");
    sb.append("    stateArtifactAssetsMask: ").append(toIndentedString(stateArtifactAssetsMask)).append("\n");
    sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
    sb.append("    ownerUserId: ").append(toIndentedString(ownerUserId)).append("\n");
    // The closing brace has no indent, so when this text is nested inside another object's
    // toString, toIndentedString moves it to line up under the enclosing field.
    sb.append("}");
    return sb.toString();
  }


  /**
   * A null value becomes the literal text "null". Each newline in a non-null value gains four
   * spaces after it, so "a\nb" becomes "a\n    b". The first line is not indented because it
   * follows the field label on the same line.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
