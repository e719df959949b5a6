/*
 * Holds one project record as a mutable set of 37 nullable fields that Gson maps to and from JSON
 * through the @SerializedName key on each field. For every field there is a fluent method that
 * assigns it and returns the same object for chaining, a getter marked @Nullable, and a void
 * setter. None of these validate or copy the value; each is a plain assignment or read. equals and
 * hashCode both cover all 37 fields in the same order, and toString prints every field on its own
 * line through toIndentedString. No call order is required, and a fresh object starts with every
 * field null.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * There is no explicit constructor, so the default one leaves all 37 fields null until a setter, a
 * fluent method or Gson fills them. Gson builds instances through that no-argument constructor.
 */
public class PlsProjectDto {
  /**
   * Every field uses a wrapper type rather than a primitive. A key missing from the JSON therefore
   * leaves null instead of 0 or false, so a caller can tell an unset value from a zero one.
   */
  @SerializedName("id")
  private Long id;

  /**
   * OffsetDateTime here is the threeten backport type, not java.time. Gson has no built-in adapter
   * for it, so the Gson instance that reads this class needs one registered. The same holds for
   * lastModificationTime and deletionTime.
   */
  @SerializedName("creationTime")
  private OffsetDateTime creationTime;

  /**
   * Like lastModifierUserId, deleterUserId and ownerUserId, this is a bare Long. The class never
   * checks any of these user ids against each other or against anything else.
   */
  @SerializedName("creatorUserId")
  private Long creatorUserId;

  /**
   * Stored independently of creationTime; nothing in this class checks the order of the two
   * timestamps, so an earlier value is kept as given.
   */
  @SerializedName("lastModificationTime")
  private OffsetDateTime lastModificationTime;

  @SerializedName("lastModifierUserId")
  private Long lastModifierUserId;

  /**
   * A Boolean with three states: null when the key is absent, otherwise true or false. A caller
   * that unboxes it in a plain if must test for null first, or a NullPointerException follows.
   */
  @SerializedName("isDeleted")
  private Boolean isDeleted;

  @SerializedName("deleterUserId")
  private Long deleterUserId;

  /**
   * Set separately from isDeleted and deleterUserId. Nothing here keeps the three in step, so a
   * record can hold a deletion time while isDeleted is false or null.
   */
  @SerializedName("deletionTime")
  private OffsetDateTime deletionTime;

  /**
   * Stored exactly as received, so an empty string and null stay distinct and compare unequal in
   * equals.
   */
  @SerializedName("name")
  private String name;

  /**
   * Gson's built-in UUID adapter reads and writes this as the standard hyphenated string form. The
   * same applies to dposProcessingBackendRefId and coordinateSystemLinkRefId.
   */
  @SerializedName("refId")
  private UUID refId;

  /**
   * The four state counters below are Longs with no range check, so negative or null values pass
   * through unchanged.
   */
  @SerializedName("stateSourceAssetsContentLength")
  private Long stateSourceAssetsContentLength;

  @SerializedName("stateSourceAssetsCount")
  private Long stateSourceAssetsCount;

  @SerializedName("stateArtifactAssetsContentLength")
  private Long stateArtifactAssetsContentLength;

  /**
   * Long rather than Integer, so counts above Integer.MAX_VALUE (2147483647) still fit without
   * overflow.
   */
  @SerializedName("stateArtifactAssetsCount")
  private Long stateArtifactAssetsCount;

  /**
   * This field and the next are kept as raw Strings. Nothing here parses, splits or checks them.
   */
  @SerializedName("dposProcessingCorsAllow")
  private String dposProcessingCorsAllow;

  @SerializedName("dposProcessingCorsDisallow")
  private String dposProcessingCorsDisallow;

  /**
   * Paired by name with dposProcessingBackendRefId, but the two are set by separate calls, and
   * nothing here requires both or neither to be present.
   */
  @SerializedName("dposProcessingBackendTarget")
  private EntityReferenceTarget dposProcessingBackendTarget;

  @SerializedName("dposProcessingBackendRefId")
  private UUID dposProcessingBackendRefId;

  @SerializedName("dposProcessingMode")
  private DposProcessingMode dposProcessingMode;

  /**
   * Like the other Boolean flags, null here is a third state. equals and hashCode treat it as
   * different from false.
   */
  @SerializedName("dposProcessingUpSampling")
  private Boolean dposProcessingUpSampling;

  @SerializedName("dposProcessingTiltCompensation")
  private Boolean dposProcessingTiltCompensation;

  /**
   * Independent of notifySendAlert; both can be true, false or null in any combination.
   */
  @SerializedName("notifySendEmail")
  private Boolean notifySendEmail;

