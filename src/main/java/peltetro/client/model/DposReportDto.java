/*
 * Holds one report record as a mutable set of 31 nullable fields that Gson maps to and from JSON
 * under the keys named in each @SerializedName annotation. Every field has three accessors: a
 * fluent setter that returns this for chaining, a getter, and a void setter. All of them read or
 * write the field directly, with no checks. equals and hashCode both cover all 31 fields, and
 * toString prints them one per line. A public constant repeats each JSON key so other code can
 * refer to the keys without literal strings.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * The class declares no constructor, so the implicit no-argument one applies and every field
 * starts as null. Gson can therefore build an instance and then fill only the keys present in the
 * JSON, leaving absent keys null.
 */
public class DposReportDto {
    /**
     * Boxed types are used throughout, so a missing value stays null and is kept apart from 0 or
     * false. Reading such a field into a primitive, for example long x = dto.getId(), throws
     * NullPointerException when it is unset.
     */
    @SerializedName("id")
  private Long id;
    /**
     * This flag can hold three states: null, true and false. equals treats null as different from
     * false, so a record whose JSON omits the key does not equal one that sends false.
     */
    @SerializedName("isDeleted")
  private Boolean isDeleted;
    /**
     * OffsetDateTime comes from the ThreeTen backport and keeps its offset. Its equals compares
     * local date-time and offset, so 10:00+01:00 and 09:00Z are the same instant but make two DTOs
     * unequal.
     */
    @SerializedName("timestamp")
  private OffsetDateTime timestamp;
    /**
     * No ordering between creationTime and timestamp is enforced here; either may be null or later
     * than the other.
     */
    @SerializedName("creationTime")
  private OffsetDateTime creationTime;
    /**
     * The name is stored as given; empty or blank text is accepted and compared by exact String
     * equality.
     */
    @SerializedName("name")
  private String name;
    /**
     * UUID.equals compares the full 128-bit value, so two refId values match only when every bit
     * agrees.
     */
    @SerializedName("refId")
  private UUID refId;
    /**
     * The dposReportFormat-prefixed fields, from this one down to the distance rounding, are
     * format settings flattened into separate top-level JSON keys rather than a nested object.
     */
    @SerializedName("dposReportFormatReportType")
  private DposReportType dposReportFormatReportType;
    @SerializedName("dposReportFormatAngleUnits")
  private DposReportAngleUnits dposReportFormatAngleUnits;
    @SerializedName("dposReportFormatDistanceUnits")
  private DposReportDistanceUnits dposReportFormatDistanceUnits;
    @SerializedName("dposReportFormatTimeType")
  private DposReportTimeType dposReportFormatTimeType;
    @SerializedName("dposReportFormatDocumentFormat")
  private DposReportDocumentFormat dposReportFormatDocumentFormat;
    /**
     * The timezone is kept as a plain String and never parsed here, so any text, valid zone or
     * not, passes through unchanged.
     */
    @SerializedName("dposReportFormatTimezone")
  private String dposReportFormatTimezone;
    @SerializedName("dposReportFormatI18n")
  private String dposReportFormatI18n;
    /**
     * No range check exists on either rounding value; a negative or very large Integer is stored
     * and sent exactly as set.
     */
    @SerializedName("dposReportFormatAngleFractionalRounding")
  private Integer dposReportFormatAngleFractionalRounding;
    @SerializedName("dposReportFormatDistanceFractionalRounding")
  private Integer dposReportFormatDistanceFractionalRounding;
    /**
     * Both notify flags are independent nullable Booleans; nothing here requires one when the
     * other is set.
     */
    @SerializedName("notifySendEmail")
  private Boolean notifySendEmail;
    @SerializedName("notifySendAlert")
  private Boolean notifySendAlert;
    /**
     * The state-prefixed fields through stateProgress form a flat group; Long is used for sizes
     * and counts so values above Integer.MAX_VALUE (2147483647) fit.
     */
    @SerializedName("stateArtifactAssetsContentLength")
  private Long stateArtifactAssetsContentLength;
    @SerializedName("stateArtifactAssetsCount")
  private Long stateArtifactAssetsCount;
    /**
     * stateStatus is an enum-typed field, so Gson maps the JSON value onto one of
     * DposReportExportStatus's constants when reading.
     */
    @SerializedName("stateStatus")
  private DposReportExportStatus stateStatus;
    @SerializedName("stateInfo")
  private String stateInfo;
    @SerializedName("stateDuration")
  private Long stateDuration;
    @SerializedName("stateSeqNo")
  private Integer stateSeqNo;
    /**
     * stateProgress has no bounds check here; any Integer, including negatives or values above
     * 100, is stored as given.
     */
    @SerializedName("stateProgress")
  private Integer stateProgress;
    /**
     * The coordinateSystem-prefixed fields form another flattened group; the zone id is a String
     * and is not validated.
     */
    @SerializedName("coordinateSystemSpcs83ZoneId")
  private String coordinateSystemSpcs83ZoneId;
    @SerializedName("coordinateSystemLinkValid")
  private Boolean coordinateSystemLinkValid;
    /**
     * The link target, valid flag and ref id are separate fields with nothing tying them together;
     * any may be null while the others are set.
     */
    @SerializedName("coordinateSystemLinkTarget")
  private EntityReferenceTarget coordinateSystemLinkTarget;
    @SerializedName("coordinateSystemLinkRefId")
  private UUID coordinateSystemLinkRefId;
    /**
     * These numeric ids are only stored; nothing in this class resolves them to other records.
     */
    @SerializedName("dposJobId")
  private Long dposJobId;
    @SerializedName("dposJobArtifactAssetId")
  private Long dposJobArtifactAssetId;
    @SerializedName("ownerUserId")
  private Long ownerUserId;

