/*
 * Holds one mountpoint record that Gson reads from or writes to JSON, with each private field
 * bound to the JSON key held in its SERIALIZED_NAME_ constant. Callers fill it either by chaining
 * the fluent methods, each of which stores its argument and returns the same instance, or by
 * calling the void setters; both write the same field without any check. equals, hashCode and
 * toString all walk the same twenty-two fields, so adding or removing a field means updating all
 * three, or equal objects may hash differently and print incompletely. Nested objects such as
 * source, owner, caster and state are stored as passed, not copied.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * The class declares no constructor, so the implicit no-argument one is used and every field
 * starts as null until Gson or a caller fills it.
 */
public class NtripPersonalMountpointDto {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Integer id;

  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_DESCRIPTION = "description";
  @SerializedName(SERIALIZED_NAME_DESCRIPTION)
  private String description;

  public static final String SERIALIZED_NAME_MOUNTPOINT_TYPE = "mountpointType";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT_TYPE)
  private NtripMountpointType mountpointType;

  /**
   * creationTime is an org.threeten.bp OffsetDateTime, which carries its own offset; see equals
   * for how that offset affects comparison.
   */
  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
  @SerializedName(SERIALIZED_NAME_CREATION_TIME)
  private OffsetDateTime creationTime;

  public static final String SERIALIZED_NAME_CORRECTION_MESSAGE_PERIOD = "correctionMessagePeriod";
  @SerializedName(SERIALIZED_NAME_CORRECTION_MESSAGE_PERIOD)
  private Double correctionMessagePeriod;

  /**
   * This field has a getter but neither a fluent method nor a setter in this class, so it is
   * filled only through Gson's reflective field binding and is otherwise read back as it arrived.
   */
  public static final String SERIALIZED_NAME_CORRECTION_DATA_FREQUENCY_HZ = "correctionDataFrequencyHz";
  @SerializedName(SERIALIZED_NAME_CORRECTION_DATA_FREQUENCY_HZ)
  private Double correctionDataFrequencyHz;

  /**
   * The JSON key is public, but public is a Java keyword, so the field and its fluent method carry
   * a leading underscore while the accessors are named getPublic and setPublic.
   */
  public static final String SERIALIZED_NAME_PUBLIC = "public";
  @SerializedName(SERIALIZED_NAME_PUBLIC)
  private Boolean _public;

  public static final String SERIALIZED_NAME_OWNED = "owned";
  @SerializedName(SERIALIZED_NAME_OWNED)
  private Boolean owned;

  public static final String SERIALIZED_NAME_SOURCE = "source";
  /**
   * source, owner, caster and state are set to null explicitly, which is the same default the
   * other reference fields get, so no field here starts with a non-null value.
   */
  @SerializedName(SERIALIZED_NAME_SOURCE)
  private NtripPersonalAnySourceDto source = null;

  public static final String SERIALIZED_NAME_OWNER = "owner";
  @SerializedName(SERIALIZED_NAME_OWNER)
  private NtripPersonalMountpointOwnerDto owner = null;

  public static final String SERIALIZED_NAME_CASTER = "caster";
  @SerializedName(SERIALIZED_NAME_CASTER)
  private NtripCasterEndpoint caster = null;

  public static final String SERIALIZED_NAME_STATE = "state";
  @SerializedName(SERIALIZED_NAME_STATE)
  private NtripPersonalMountpointStateDto state = null;

  public static final String SERIALIZED_NAME_CORS_INFO_NAME = "corsInfoName";
  @SerializedName(SERIALIZED_NAME_CORS_INFO_NAME)
  private String corsInfoName;

  public static final String SERIALIZED_NAME_CORS_INFO_ID = "corsInfoId";
  @SerializedName(SERIALIZED_NAME_CORS_INFO_ID)
  private Integer corsInfoId;

  public static final String SERIALIZED_NAME_FORMAT_FAMILY = "formatFamily";
  @SerializedName(SERIALIZED_NAME_FORMAT_FAMILY)
  private NtripFormatFamily formatFamily;

  public static final String SERIALIZED_NAME_FORMAT_NAME = "formatName";
  @SerializedName(SERIALIZED_NAME_FORMAT_NAME)
  private String formatName;

  public static final String SERIALIZED_NAME_FORMAT_DETAILS = "formatDetails";
  @SerializedName(SERIALIZED_NAME_FORMAT_DETAILS)
  private String formatDetails;

  public static final String SERIALIZED_NAME_CARRIER = "carrier";
  @SerializedName(SERIALIZED_NAME_CARRIER)
  private NtripFormatCarrier carrier;

  public static final String SERIALIZED_NAME_CARRIER_STRING = "carrierString";
  @SerializedName(SERIALIZED_NAME_CARRIER_STRING)
  private String carrierString;

  public static final String SERIALIZED_NAME_NAV_SYSTEM = "navSystem";
  @SerializedName(SERIALIZED_NAME_NAV_SYSTEM)
  private String navSystem;


  /**
   * This is the fluent form of setId: it stores the value and returns this, so calls can be
   * chained. For example, new NtripPersonalMountpointDto().id(7).name("base") yields one object
   * with id 7 and name "base" and every other field null.
   */
  public NtripPersonalMountpointDto id(Integer id) {
    
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  public Integer getId() {
    // This getter has no @Nullable marker, but nothing in this class forces id to be set, so a
    // fresh or partly filled object returns null here.
    return id;
  }

  /**
   * This is the plain counterpart of the fluent id method: it makes the same assignment, returns
   * nothing, and does no null or range check.
   */
  public void setId(Integer id) {
    this.id = id;
  }


  /**
   * Like every fluent method here, this changes and returns the receiver itself rather than a
   * copy, so a chained call on a shared instance changes it for everyone who holds it.
   */
  public NtripPersonalMountpointDto refId(UUID refId) {
    
    this.refId = refId;
    return this;
  }

   /**
   * Get refId
   * @return refId
  **/
  public UUID getRefId() {
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }


  public NtripPersonalMountpointDto name(String name) {
    
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  @Nullable
  public String getName() {
    // @Nullable tells static analysis that callers must handle null; it has no runtime effect. It
    // marks some getters in this class and not others, and an unmarked getter can still return
    // null.
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  public NtripPersonalMountpointDto description(String description) {
    
    this.description = description;
    return this;
  }

   /**
   * Get description
   * @return description
  **/
  @Nullable
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }


  public NtripPersonalMountpointDto mountpointType(NtripMountpointType mountpointType) {
    
    this.mountpointType = mountpointType;
    return this;
  }

   /**
   * Get mountpointType
   * @return mountpointType
  **/
  public NtripMountpointType getMountpointType() {
    return mountpointType;
  }

  public void setMountpointType(NtripMountpointType mountpointType) {
    this.mountpointType = mountpointType;
  }


  public NtripPersonalMountpointDto creationTime(OffsetDateTime creationTime) {
    
    this.creationTime = creationTime;
    return this;
  }

   /**
   * Get creationTime
   * @return creationTime
  **/
  public OffsetDateTime getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }


  public NtripPersonalMountpointDto correctionMessagePeriod(Double correctionMessagePeriod) {
    
    this.correctionMessagePeriod = correctionMessagePeriod;
    return this;
  }

   /**
   * Get correctionMessagePeriod
   * @return correctionMessagePeriod
  **/
  @Nullable
  public Double getCorrectionMessagePeriod() {
    // The value is a boxed Double, so assigning a null result to a primitive double unboxes it and
    // throws NullPointerException.
    return correctionMessagePeriod;
  }

  public void setCorrectionMessagePeriod(Double correctionMessagePeriod) {
    this.correctionMessagePeriod = correctionMessagePeriod;
  }


   /**
   * Get correctionDataFrequencyHz
   * @return correctionDataFrequencyHz
  **/
  @Nullable
  public Double getCorrectionDataFrequencyHz() {
    // Read-only access; the result is null when the JSON carried no correctionDataFrequencyHz key.
    return correctionDataFrequencyHz;
  }


  public NtripPersonalMountpointDto _public(Boolean _public) {
    
    this._public = _public;
    return this;
  }

   /**
   * Get _public
   * @return _public
  **/
  public Boolean getPublic() {
    // The result is a boxed Boolean that may be null, so if (dto.getPublic()) throws
    // NullPointerException on an unset object, while Boolean.TRUE.equals(dto.getPublic()) treats
    // null as false.
    return _public;
  }

  public void setPublic(Boolean _public) {
    this._public = _public;
  }


  public NtripPersonalMountpointDto owned(Boolean owned) {
    
    this.owned = owned;
    return this;
  }

   /**
   * Get owned
   * @return owned
  **/
  public Boolean getOwned() {
    return owned;
  }

  public void setOwned(Boolean owned) {
    this.owned = owned;
  }


  public NtripPersonalMountpointDto source(NtripPersonalAnySourceDto source) {
    
    this.source = source;
    return this;
  }

   /**
   * Get source
   * @return source
  **/
  @Nullable
  public NtripPersonalAnySourceDto getSource() {
    // This returns the stored instance itself, so equals and hashCode of this object follow
    // whatever state that nested object has when they are called.
    return source;
  }

  public void setSource(NtripPersonalAnySourceDto source) {
    this.source = source;
  }


  public NtripPersonalMountpointDto owner(NtripPersonalMountpointOwnerDto owner) {
    
    this.owner = owner;
    return this;
  }

   /**
   * Get owner
   * @return owner
  **/
  @Nullable
  public NtripPersonalMountpointOwnerDto getOwner() {
    return owner;
  }

  public void setOwner(NtripPersonalMountpointOwnerDto owner) {
    this.owner = owner;
  }


  public NtripPersonalMountpointDto caster(NtripCasterEndpoint caster) {
    
    this.caster = caster;
    return this;
  }

   /**
   * Get caster
   * @return caster
  **/
  @Nullable
  public NtripCasterEndpoint getCaster() {
    return caster;
  }

  public void setCaster(NtripCasterEndpoint caster) {
    this.caster = caster;
  }


  public NtripPersonalMountpointDto state(NtripPersonalMountpointStateDto state) {
    
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  @Nullable
  public NtripPersonalMountpointStateDto getState() {
    return state;
  }

  public void setState(NtripPersonalMountpointStateDto state) {
    this.state = state;
  }


  public NtripPersonalMountpointDto corsInfoName(String corsInfoName) {
    
    this.corsInfoName = corsInfoName;
    return this;
  }

   /**
   * Get corsInfoName
   * @return corsInfoName
  **/
  @Nullable
  public String getCorsInfoName() {
    return corsInfoName;
  }

  public void setCorsInfoName(String corsInfoName) {
    this.corsInfoName = corsInfoName;
  }


  /**
   * The type is Integer, so 0 and null are distinct: a missing key leaves null, while an explicit
   * 0 in the JSON is stored as 0.
   */
  public NtripPersonalMountpointDto corsInfoId(Integer corsInfoId) {
    
    this.corsInfoId = corsInfoId;
    return this;
  }

   /**
   * Get corsInfoId
   * @return corsInfoId
  **/
  @Nullable
  public Integer getCorsInfoId() {
    return corsInfoId;
  }

  public void setCorsInfoId(Integer corsInfoId) {
    this.corsInfoId = corsInfoId;
  }


  public NtripPersonalMountpointDto formatFamily(NtripFormatFamily formatFamily) {
    
    this.formatFamily = formatFamily;
    return this;
  }

   /**
   * Get formatFamily
   * @return formatFamily
  **/
  @Nullable
  public NtripFormatFamily getFormatFamily() {
    return formatFamily;
  }

  public void setFormatFamily(NtripFormatFamily formatFamily) {
    this.formatFamily = formatFamily;
  }


  public NtripPersonalMountpointDto formatName(String formatName) {
    
    this.formatName = formatName;
    return this;
  }

   /**
   * Get formatName
   * @return formatName
  **/
  @Nullable
  public String getFormatName() {
    return formatName;
  }

  public void setFormatName(String formatName) {
    this.formatName = formatName;
  }


  public NtripPersonalMountpointDto formatDetails(String formatDetails) {
    
    this.formatDetails = formatDetails;
    return this;
  }

   /**
   * Get formatDetails
   * @return formatDetails
  **/
  @Nullable
  public String getFormatDetails() {
    return formatDetails;
  }

  public void setFormatDetails(String formatDetails) {
    this.formatDetails = formatDetails;
  }


  public NtripPersonalMountpointDto carrier(NtripFormatCarrier carrier) {
    
    this.carrier = carrier;
    return this;
  }

   /**
   * Get carrier
   * @return carrier
  **/
  @Nullable
  public NtripFormatCarrier getCarrier() {
    return carrier;
  }

  public void setCarrier(NtripFormatCarrier carrier) {
    this.carrier = carrier;
  }


  public NtripPersonalMountpointDto carrierString(String carrierString) {
    
    this.carrierString = carrierString;
    return this;
  }

   /**
   * Get carrierString
   * @return carrierString
  **/
  @Nullable
  public String getCarrierString() {
    return carrierString;
  }

  public void setCarrierString(String carrierString) {
    this.carrierString = carrierString;
  }


  public NtripPersonalMountpointDto navSystem(String navSystem) {
    
    this.navSystem = navSystem;
    return this;
  }

   /**
   * Get navSystem
   * @return navSystem
  **/
  @Nullable
  public String getNavSystem() {
    return navSystem;
  }

  public void setNavSystem(String navSystem) {
    this.navSystem = navSystem;
  }



  /**
   * Comparing with getClass() instead of instanceof means an instance of a subclass is never equal
   * to a NtripPersonalMountpointDto, even when every field matches.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointDto ntripPersonalMountpointDto = (NtripPersonalMountpointDto) o;
    // Objects.equals treats two nulls as equal. For the Double fields it uses Double.equals, so
    // NaN matches NaN but 0.0 does not match -0.0. For creationTime, OffsetDateTime.equals also
    // compares offsets, so 12:00+01:00 and 11:00Z, which are the same instant, count as unequal.
    return Objects.equals(this.id, ntripPersonalMountpointDto.id) &&
        Objects.equals(this.refId, ntripPersonalMountpointDto.refId) &&
        Objects.equals(this.name, ntripPersonalMountpointDto.name) &&
        Objects.equals(this.description, ntripPersonalMountpointDto.description) &&
        Objects.equals(this.mountpointType, ntripPersonalMountpointDto.mountpointType) &&
        Objects.equals(this.creationTime, ntripPersonalMountpointDto.creationTime) &&
        Objects.equals(this.correctionMessagePeriod, ntripPersonalMountpointDto.correctionMessagePeriod) &&
        Objects.equals(this.correctionDataFrequencyHz, ntripPersonalMountpointDto.correctionDataFrequencyHz) &&
        Objects.equals(this._public, ntripPersonalMountpointDto._public) &&
        Objects.equals(this.owned, ntripPersonalMountpointDto.owned) &&
        Objects.equals(this.source, ntripPersonalMountpointDto.source) &&
        Objects.equals(this.owner, ntripPersonalMountpointDto.owner) &&
        Objects.equals(this.caster, ntripPersonalMountpointDto.caster) &&
        Objects.equals(this.state, ntripPersonalMountpointDto.state) &&
        Objects.equals(this.corsInfoName, ntripPersonalMountpointDto.corsInfoName) &&
        Objects.equals(this.corsInfoId, ntripPersonalMountpointDto.corsInfoId) &&
        Objects.equals(this.formatFamily, ntripPersonalMountpointDto.formatFamily) &&
        Objects.equals(this.formatName, ntripPersonalMountpointDto.formatName) &&
        Objects.equals(this.formatDetails, ntripPersonalMountpointDto.formatDetails) &&
        Objects.equals(this.carrier, ntripPersonalMountpointDto.carrier) &&
        Objects.equals(this.carrierString, ntripPersonalMountpointDto.carrierString) &&
        Objects.equals(this.navSystem, ntripPersonalMountpointDto.navSystem);
  }

  @Override
  public int hashCode() {
    // Objects.hash passes the fields in this order to Arrays.hashCode, which starts at 1 and
    // computes 31 * result + element hash for each field, with null counting as 0. It covers
    // exactly the fields that equals compares, so equal objects always hash alike.
    return Objects.hash(id, refId, name, description, mountpointType, creationTime, correctionMessagePeriod, correctionDataFrequencyHz, _public, owned, source, owner, caster, state, corsInfoName, corsInfoId, formatFamily, formatName, formatDetails, carrier, carrierString, navSystem);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalMountpointDto {\n");
    
    // Every field is printed on its own line, including nulls, so the output shows the full state
    // of the object.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    mountpointType: ").append(toIndentedString(mountpointType)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    correctionMessagePeriod: ").append(toIndentedString(correctionMessagePeriod)).append("\n");
    sb.append("    correctionDataFrequencyHz: ").append(toIndentedString(correctionDataFrequencyHz)).append("\n");
    sb.append("    _public: ").append(toIndentedString(_public)).append("\n");
    sb.append("    owned: ").append(toIndentedString(owned)).append("\n");
    sb.append("    source: ").append(toIndentedString(source)).append("\n");
    sb.append("    owner: ").append(toIndentedString(owner)).append("\n");
    sb.append("    caster: ").append(toIndentedString(caster)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    corsInfoName: ").append(toIndentedString(corsInfoName)).append("\n");
    sb.append("    corsInfoId: ").append(toIndentedString(corsInfoId)).append("\n");
    sb.append("    formatFamily: ").append(toIndentedString(formatFamily)).append("\n");
    sb.append("    formatName: ").append(toIndentedString(formatName)).append("\n");
    sb.append("    formatDetails: ").append(toIndentedString(formatDetails)).append("\n");
    sb.append("    carrier: ").append(toIndentedString(carrier)).append("\n");
    sb.append("    carrierString: ").append(toIndentedString(carrierString)).append("\n");
    sb.append("    navSystem: ").append(toIndentedString(navSystem)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  
  /**
   * Adds four spaces after every newline in a value's text, so the lines of a nested object's
   * toString sit under its label. For example, "class A {\n    x: 1\n}" becomes "class A {\n
   * x: 1\n    }". A null value yields the text null instead of throwing.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