  @SerializedName("notifySendAlert")
  private Boolean notifySendAlert;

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
   * Held as free text with no ZoneId parsing, so any string, valid zone or not, is stored and
   * serialized as given.
   */
  @SerializedName("dposReportFormatTimezone")
  private String dposReportFormatTimezone;

  @SerializedName("dposReportFormatI18n")
  private String dposReportFormatI18n;

  /**
   * Integer, so null (not set) and 0 are different values here and compare unequal in equals. This
   * field and the distance rounding field accept any int, including negatives.
   */
  @SerializedName("dposReportFormatAngleFractionalRounding")
  private Integer dposReportFormatAngleFractionalRounding;

  @SerializedName("dposReportFormatDistanceFractionalRounding")
  private Integer dposReportFormatDistanceFractionalRounding;

  /**
   * Stored as text with no validation of its form.
   */
  @SerializedName("coordinateSystemSpcs83ZoneId")
  private String coordinateSystemSpcs83ZoneId;

  /**
   * Stored independently of coordinateSystemLinkTarget and coordinateSystemLinkRefId. A true here
   * does not require either of them to be set.
   */
  @SerializedName("coordinateSystemLinkValid")
  private Boolean coordinateSystemLinkValid;

  @SerializedName("coordinateSystemLinkTarget")
  private EntityReferenceTarget coordinateSystemLinkTarget;

  @SerializedName("coordinateSystemLinkRefId")
  private UUID coordinateSystemLinkRefId;

  /**
   * Last in declaration order and also last in equals, hashCode and toString. A new field must be
   * added to all three, and given a SERIALIZED_NAME_ constant, to keep them consistent.
   */
  @SerializedName("ownerUserId")
  private Long ownerUserId;

  public static final String SERIALIZED_NAME_ID = "id";
  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
  public static final String SERIALIZED_NAME_CREATOR_USER_ID = "creatorUserId";
  public static final String SERIALIZED_NAME_LAST_MODIFICATION_TIME = "lastModificationTime";
  public static final String SERIALIZED_NAME_LAST_MODIFIER_USER_ID = "lastModifierUserId";
  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
  public static final String SERIALIZED_NAME_DELETER_USER_ID = "deleterUserId";
  public static final String SERIALIZED_NAME_DELETION_TIME = "deletionTime";
  public static final String SERIALIZED_NAME_NAME = "name";
  public static final String SERIALIZED_NAME_REF_ID = "refId";
  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH = "stateSourceAssetsContentLength";
  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT = "stateSourceAssetsCount";
  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH = "stateArtifactAssetsContentLength";
  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT = "stateArtifactAssetsCount";
  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_ALLOW = "dposProcessingCorsAllow";
  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_DISALLOW = "dposProcessingCorsDisallow";
  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_TARGET = "dposProcessingBackendTarget";
  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_REF_ID = "dposProcessingBackendRefId";
  public static final String SERIALIZED_NAME_DPOS_PROCESSING_MODE = "dposProcessingMode";
  public static final String SERIALIZED_NAME_DPOS_PROCESSING_UP_SAMPLING = "dposProcessingUpSampling";
  public static final String SERIALIZED_NAME_DPOS_PROCESSING_TILT_COMPENSATION = "dposProcessingTiltCompensation";
  public static final String SERIALIZED_NAME_NOTIFY_SEND_EMAIL = "notifySendEmail";
  public static final String SERIALIZED_NAME_NOTIFY_SEND_ALERT = "notifySendAlert";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE = "dposReportFormatReportType";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS = "dposReportFormatAngleUnits";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS = "dposReportFormatDistanceUnits";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE = "dposReportFormatTimeType";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT = "dposReportFormatDocumentFormat";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE = "dposReportFormatTimezone";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N = "dposReportFormatI18n";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING = "dposReportFormatAngleFractionalRounding";
  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING = "dposReportFormatDistanceFractionalRounding";
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID = "coordinateSystemSpcs83ZoneId";
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_VALID = "coordinateSystemLinkValid";
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_TARGET = "coordinateSystemLinkTarget";
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_REF_ID = "coordinateSystemLinkRefId";
  public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";

  /**
   * Fluent form of setId: it assigns the field and returns this, so an object can be built in one
   * expression. For example, new PlsProjectDto().id(7L).name("A") yields id 7, name A and every
   * other field null. Every later fluent method follows this pattern.
   */
  public PlsProjectDto id(Long id) {
    this.id = id;
    return this;
  }

  /**
   * Gets id.
   *
   * @return id
   */
  @Nullable
  public Long getId() {
    // Long is immutable, so returning the stored reference cannot let a caller change this object.
    return id;
  }