  /**
   * Fluent setter: assigns the field and returns this, so calls chain, e.g. new
   * DposReportDto().id(5L).name("r") yields one instance with id 5 and name "r". Passing null
   * clears the field.
   */
  public DposReportDto id(Long id) {
    
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  **/
  @Nullable
  public Long getId() {
    // Returns whatever was last assigned, or null if nothing was, which is why the getter carries
    // @Nullable.
    return id;
  }

  /**
   * Same effect as the fluent form but returns nothing, matching the JavaBean setter shape that
   * reflection-based tools look for.
   */
  public void setId(Long id) {
    this.id = id;
  }


  public DposReportDto isDeleted(Boolean isDeleted) {
    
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


  /**
   * The OffsetDateTime reference is stored as passed; since that type is immutable, later changes
   * cannot reach it through the argument.
   */
  public DposReportDto timestamp(OffsetDateTime timestamp) {
    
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


  public DposReportDto creationTime(OffsetDateTime creationTime) {
    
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


  public DposReportDto name(String name) {
    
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


  /**
   * Accepts any UUID, including null; no uniqueness across instances is checked.
   */
  public DposReportDto refId(UUID refId) {
    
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


  public DposReportDto dposReportFormatReportType(DposReportType dposReportFormatReportType) {
    
    this.dposReportFormatReportType = dposReportFormatReportType;
    return this;
  }

  /**
   * Get dposReportFormatReportType
   * @return dposReportFormatReportType
  **/
  @Nullable
  public DposReportType getDposReportFormatReportType() {
    return dposReportFormatReportType;
  }

  public void setDposReportFormatReportType(DposReportType dposReportFormatReportType) {
    this.dposReportFormatReportType = dposReportFormatReportType;
  }


  public DposReportDto dposReportFormatAngleUnits(DposReportAngleUnits dposReportFormatAngleUnits) {
    
    this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
    return this;
  }

  /**
   * Get dposReportFormatAngleUnits
   * @return dposReportFormatAngleUnits
  **/
  @Nullable
  public DposReportAngleUnits getDposReportFormatAngleUnits() {
    return dposReportFormatAngleUnits;
  }

  public void setDposReportFormatAngleUnits(DposReportAngleUnits dposReportFormatAngleUnits) {
    this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
  }


  public DposReportDto dposReportFormatDistanceUnits(DposReportDistanceUnits dposReportFormatDistanceUnits) {
    
    this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
    return this;
  }

  /**
   * Get dposReportFormatDistanceUnits
   * @return dposReportFormatDistanceUnits
  **/
  @Nullable
  public DposReportDistanceUnits getDposReportFormatDistanceUnits() {
    return dposReportFormatDistanceUnits;
  }

  public void setDposReportFormatDistanceUnits(DposReportDistanceUnits dposReportFormatDistanceUnits) {
    this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
  }


  public DposReportDto dposReportFormatTimeType(DposReportTimeType dposReportFormatTimeType) {
    
    this.dposReportFormatTimeType = dposReportFormatTimeType;
    return this;
  }

  /**
   * Get dposReportFormatTimeType
   * @return dposReportFormatTimeType
  **/
  @Nullable
  public DposReportTimeType getDposReportFormatTimeType() {
    return dposReportFormatTimeType;
  }

  public void setDposReportFormatTimeType(DposReportTimeType dposReportFormatTimeType) {
    this.dposReportFormatTimeType = dposReportFormatTimeType;
  }


  public DposReportDto dposReportFormatDocumentFormat(DposReportDocumentFormat dposReportFormatDocumentFormat) {
    
    this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
    return this;
  }

  /**
   * Get dposReportFormatDocumentFormat
   * @return dposReportFormatDocumentFormat
  **/
  @Nullable
  public DposReportDocumentFormat getDposReportFormatDocumentFormat() {
    return dposReportFormatDocumentFormat;
  }

  public void setDposReportFormatDocumentFormat(DposReportDocumentFormat dposReportFormatDocumentFormat) {
    this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
  }


  /**
   * Stores the raw timezone text; callers that need a zone object must parse it themselves.
   */
  public DposReportDto dposReportFormatTimezone(String dposReportFormatTimezone) {
    
    this.dposReportFormatTimezone = dposReportFormatTimezone;
    return this;
  }

  /**
   * Get dposReportFormatTimezone
   * @return dposReportFormatTimezone
  **/
  @Nullable
  public String getDposReportFormatTimezone() {
    return dposReportFormatTimezone;
  }

  public void setDposReportFormatTimezone(String dposReportFormatTimezone) {
    this.dposReportFormatTimezone = dposReportFormatTimezone;
  }


  public DposReportDto dposReportFormatI18n(String dposReportFormatI18n) {
    
    this.dposReportFormatI18n = dposReportFormatI18n;
    return this;
  }

  /**
   * Get dposReportFormatI18n
   * @return dposReportFormatI18n
  **/
  @Nullable
  public String getDposReportFormatI18n() {
    return dposReportFormatI18n;
  }

  public void setDposReportFormatI18n(String dposReportFormatI18n) {
    this.dposReportFormatI18n = dposReportFormatI18n;
  }


  /**
   * Any Integer is accepted; there is no clamping to a number of decimal places.
   */
  public DposReportDto dposReportFormatAngleFractionalRounding(Integer dposReportFormatAngleFractionalRounding) {
    
    this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
    return this;
  }

  /**
   * Get dposReportFormatAngleFractionalRounding
   * @return dposReportFormatAngleFractionalRounding
  **/
  @Nullable
  public Integer getDposReportFormatAngleFractionalRounding() {
    return dposReportFormatAngleFractionalRounding;
  }

  public void setDposReportFormatAngleFractionalRounding(Integer dposReportFormatAngleFractionalRounding) {
    this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
  }


  public DposReportDto dposReportFormatDistanceFractionalRounding(Integer dposReportFormatDistanceFractionalRounding) {
    
    this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
    return this;
  }

  /**
   * Get dposReportFormatDistanceFractionalRounding
   * @return dposReportFormatDistanceFractionalRounding
  **/
  @Nullable
  public Integer getDposReportFormatDistanceFractionalRounding() {
    return dposReportFormatDistanceFractionalRounding;
  }

  public void setDposReportFormatDistanceFractionalRounding(Integer dposReportFormatDistanceFractionalRounding) {
    this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
  }


  public DposReportDto notifySendEmail(Boolean notifySendEmail) {
    
    this.notifySendEmail = notifySendEmail;
    return this;
  }

  /**
   * Get notifySendEmail
   * @return notifySendEmail
  **/
  @Nullable
  public Boolean getNotifySendEmail() {
    return notifySendEmail;
  }

  public void setNotifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
  }


  public DposReportDto notifySendAlert(Boolean notifySendAlert) {
    
    this.notifySendAlert = notifySendAlert;
    return this;
  }

  /**
   * Get notifySendAlert
   * @return notifySendAlert
  **/
  @Nullable
  public Boolean getNotifySendAlert() {
    return notifySendAlert;
  }

  public void setNotifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
  }


  public DposReportDto stateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
    return this;
  }

  /**
   * Get stateArtifactAssetsContentLength
   * @return stateArtifactAssetsContentLength
  **/
  @Nullable
  public Long getStateArtifactAssetsContentLength() {
    return stateArtifactAssetsContentLength;
  }

  public void setStateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
  }


  public DposReportDto stateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
    return this;
  }

  /**
   * Get stateArtifactAssetsCount
   * @return stateArtifactAssetsCount
  **/
  @Nullable
  public Long getStateArtifactAssetsCount() {
    return stateArtifactAssetsCount;
  }

  public void setStateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
  }


