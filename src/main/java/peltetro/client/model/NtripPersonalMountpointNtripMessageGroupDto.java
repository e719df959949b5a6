/*
 * Holds a message-group record: an id, a name, and format and carrier fields that use the same
 * JSON keys and types as formatFamily, formatName, formatDetails, carrier, carrierString and
 * navSystem in NtripPersonalMountpointDto. Gson binds each field to the key in its
 * SERIALIZED_NAME_ constant, and the fluent methods and setters assign fields directly without
 * checks. equals, hashCode and toString all cover the same eight fields, so a field added to one
 * of them must be added to the other two.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * No constructor is declared, so every field starts as null until Gson or a caller sets it.
 */
public class NtripPersonalMountpointNtripMessageGroupDto {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Integer id;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  /**
   * These keys are spelled exactly as in NtripPersonalMountpointDto, so the same JSON format
   * fragment fills the matching fields in either class. Renaming a key in one class only breaks
   * that correspondence.
   */
  public static final String SERIALIZED_NAME_FORMAT_NAME = "formatName";
  @SerializedName(SERIALIZED_NAME_FORMAT_NAME)
  private String formatName;

  public static final String SERIALIZED_NAME_FORMAT_DETAILS = "formatDetails";
  @SerializedName(SERIALIZED_NAME_FORMAT_DETAILS)
  private String formatDetails;

  public static final String SERIALIZED_NAME_FORMAT_FAMILY = "formatFamily";
  @SerializedName(SERIALIZED_NAME_FORMAT_FAMILY)
  private NtripFormatFamily formatFamily;

  public static final String SERIALIZED_NAME_CARRIER_STRING = "carrierString";
  @SerializedName(SERIALIZED_NAME_CARRIER_STRING)
  private String carrierString;

  public static final String SERIALIZED_NAME_CARRIER = "carrier";
  @SerializedName(SERIALIZED_NAME_CARRIER)
  private NtripFormatCarrier carrier;

  public static final String SERIALIZED_NAME_NAV_SYSTEM = "navSystem";
  @SerializedName(SERIALIZED_NAME_NAV_SYSTEM)
  private String navSystem;


  /**
   * The fluent setter returns this for chaining. For example, new
   * NtripPersonalMountpointNtripMessageGroupDto().id(3).name("g") gives an object with id 3, name
   * "g" and six null fields.
   */
  public NtripPersonalMountpointNtripMessageGroupDto id(Integer id) {
    
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  public Integer getId() {
    // This getter has no @Nullable marker, but an object that was never given an id returns null.
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }


  public NtripPersonalMountpointNtripMessageGroupDto name(String name) {
    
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


  public NtripPersonalMountpointNtripMessageGroupDto formatName(String formatName) {
    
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


  public NtripPersonalMountpointNtripMessageGroupDto formatDetails(String formatDetails) {
    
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


  public NtripPersonalMountpointNtripMessageGroupDto formatFamily(NtripFormatFamily formatFamily) {
    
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


  public NtripPersonalMountpointNtripMessageGroupDto carrierString(String carrierString) {
    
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


  public NtripPersonalMountpointNtripMessageGroupDto carrier(NtripFormatCarrier carrier) {
    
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


  public NtripPersonalMountpointNtripMessageGroupDto navSystem(String navSystem) {
    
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
   * Comparing getClass() rules out equality with subclasses, and a mountpoint DTO holding
   * identical format values is never equal to this class either.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointNtripMessageGroupDto ntripPersonalMountpointNtripMessageGroupDto = (NtripPersonalMountpointNtripMessageGroupDto) o;
    // Objects.equals treats two nulls as equal, so two freshly created instances compare equal.
    return Objects.equals(this.id, ntripPersonalMountpointNtripMessageGroupDto.id) &&
        Objects.equals(this.name, ntripPersonalMountpointNtripMessageGroupDto.name) &&
        Objects.equals(this.formatName, ntripPersonalMountpointNtripMessageGroupDto.formatName) &&
        Objects.equals(this.formatDetails, ntripPersonalMountpointNtripMessageGroupDto.formatDetails) &&
        Objects.equals(this.formatFamily, ntripPersonalMountpointNtripMessageGroupDto.formatFamily) &&
        Objects.equals(this.carrierString, ntripPersonalMountpointNtripMessageGroupDto.carrierString) &&
        Objects.equals(this.carrier, ntripPersonalMountpointNtripMessageGroupDto.carrier) &&
        Objects.equals(this.navSystem, ntripPersonalMountpointNtripMessageGroupDto.navSystem);
  }

  @Override
  public int hashCode() {
    // The fields are hashed in the same set as equals uses, with null counting as 0, so equal
    // objects always produce the same hash.
    return Objects.hash(id, name, formatName, formatDetails, formatFamily, carrierString, carrier, navSystem);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalMountpointNtripMessageGroupDto {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    formatName: ").append(toIndentedString(formatName)).append("\n");
    sb.append("    formatDetails: ").append(toIndentedString(formatDetails)).append("\n");
    sb.append("    formatFamily: ").append(toIndentedString(formatFamily)).append("\n");
    // Fields print in declaration order, which in this class puts carrierString before carrier,
    // the reverse of NtripPersonalMountpointDto.
    sb.append("    carrierString: ").append(toIndentedString(carrierString)).append("\n");
    sb.append("    carrier: ").append(toIndentedString(carrier)).append("\n");
    sb.append("    navSystem: ").append(toIndentedString(navSystem)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  
  /**
   * Indents every line after the first of a value's text by four spaces so that multi-line values
   * nest under their label, and turns null into the text null.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