  /**
   * Same assignment as the fluent id method but in JavaBean form with no return value; passing
   * null clears the field.
   */
  public void setId(Long id) {
    this.id = id;
  }

  public PlsProjectDto creationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
    return this;
  }

  /**
   * Gets creationTime.
   *
   * @return creationTime
   */
  @Nullable
  public OffsetDateTime getCreationTime() {
    // The threeten OffsetDateTime is immutable, so handing out the stored reference leaves this
    // object unchanged by anything the caller does with it.
    return creationTime;
  }

  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }

  /**
   * Accepts null, which puts the field back to the state a fresh object has.
   */
  public PlsProjectDto creatorUserId(Long creatorUserId) {
    this.creatorUserId = creatorUserId;
    return this;
  }

  /**
   * Gets creatorUserId.
   *
   * @return creatorUserId
   */
  @Nullable
  public Long getCreatorUserId() {
    return creatorUserId;
  }

  public void setCreatorUserId(Long creatorUserId) {
    this.creatorUserId = creatorUserId;
  }

  public PlsProjectDto lastModificationTime(OffsetDateTime lastModificationTime) {
    this.lastModificationTime = lastModificationTime;
    return this;
  }

  /**
   * Gets lastModificationTime.
   *
   * @return lastModificationTime
   */
  @Nullable
  public OffsetDateTime getLastModificationTime() {
    return lastModificationTime;
  }

  public void setLastModificationTime(OffsetDateTime lastModificationTime) {
    this.lastModificationTime = lastModificationTime;
  }

  public PlsProjectDto lastModifierUserId(Long lastModifierUserId) {
    this.lastModifierUserId = lastModifierUserId;
    return this;
  }

  /**
   * Gets lastModifierUserId.
   *
   * @return lastModifierUserId
   */
  @Nullable
  public Long getLastModifierUserId() {
    return lastModifierUserId;
  }

  public void setLastModifierUserId(Long lastModifierUserId) {
    this.lastModifierUserId = lastModifierUserId;
  }

  /**
   * Named after the field, so the fluent method is isDeleted(Boolean). The bean getter is
   * getIsDeleted, because the is-prefix convention applies to primitive boolean, not to the
   * Boolean wrapper used here.
   */
  public PlsProjectDto isDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
    return this;
  }

  /**
   * Gets isDeleted.
   *
   * @return isDeleted
   */
  @Nullable
  public Boolean getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public PlsProjectDto deleterUserId(Long deleterUserId) {
    this.deleterUserId = deleterUserId;
    return this;
  }

  /**
   * Gets deleterUserId.
   *
   * @return deleterUserId
   */
  @Nullable
  public Long getDeleterUserId() {
    return deleterUserId;
  }

  public void setDeleterUserId(Long deleterUserId) {
    this.deleterUserId = deleterUserId;
  }

  /**
   * Setting a deletion time does not change isDeleted or deleterUserId; each needs its own call.
   */
  public PlsProjectDto deletionTime(OffsetDateTime deletionTime) {
    this.deletionTime = deletionTime;
    return this;
  }

  /**
   * Gets deletionTime.
   *
   * @return deletionTime
   */
  @Nullable
  public OffsetDateTime getDeletionTime() {
    return deletionTime;
  }

  public void setDeletionTime(OffsetDateTime deletionTime) {
    this.deletionTime = deletionTime;
  }

  /**
   * Does not trim or normalise, so "A" and "A " are stored and compared as different names.
   */
  public PlsProjectDto name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Gets name.
   *
   * @return name
   */
  @Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * UUID is immutable, so keeping the caller's instance means it cannot be changed through that
   * reference later.
   */
  public PlsProjectDto refId(UUID refId) {
    this.refId = refId;
    return this;
  }

  /**
   * Gets refId.
   *
   * @return refId
   */
  @Nullable
  public UUID getRefId() {
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }

  /**
   * No check that the value is non-negative or agrees with stateSourceAssetsCount; both are stored
   * as given.
   */
  public PlsProjectDto stateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
    return this;
  }

  /**
   * Gets stateSourceAssetsContentLength.
   *
   * @return stateSourceAssetsContentLength
   */
  @Nullable
  public Long getStateSourceAssetsContentLength() {
    return stateSourceAssetsContentLength;
  }

  public void setStateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
  }

  public PlsProjectDto stateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
    return this;
  }

  /**
   * Gets stateSourceAssetsCount.
   *
   * @return stateSourceAssetsCount
   */
  @Nullable
  public Long getStateSourceAssetsCount() {
    return stateSourceAssetsCount;
  }

  public void setStateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
  }

  public PlsProjectDto stateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
    return this;
  }

  /**
   * Gets stateArtifactAssetsContentLength.
   *
   * @return stateArtifactAssetsContentLength
   */
  @Nullable
  public Long getStateArtifactAssetsContentLength() {
    return stateArtifactAssetsContentLength;
  }

  public void setStateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
  }

  public PlsProjectDto stateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
    return this;
  }

  /**
   * Gets stateArtifactAssetsCount.
   *
   * @return stateArtifactAssetsCount
   */
  @Nullable
  public Long getStateArtifactAssetsCount() {
    return stateArtifactAssetsCount;
  }

  public void setStateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
  }

  public PlsProjectDto dposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
    return this;
  }

  /**
   * Gets dposProcessingCorsAllow.
   *
   * @return dposProcessingCorsAllow
   */
  @Nullable
  public String getDposProcessingCorsAllow() {
    return dposProcessingCorsAllow;
  }

  public void setDposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
  }

  public PlsProjectDto dposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
    return this;
  }

  /**
   * Gets dposProcessingCorsDisallow.
   *
   * @return dposProcessingCorsDisallow
   */
  @Nullable
  public String getDposProcessingCorsDisallow() {
    return dposProcessingCorsDisallow;
  }

  public void setDposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
  }

  /**
   * Does not touch dposProcessingBackendRefId. Changing both needs two calls, since neither method
   * updates the other.
   */
  public PlsProjectDto dposProcessingBackendTarget(EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
    return this;
  }

  /**
   * Gets dposProcessingBackendTarget.
   *
   * @return dposProcessingBackendTarget
   */
  @Nullable
  public EntityReferenceTarget getDposProcessingBackendTarget() {
    return dposProcessingBackendTarget;
  }

  public void setDposProcessingBackendTarget(EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
  }

  public PlsProjectDto dposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
    return this;
  }

  /**
   * Gets dposProcessingBackendRefId.
   *
   * @return dposProcessingBackendRefId
   */
  @Nullable
  public UUID getDposProcessingBackendRefId() {
    return dposProcessingBackendRefId;
  }

  public void setDposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
  }

  public PlsProjectDto dposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
    return this;
  }

  /**
   * Gets dposProcessingMode.
   *
   * @return dposProcessingMode
   */
  @Nullable
  public DposProcessingMode getDposProcessingMode() {
    return dposProcessingMode;
  }

  public void setDposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
  }

  /**
   * A null passed here is stored as null, not turned into false. It then compares unequal to an
   * object holding false.
   */
  public PlsProjectDto dposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
    return this;
  }

  /**
   * Gets dposProcessingUpSampling.
   *
   * @return dposProcessingUpSampling
   */
  @Nullable
  public Boolean getDposProcessingUpSampling() {
    return dposProcessingUpSampling;
  }

  public void setDposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
  }

  public PlsProjectDto dposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
    return this;
  }

  /**
   * Gets dposProcessingTiltCompensation.
   *
   * @return dposProcessingTiltCompensation
   */
  @Nullable
  public Boolean getDposProcessingTiltCompensation() {
    return dposProcessingTiltCompensation;
  }

  public void setDposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
  }

  /**
   * Chainable with notifySendAlert, e.g. dto.notifySendEmail(true).notifySendAlert(false) sets
   * both on the same object.
   */
  public PlsProjectDto notifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
    return this;
  }

  /**
   * Gets notifySendEmail.
   *
   * @return notifySendEmail
   */
  @Nullable
  public Boolean getNotifySendEmail() {
    return notifySendEmail;
  }

  public void setNotifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
  }

  public PlsProjectDto notifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
    return this;
  }

  /**
   * Gets notifySendAlert.
   *
   * @return notifySendAlert
   */
  @Nullable
  public Boolean getNotifySendAlert() {
    return notifySendAlert;
  }

  public void setNotifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
  }

  public PlsProjectDto dposReportFormatReportType(DposReportType dposReportFormatReportType) {
    this.dposReportFormatReportType = dposReportFormatReportType;
    return this;
  }

  /**
   * Gets dposReportFormatReportType.
   *
   * @return dposReportFormatReportType
   */
  @Nullable
  public DposReportType getDposReportFormatReportType() {
    return dposReportFormatReportType;
  }

  public void setDposReportFormatReportType(DposReportType dposReportFormatReportType) {
    this.dposReportFormatReportType = dposReportFormatReportType;
  }

  public PlsProjectDto dposReportFormatAngleUnits(DposReportAngleUnits dposReportFormatAngleUnits) {
    this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
    return this;
  }

  /**
   * Gets dposReportFormatAngleUnits.
   *
   * @return dposReportFormatAngleUnits
   */
  @Nullable
  public DposReportAngleUnits getDposReportFormatAngleUnits() {
    return dposReportFormatAngleUnits;
  }

  public void setDposReportFormatAngleUnits(DposReportAngleUnits dposReportFormatAngleUnits) {
    this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
  }

  public PlsProjectDto dposReportFormatDistanceUnits(DposReportDistanceUnits dposReportFormatDistanceUnits) {
    this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
    return this;
  }

  /**
   * Gets dposReportFormatDistanceUnits.
   *
   * @return dposReportFormatDistanceUnits
   */
  @Nullable
  public DposReportDistanceUnits getDposReportFormatDistanceUnits() {
    return dposReportFormatDistanceUnits;
  }

  public void setDposReportFormatDistanceUnits(DposReportDistanceUnits dposReportFormatDistanceUnits) {
    this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
  }

  public PlsProjectDto dposReportFormatTimeType(DposReportTimeType dposReportFormatTimeType) {
    this.dposReportFormatTimeType = dposReportFormatTimeType;
    return this;
  }

  /**
   * Gets dposReportFormatTimeType.
   *
   * @return dposReportFormatTimeType
   */
  @Nullable
  public DposReportTimeType getDposReportFormatTimeType() {
    return dposReportFormatTimeType;
  }

  public void setDposReportFormatTimeType(DposReportTimeType dposReportFormatTimeType) {
    this.dposReportFormatTimeType = dposReportFormatTimeType;
  }

  public PlsProjectDto dposReportFormatDocumentFormat(DposReportDocumentFormat dposReportFormatDocumentFormat) {
    this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
    return this;
  }

  /**
   * Gets dposReportFormatDocumentFormat.
   *
   * @return dposReportFormatDocumentFormat
   */
  @Nullable
  public DposReportDocumentFormat getDposReportFormatDocumentFormat() {
    return dposReportFormatDocumentFormat;
  }

  public void setDposReportFormatDocumentFormat(DposReportDocumentFormat dposReportFormatDocumentFormat) {
    this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
  }

  public PlsProjectDto dposReportFormatTimezone(String dposReportFormatTimezone) {
    this.dposReportFormatTimezone = dposReportFormatTimezone;
    return this;
  }

  /**
   * Gets dposReportFormatTimezone.
   *
   * @return dposReportFormatTimezone
   */
  @Nullable
  public String getDposReportFormatTimezone() {
    return dposReportFormatTimezone;
  }

  public void setDposReportFormatTimezone(String dposReportFormatTimezone) {
    this.dposReportFormatTimezone = dposReportFormatTimezone;
  }

  public PlsProjectDto dposReportFormatI18n(String dposReportFormatI18n) {
    this.dposReportFormatI18n = dposReportFormatI18n;
    return this;
  }

  /**
   * Gets dposReportFormatI18n.
   *
   * @return dposReportFormatI18n
   */
  @Nullable
  public String getDposReportFormatI18n() {
    return dposReportFormatI18n;
  }

  public void setDposReportFormatI18n(String dposReportFormatI18n) {
    this.dposReportFormatI18n = dposReportFormatI18n;
  }

  /**
   * No range is enforced, so a negative rounding value is stored and serialized unchanged.
   */
  public PlsProjectDto dposReportFormatAngleFractionalRounding(Integer dposReportFormatAngleFractionalRounding) {
    this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
    return this;
  }

  /**
   * Gets dposReportFormatAngleFractionalRounding.
   *
   * @return dposReportFormatAngleFractionalRounding
   */
  @Nullable
  public Integer getDposReportFormatAngleFractionalRounding() {
    return dposReportFormatAngleFractionalRounding;
  }

  public void setDposReportFormatAngleFractionalRounding(Integer dposReportFormatAngleFractionalRounding) {
    this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
  }

  public PlsProjectDto dposReportFormatDistanceFractionalRounding(Integer dposReportFormatDistanceFractionalRounding) {
    this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
    return this;
  }

  /**
   * Gets dposReportFormatDistanceFractionalRounding.
   *
   * @return dposReportFormatDistanceFractionalRounding
   */
  @Nullable
  public Integer getDposReportFormatDistanceFractionalRounding() {
    return dposReportFormatDistanceFractionalRounding;
  }

  public void setDposReportFormatDistanceFractionalRounding(Integer dposReportFormatDistanceFractionalRounding) {
    this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
  }

  public PlsProjectDto coordinateSystemSpcs83ZoneId(String coordinateSystemSpcs83ZoneId) {
    this.coordinateSystemSpcs83ZoneId = coordinateSystemSpcs83ZoneId;
    return this;
  }

  /**
   * Gets coordinateSystemSpcs83ZoneId.
   *
   * @return coordinateSystemSpcs83ZoneId
   */
  @Nullable
  public String getCoordinateSystemSpcs83ZoneId() {
    return coordinateSystemSpcs83ZoneId;
  }

  public void setCoordinateSystemSpcs83ZoneId(String coordinateSystemSpcs83ZoneId) {
    this.coordinateSystemSpcs83ZoneId = coordinateSystemSpcs83ZoneId;
  }

  /**
   * Does not check or change the link target or ref id; those keep whatever values they held
   * before.
   */
  public PlsProjectDto coordinateSystemLinkValid(Boolean coordinateSystemLinkValid) {
    this.coordinateSystemLinkValid = coordinateSystemLinkValid;
    return this;
  }

  /**
   * Gets coordinateSystemLinkValid.
   *
   * @return coordinateSystemLinkValid
   */
  @Nullable
  public Boolean getCoordinateSystemLinkValid() {
    return coordinateSystemLinkValid;
  }

  public void setCoordinateSystemLinkValid(Boolean coordinateSystemLinkValid) {
    this.coordinateSystemLinkValid = coordinateSystemLinkValid;
  }

  /**
   * Independent of coordinateSystemLinkRefId, just as the backend target and ref id are
   * independent of each other.
   */
  public PlsProjectDto coordinateSystemLinkTarget(EntityReferenceTarget coordinateSystemLinkTarget) {
    this.coordinateSystemLinkTarget = coordinateSystemLinkTarget;
    return this;
  }

  /**
   * Gets coordinateSystemLinkTarget.
   *
   * @return coordinateSystemLinkTarget
   */
  @Nullable
  public EntityReferenceTarget getCoordinateSystemLinkTarget() {
    return coordinateSystemLinkTarget;
  }

  public void setCoordinateSystemLinkTarget(EntityReferenceTarget coordinateSystemLinkTarget) {
    this.coordinateSystemLinkTarget = coordinateSystemLinkTarget;
  }

  public PlsProjectDto coordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {
    this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
    return this;
  }

  /**
   * Gets coordinateSystemLinkRefId.
   *
   * @return coordinateSystemLinkRefId
   */
  @Nullable
  public UUID getCoordinateSystemLinkRefId() {
    return coordinateSystemLinkRefId;
  }

  public void setCoordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {
    this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
  }

  public PlsProjectDto ownerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
    return this;
  }

  /**
   * Gets ownerUserId.
   *
   * @return ownerUserId
   */
  @Nullable
  public Long getOwnerUserId() {
    return ownerUserId;
  }

  public void setOwnerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
  }

  /**
   * Uses getClass() rather than instanceof, so an instance of a subclass never equals a
   * PlsProjectDto even with identical fields. This keeps the relation symmetric.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    } else {
      PlsProjectDto plsProjectDto = (PlsProjectDto) o;
      // The ternary returns false as soon as id or creationTime differs, and otherwise runs the &&
      // chain over the other 35 fields. The net result is true only when all 37 fields are
      // pairwise equal. Objects.equals counts two nulls as equal, so two fresh objects compare
      // equal.
      return !Objects.equals(this.id, plsProjectDto.id) || !Objects.equals(this.creationTime, plsProjectDto.creationTime) ? false : Objects.equals(this.creatorUserId, plsProjectDto.creatorUserId) && Objects.equals(this.lastModificationTime, plsProjectDto.lastModificationTime) && Objects.equals(this.lastModifierUserId, plsProjectDto.lastModifierUserId) && Objects.equals(this.isDeleted, plsProjectDto.isDeleted) && Objects.equals(this.deleterUserId, plsProjectDto.deleterUserId) && Objects.equals(this.deletionTime, plsProjectDto.deletionTime) && Objects.equals(this.name, plsProjectDto.name) && Objects.equals(this.refId, plsProjectDto.refId) && Objects.equals(this.stateSourceAssetsContentLength, plsProjectDto.stateSourceAssetsContentLength) && Objects.equals(this.stateSourceAssetsCount, plsProjectDto.stateSourceAssetsCount) && Objects.equals(this.stateArtifactAssetsContentLength, plsProjectDto.stateArtifactAssetsContentLength) && Objects.equals(this.stateArtifactAssetsCount, plsProjectDto.stateArtifactAssetsCount) && Objects.equals(this.dposProcessingCorsAllow, plsProjectDto.dposProcessingCorsAllow) && Objects.equals(this.dposProcessingCorsDisallow, plsProjectDto.dposProcessingCorsDisallow) && Objects.equals(this.dposProcessingBackendTarget, plsProjectDto.dposProcessingBackendTarget) && Objects.equals(this.dposProcessingBackendRefId, plsProjectDto.dposProcessingBackendRefId) && Objects.equals(this.dposProcessingMode, plsProjectDto.dposProcessingMode) && Objects.equals(this.dposProcessingUpSampling, plsProjectDto.dposProcessingUpSampling) && Objects.equals(this.dposProcessingTiltCompensation, plsProjectDto.dposProcessingTiltCompensation) && Objects.equals(this.notifySendEmail, plsProjectDto.notifySendEmail) && Objects.equals(this.notifySendAlert, plsProjectDto.notifySendAlert) && Objects.equals(this.dposReportFormatReportType, plsProjectDto.dposReportFormatReportType) && Objects.equals(this.dposReportFormatAngleUnits, plsProjectDto.dposReportFormatAngleUnits) && Objects.equals(this.dposReportFormatDistanceUnits, plsProjectDto.dposReportFormatDistanceUnits) && Objects.equals(this.dposReportFormatTimeType, plsProjectDto.dposReportFormatTimeType) && Objects.equals(this.dposReportFormatDocumentFormat, plsProjectDto.dposReportFormatDocumentFormat) && Objects.equals(this.dposReportFormatTimezone, plsProjectDto.dposReportFormatTimezone) && Objects.equals(this.dposReportFormatI18n, plsProjectDto.dposReportFormatI18n) && Objects.equals(this.dposReportFormatAngleFractionalRounding, plsProjectDto.dposReportFormatAngleFractionalRounding) && Objects.equals(this.dposReportFormatDistanceFractionalRounding, plsProjectDto.dposReportFormatDistanceFractionalRounding) && Objects.equals(this.coordinateSystemSpcs83ZoneId, plsProjectDto.coordinateSystemSpcs83ZoneId) && Objects.equals(this.coordinateSystemLinkValid, plsProjectDto.coordinateSystemLinkValid) && Objects.equals(this.coordinateSystemLinkTarget, plsProjectDto.coordinateSystemLinkTarget) && Objects.equals(this.coordinateSystemLinkRefId, plsProjectDto.coordinateSystemLinkRefId) && Objects.equals(this.ownerUserId, plsProjectDto.ownerUserId);
    }
  }

  @Override
  public int hashCode() {
    // Hashes the same 37 fields as equals, so equal objects share a hash. Objects.hash uses 0 for
    // null entries and depends on position, so moving a value from one field to another changes
    // the hash. Every field is mutable, so changing one after the object is used as a HashMap key
    // or HashSet element leaves it filed under its old hash.
    return Objects.hash(new Object[]{this.id, this.creationTime, this.creatorUserId, this.lastModificationTime, this.lastModifierUserId, this.isDeleted, this.deleterUserId, this.deletionTime, this.name, this.refId, this.stateSourceAssetsContentLength, this.stateSourceAssetsCount, this.stateArtifactAssetsContentLength, this.stateArtifactAssetsCount, this.dposProcessingCorsAllow, this.dposProcessingCorsDisallow, this.dposProcessingBackendTarget, this.dposProcessingBackendRefId, this.dposProcessingMode, this.dposProcessingUpSampling, this.dposProcessingTiltCompensation, this.notifySendEmail, this.notifySendAlert, this.dposReportFormatReportType, this.dposReportFormatAngleUnits, this.dposReportFormatDistanceUnits, this.dposReportFormatTimeType, this.dposReportFormatDocumentFormat, this.dposReportFormatTimezone, this.dposReportFormatI18n, this.dposReportFormatAngleFractionalRounding, this.dposReportFormatDistanceFractionalRounding, this.coordinateSystemSpcs83ZoneId, this.coordinateSystemLinkValid, this.coordinateSystemLinkTarget, this.coordinateSystemLinkRefId, this.ownerUserId});
  }

  @Override
  public String toString() {
    // Builds a multi-line block: a header line, then one line per field made of four spaces, the
    // field name, a colon and the value, then a closing brace. For id 7 with all else null, the
    // second line reads "    id: 7" and the other field lines end in null.
    StringBuilder sb = new StringBuilder();
    // The header text is fixed, so a subclass that does not override toString still prints
    // PlsProjectDto here.
    sb.append("class PlsProjectDto {\n");
    sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(this.creationTime)).append("\n");
    sb.append("    creatorUserId: ").append(toIndentedString(this.creatorUserId)).append("\n");
    sb.append("    lastModificationTime: ").append(toIndentedString(this.lastModificationTime)).append("\n");
    sb.append("    lastModifierUserId: ").append(toIndentedString(this.lastModifierUserId)).append("\n");
    sb.append("    isDeleted: ").append(toIndentedString(this.isDeleted)).append("\n");
    sb.append("    deleterUserId: ").append(toIndentedString(this.deleterUserId)).append("\n");
    sb.append("    deletionTime: ").append(toIndentedString(this.deletionTime)).append("\n");
    sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
    sb.append("    refId: ").append(toIndentedString(this.refId)).append("\n");
    sb.append("    stateSourceAssetsContentLength: ").append(toIndentedString(this.stateSourceAssetsContentLength)).append("\n");
    sb.append("    stateSourceAssetsCount: ").append(toIndentedString(this.stateSourceAssetsCount)).append("\n");
    sb.append("    stateArtifactAssetsContentLength: ").append(toIndentedString(this.stateArtifactAssetsContentLength)).append("\n");
    sb.append("    stateArtifactAssetsCount: ").append(toIndentedString(this.stateArtifactAssetsCount)).append("\n");
    sb.append("    dposProcessingCorsAllow: ").append(toIndentedString(this.dposProcessingCorsAllow)).append("\n");
    sb.append("    dposProcessingCorsDisallow: ").append(toIndentedString(this.dposProcessingCorsDisallow)).append("\n");
    sb.append("    dposProcessingBackendTarget: ").append(toIndentedString(this.dposProcessingBackendTarget)).append("\n");
    sb.append("    dposProcessingBackendRefId: ").append(toIndentedString(this.dposProcessingBackendRefId)).append("\n");
    sb.append("    dposProcessingMode: ").append(toIndentedString(this.dposProcessingMode)).append("\n");
    sb.append("    dposProcessingUpSampling: ").append(toIndentedString(this.dposProcessingUpSampling)).append("\n");
    sb.append("    dposProcessingTiltCompensation: ").append(toIndentedString(this.dposProcessingTiltCompensation)).append("\n");
    sb.append("    notifySendEmail: ").append(toIndentedString(this.notifySendEmail)).append("\n");
    sb.append("    notifySendAlert: ").append(toIndentedString(this.notifySendAlert)).append("\n");
    sb.append("    dposReportFormatReportType: ").append(toIndentedString(this.dposReportFormatReportType)).append("\n");
    sb.append("    dposReportFormatAngleUnits: ").append(toIndentedString(this.dposReportFormatAngleUnits)).append("\n");
    sb.append("    dposReportFormatDistanceUnits: ").append(toIndentedString(this.dposReportFormatDistanceUnits)).append("\n");
    sb.append("    dposReportFormatTimeType: ").append(toIndentedString(this.dposReportFormatTimeType)).append("\n");
    sb.append("    dposReportFormatDocumentFormat: ").append(toIndentedString(this.dposReportFormatDocumentFormat)).append("\n");
    sb.append("    dposReportFormatTimezone: ").append(toIndentedString(this.dposReportFormatTimezone)).append("\n");
    sb.append("    dposReportFormatI18n: ").append(toIndentedString(this.dposReportFormatI18n)).append("\n");
    sb.append("    dposReportFormatAngleFractionalRounding: ").append(toIndentedString(this.dposReportFormatAngleFractionalRounding)).append("\n");
    sb.append("    dposReportFormatDistanceFractionalRounding: ").append(toIndentedString(this.dposReportFormatDistanceFractionalRounding)).append("\n");
    sb.append("    coordinateSystemSpcs83ZoneId: ").append(toIndentedString(this.coordinateSystemSpcs83ZoneId)).append("\n");
    sb.append("    coordinateSystemLinkValid: ").append(toIndentedString(this.coordinateSystemLinkValid)).append("\n");
    sb.append("    coordinateSystemLinkTarget: ").append(toIndentedString(this.coordinateSystemLinkTarget)).append("\n");
    sb.append("    coordinateSystemLinkRefId: ").append(toIndentedString(this.coordinateSystemLinkRefId)).append("\n");
    sb.append("    ownerUserId: ").append(toIndentedString(this.ownerUserId)).append("\n");
    // The closing brace has no trailing newline, so the result can be nested in another object's
    // toIndentedString without adding a blank line.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null becomes the text null instead of reaching o.toString(), which would throw on a null
    // reference.
    if (o == null) {
      return "null";
    } else {
      // Indents every line after the first by four more spaces, so a nested value's own multi-line
      // toString stays inside this block. For example, "a\nb" becomes "a\n    b", printing b under
      // the field's value rather than at the left margin.
      return o.toString().replace("\n", "\n    ");
    }
  }
}