  /**
   * Setting null here serializes as an absent or null status depending on the Gson configuration
   * in use.
   */
  public DposReportDto stateStatus(DposReportExportStatus stateStatus) {
    
    this.stateStatus = stateStatus;
    return this;
  }

  /**
   * Get stateStatus
   * @return stateStatus
  **/
  @Nullable
  public DposReportExportStatus getStateStatus() {
    return stateStatus;
  }

  public void setStateStatus(DposReportExportStatus stateStatus) {
    this.stateStatus = stateStatus;
  }


  public DposReportDto stateInfo(String stateInfo) {
    
    this.stateInfo = stateInfo;
    return this;
  }

  /**
   * Get stateInfo
   * @return stateInfo
  **/
  @Nullable
  public String getStateInfo() {
    return stateInfo;
  }

  public void setStateInfo(String stateInfo) {
    this.stateInfo = stateInfo;
  }


  public DposReportDto stateDuration(Long stateDuration) {
    
    this.stateDuration = stateDuration;
    return this;
  }

  /**
   * Get stateDuration
   * @return stateDuration
  **/
  @Nullable
  public Long getStateDuration() {
    return stateDuration;
  }

  public void setStateDuration(Long stateDuration) {
    this.stateDuration = stateDuration;
  }


  public DposReportDto stateSeqNo(Integer stateSeqNo) {
    
    this.stateSeqNo = stateSeqNo;
    return this;
  }

  /**
   * Get stateSeqNo
   * @return stateSeqNo
  **/
  @Nullable
  public Integer getStateSeqNo() {
    return stateSeqNo;
  }

  public void setStateSeqNo(Integer stateSeqNo) {
    this.stateSeqNo = stateSeqNo;
  }


  /**
   * Overwrites progress without comparing it to the previous value, so it may move backwards.
   */
  public DposReportDto stateProgress(Integer stateProgress) {
    
    this.stateProgress = stateProgress;
    return this;
  }

  /**
   * Get stateProgress
   * @return stateProgress
  **/
  @Nullable
  public Integer getStateProgress() {
    return stateProgress;
  }

  public void setStateProgress(Integer stateProgress) {
    this.stateProgress = stateProgress;
  }


  public DposReportDto coordinateSystemSpcs83ZoneId(String coordinateSystemSpcs83ZoneId) {
    
    this.coordinateSystemSpcs83ZoneId = coordinateSystemSpcs83ZoneId;
    return this;
  }

  /**
   * Get coordinateSystemSpcs83ZoneId
   * @return coordinateSystemSpcs83ZoneId
  **/
  @Nullable
  public String getCoordinateSystemSpcs83ZoneId() {
    return coordinateSystemSpcs83ZoneId;
  }

  public void setCoordinateSystemSpcs83ZoneId(String coordinateSystemSpcs83ZoneId) {
    this.coordinateSystemSpcs83ZoneId = coordinateSystemSpcs83ZoneId;
  }


  /**
   * The validity flag is independent data; setting it does not check the target or ref id fields.
   */
  public DposReportDto coordinateSystemLinkValid(Boolean coordinateSystemLinkValid) {
    
    this.coordinateSystemLinkValid = coordinateSystemLinkValid;
    return this;
  }

  /**
   * Get coordinateSystemLinkValid
   * @return coordinateSystemLinkValid
  **/
  @Nullable
  public Boolean getCoordinateSystemLinkValid() {
    return coordinateSystemLinkValid;
  }

  public void setCoordinateSystemLinkValid(Boolean coordinateSystemLinkValid) {
    this.coordinateSystemLinkValid = coordinateSystemLinkValid;
  }


  /**
   * Stores the target enum reference directly; null is allowed.
   */
  public DposReportDto coordinateSystemLinkTarget(EntityReferenceTarget coordinateSystemLinkTarget) {
    
    this.coordinateSystemLinkTarget = coordinateSystemLinkTarget;
    return this;
  }

  /**
   * Get coordinateSystemLinkTarget
   * @return coordinateSystemLinkTarget
  **/
  @Nullable
  public EntityReferenceTarget getCoordinateSystemLinkTarget() {
    return coordinateSystemLinkTarget;
  }

  public void setCoordinateSystemLinkTarget(EntityReferenceTarget coordinateSystemLinkTarget) {
    this.coordinateSystemLinkTarget = coordinateSystemLinkTarget;
  }


  public DposReportDto coordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {
    
    this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
    return this;
  }

  /**
   * Get coordinateSystemLinkRefId
   * @return coordinateSystemLinkRefId
  **/
  @Nullable
  public UUID getCoordinateSystemLinkRefId() {
    return coordinateSystemLinkRefId;
  }

  public void setCoordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {
    this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
  }


  public DposReportDto dposJobId(Long dposJobId) {
    
    this.dposJobId = dposJobId;
    return this;
  }

  /**
   * Get dposJobId
   * @return dposJobId
  **/
  @Nullable
  public Long getDposJobId() {
    return dposJobId;
  }

  public void setDposJobId(Long dposJobId) {
    this.dposJobId = dposJobId;
  }


  public DposReportDto dposJobArtifactAssetId(Long dposJobArtifactAssetId) {
    
    this.dposJobArtifactAssetId = dposJobArtifactAssetId;
    return this;
  }

  /**
   * Get dposJobArtifactAssetId
   * @return dposJobArtifactAssetId
  **/
  @Nullable
  public Long getDposJobArtifactAssetId() {
    return dposJobArtifactAssetId;
  }

  public void setDposJobArtifactAssetId(Long dposJobArtifactAssetId) {
    this.dposJobArtifactAssetId = dposJobArtifactAssetId;
  }


  /**
   * Last accessor trio; all 31 fields follow the same three-method pattern.
   */
  public DposReportDto ownerUserId(Long ownerUserId) {
    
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
   * Value equality over every field, so two separately built DTOs with identical contents are
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    // Identity shortcut: the same object is equal to itself without comparing 31 fields.
    if (this == o) {
      return true;
    }
    // getClass comparison rather than instanceof means an instance of any subclass never equals a
    // plain DposReportDto, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail because the class check above has already matched exactly.
    DposReportDto dposReportDto = (DposReportDto) o;
    // Objects.equals is null-safe: two nulls are equal, and null versus a value is not. The &&
    // chain stops at the first field that differs.
    return Objects.equals(this.id, dposReportDto.id) &&
        Objects.equals(this.isDeleted, dposReportDto.isDeleted) &&
        Objects.equals(this.timestamp, dposReportDto.timestamp) &&
        Objects.equals(this.creationTime, dposReportDto.creationTime) &&
        Objects.equals(this.name, dposReportDto.name) &&
        Objects.equals(this.refId, dposReportDto.refId) &&
        Objects.equals(this.dposReportFormatReportType, dposReportDto.dposReportFormatReportType) &&
        Objects.equals(this.dposReportFormatAngleUnits, dposReportDto.dposReportFormatAngleUnits) &&
        Objects.equals(this.dposReportFormatDistanceUnits, dposReportDto.dposReportFormatDistanceUnits) &&
        Objects.equals(this.dposReportFormatTimeType, dposReportDto.dposReportFormatTimeType) &&
        Objects.equals(this.dposReportFormatDocumentFormat, dposReportDto.dposReportFormatDocumentFormat) &&
        Objects.equals(this.dposReportFormatTimezone, dposReportDto.dposReportFormatTimezone) &&
        Objects.equals(this.dposReportFormatI18n, dposReportDto.dposReportFormatI18n) &&
        Objects.equals(this.dposReportFormatAngleFractionalRounding, dposReportDto.dposReportFormatAngleFractionalRounding) &&
        Objects.equals(this.dposReportFormatDistanceFractionalRounding, dposReportDto.dposReportFormatDistanceFractionalRounding) &&
        Objects.equals(this.notifySendEmail, dposReportDto.notifySendEmail) &&
        Objects.equals(this.notifySendAlert, dposReportDto.notifySendAlert) &&
        Objects.equals(this.stateArtifactAssetsContentLength, dposReportDto.stateArtifactAssetsContentLength) &&
        Objects.equals(this.stateArtifactAssetsCount, dposReportDto.stateArtifactAssetsCount) &&
        Objects.equals(this.stateStatus, dposReportDto.stateStatus) &&
        Objects.equals(this.stateInfo, dposReportDto.stateInfo) &&
        Objects.equals(this.stateDuration, dposReportDto.stateDuration) &&
        Objects.equals(this.stateSeqNo, dposReportDto.stateSeqNo) &&
        Objects.equals(this.stateProgress, dposReportDto.stateProgress) &&
        Objects.equals(this.coordinateSystemSpcs83ZoneId, dposReportDto.coordinateSystemSpcs83ZoneId) &&
        Objects.equals(this.coordinateSystemLinkValid, dposReportDto.coordinateSystemLinkValid) &&
        Objects.equals(this.coordinateSystemLinkTarget, dposReportDto.coordinateSystemLinkTarget) &&
        Objects.equals(this.coordinateSystemLinkRefId, dposReportDto.coordinateSystemLinkRefId) &&
        Objects.equals(this.dposJobId, dposReportDto.dposJobId) &&
        Objects.equals(this.dposJobArtifactAssetId, dposReportDto.dposJobArtifactAssetId) &&
        Objects.equals(this.ownerUserId, dposReportDto.ownerUserId);
  }

  /**
   * Must stay consistent with equals: any field added to or removed from one method has to be
   * changed in the other too.
   */
  @Override
  public int hashCode() {
    // Objects.hash wraps the fields in an array and combines them in this order, with null
    // contributing 0. Because the fields are mutable, an instance changed while it sits in a
    // HashMap or HashSet will hash differently and may no longer be found there.
    return Objects.hash(id, isDeleted, timestamp, creationTime, name, refId, dposReportFormatReportType, dposReportFormatAngleUnits, dposReportFormatDistanceUnits, dposReportFormatTimeType, dposReportFormatDocumentFormat, dposReportFormatTimezone, dposReportFormatI18n, dposReportFormatAngleFractionalRounding, dposReportFormatDistanceFractionalRounding, notifySendEmail, notifySendAlert, stateArtifactAssetsContentLength, stateArtifactAssetsCount, stateStatus, stateInfo, stateDuration, stateSeqNo, stateProgress, coordinateSystemSpcs83ZoneId, coordinateSystemLinkValid, coordinateSystemLinkTarget, coordinateSystemLinkRefId, dposJobId, dposJobArtifactAssetId, ownerUserId);
  }


  /**
   * Builds a multi-line debug view listing every field, including nulls, for logs and test failure
   * messages.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The header line names the class; each field line below is indented by four spaces.
    sb.append("class DposReportDto {\n");
    // toIndentedString keeps a nested multi-line value indented under its field label instead of
    // breaking the layout.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    isDeleted: ").append(toIndentedString(isDeleted)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    dposReportFormatReportType: ").append(toIndentedString(dposReportFormatReportType)).append("\n");
    sb.append("    dposReportFormatAngleUnits: ").append(toIndentedString(dposReportFormatAngleUnits)).append("\n");
    sb.append("    dposReportFormatDistanceUnits: ").append(toIndentedString(dposReportFormatDistanceUnits)).append("\n");
    sb.append("    dposReportFormatTimeType: ").append(toIndentedString(dposReportFormatTimeType)).append("\n");
    sb.append("    dposReportFormatDocumentFormat: ").append(toIndentedString(dposReportFormatDocumentFormat)).append("\n");
    sb.append("    dposReportFormatTimezone: ").append(toIndentedString(dposReportFormatTimezone)).append("\n");
    sb.append("    dposReportFormatI18n: ").append(toIndentedString(dposReportFormatI18n)).append("\n");
    sb.append("    dposReportFormatAngleFractionalRounding: ").append(toIndentedString(dposReportFormatAngleFractionalRounding)).append("\n");
    sb.append("    dposReportFormatDistanceFractionalRounding: ").append(toIndentedString(dposReportFormatDistanceFractionalRounding)).append("\n");
    sb.append("    notifySendEmail: ").append(toIndentedString(notifySendEmail)).append("\n");
    sb.append("    notifySendAlert: ").append(toIndentedString(notifySendAlert)).append("\n");
    sb.append("    stateArtifactAssetsContentLength: ").append(toIndentedString(stateArtifactAssetsContentLength)).append("\n");
    sb.append("    stateArtifactAssetsCount: ").append(toIndentedString(stateArtifactAssetsCount)).append("\n");
    sb.append("    stateStatus: ").append(toIndentedString(stateStatus)).append("\n");
    sb.append("    stateInfo: ").append(toIndentedString(stateInfo)).append("\n");
    sb.append("    stateDuration: ").append(toIndentedString(stateDuration)).append("\n");
    sb.append("    stateSeqNo: ").append(toIndentedString(stateSeqNo)).append("\n");
    sb.append("    stateProgress: ").append(toIndentedString(stateProgress)).append("\n");
    sb.append("    coordinateSystemSpcs83ZoneId: ").append(toIndentedString(coordinateSystemSpcs83ZoneId)).append("\n");
    sb.append("    coordinateSystemLinkValid: ").append(toIndentedString(coordinateSystemLinkValid)).append("\n");
    sb.append("    coordinateSystemLinkTarget: ").append(toIndentedString(coordinateSystemLinkTarget)).append("\n");
    sb.append("    coordinateSystemLinkRefId: ").append(toIndentedString(coordinateSystemLinkRefId)).append("\n");
    sb.append("    dposJobId: ").append(toIndentedString(dposJobId)).append("\n");
    sb.append("    dposJobArtifactAssetId: ").append(toIndentedString(dposJobArtifactAssetId)).append("\n");
    sb.append("    ownerUserId: ").append(toIndentedString(ownerUserId)).append("\n");
    // Closing brace with no trailing newline, so an enclosing toIndentedString call indents only
    // the inner lines.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as the text "null" instead of causing a NullPointerException on o.toString().
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline, e.g. "a\nb" becomes "a\n    b". The first line is left
    // as is because it follows the label on the same line.
    return o.toString().replace("\n", "\n    ");
  }
  
  public static final String SERIALIZED_NAME_ID = "id";
  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
  public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
  public static final String SERIALIZED_NAME_NAME = "name";
  public static final String SERIALIZED_NAME_REF_ID = "refId";
  /**
   * The format constants mirror the flattened dposReportFormat-prefixed keys exactly, letter case
   * included, since JSON keys are matched case-sensitively.
   */
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE = "dposReportFormatReportType";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS = "dposReportFormatAngleUnits";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS = "dposReportFormatDistanceUnits";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE = "dposReportFormatTimeType";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT = "dposReportFormatDocumentFormat";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE = "dposReportFormatTimezone";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N = "dposReportFormatI18n";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING = "dposReportFormatAngleFractionalRounding";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING = "dposReportFormatDistanceFractionalRounding";
  public static final String SERIALIZED_NAME_NOTIFY_SEND_EMAIL = "notifySendEmail";
  public static final String SERIALIZED_NAME_NOTIFY_SEND_ALERT = "notifySendAlert";
  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH = "stateArtifactAssetsContentLength";
  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT = "stateArtifactAssetsCount";
  public static final String SERIALIZED_NAME_STATE_STATUS = "stateStatus";
  public static final String SERIALIZED_NAME_STATE_INFO = "stateInfo";
  public static final String SERIALIZED_NAME_STATE_DURATION = "stateDuration";
  public static final String SERIALIZED_NAME_STATE_SEQ_NO = "stateSeqNo";
  public static final String SERIALIZED_NAME_STATE_PROGRESS = "stateProgress";
  /**
   * The name keeps the Spcs83 spelling from the field, so the key text must match the annotation
   * exactly.
   */
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID = "coordinateSystemSpcs83ZoneId";
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_VALID = "coordinateSystemLinkValid";
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_TARGET = "coordinateSystemLinkTarget";
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_REF_ID = "coordinateSystemLinkRefId";
  public static final String SERIALIZED_NAME_DPOS_JOB_ID = "dposJobId";
  public static final String SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_ID = "dposJobArtifactAssetId";
  /**
   * Last of 31 constants, one for each serialized field above.
   */
  public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";

}
