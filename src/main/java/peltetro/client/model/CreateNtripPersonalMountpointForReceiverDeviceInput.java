/*
 * Carries the request for creating a personal mountpoint for a receiver: two Coordinates positions
 * named arp and apc, an antenna model string, a message group id, an antenna input mode and three
 * Boolean flags. Callers build it through fluent methods, each of which assigns one field and
 * returns this for chaining, and Gson writes every field under its SERIALIZED_NAME key. All fields
 * are boxed or object types, so any of them can stay null. equals and hashCode cover all eight
 * fields and delegate to Coordinates for the two positions, so separate but equal Coordinates
 * objects still make two inputs equal.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CreateNtripPersonalMountpointForReceiverDeviceInput {
  public static final String SERIALIZED_NAME_ARP = "arp";
  /**
   * The explicit null matches Java's default for object fields; the field holds whatever
   * Coordinates reference is passed in, so changing that object afterwards also changes this
   * input.
   */
  @SerializedName(SERIALIZED_NAME_ARP)
  private Coordinates arp = null;

  public static final String SERIALIZED_NAME_APC = "apc";
  @SerializedName(SERIALIZED_NAME_APC)
  private Coordinates apc = null;

  public static final String SERIALIZED_NAME_ANTENNA_MODEL = "antennaModel";
  @SerializedName(SERIALIZED_NAME_ANTENNA_MODEL)
  private String antennaModel;

  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  /**
   * Boxed, so null and 0 are different states and compare unequal in equals.
   */
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  public static final String SERIALIZED_NAME_IS_SEND_ECEF_ON_CLIENT_CONNECT = "isSendEcefOnClientConnect";
  /**
   * Each of the three Boolean flags can be null, TRUE or FALSE; null is not treated as FALSE
   * anywhere in this class.
   */
  @SerializedName(SERIALIZED_NAME_IS_SEND_ECEF_ON_CLIENT_CONNECT)
  private Boolean isSendEcefOnClientConnect;

  public static final String SERIALIZED_NAME_ANTENNA_INPUT = "antennaInput";
  /**
   * getAntennaInput is the only getter here marked Nullable, but no field in this class is checked
   * for null, so every getter can return null.
   */
  @SerializedName(SERIALIZED_NAME_ANTENNA_INPUT)
  private AntennaInputMode antennaInput;

  public static final String SERIALIZED_NAME_IS_CONFIGURATION_AUTO_PROPAGATED = "isConfigurationAutoPropagated";
  @SerializedName(SERIALIZED_NAME_IS_CONFIGURATION_AUTO_PROPAGATED)
  private Boolean isConfigurationAutoPropagated;

  public static final String SERIALIZED_NAME_IS_CONFIGURATION_BEING_TRACKED = "isConfigurationBeingTracked";
  @SerializedName(SERIALIZED_NAME_IS_CONFIGURATION_BEING_TRACKED)
  private Boolean isConfigurationBeingTracked;


  /**
   * Stores the reference without copying it; passing null clears the position.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput arp(Coordinates arp) {
    
    this.arp = arp;
    return this;
  }

   /**
   * Get arp
   * @return arp
  **/
  public Coordinates getArp() {
    return arp;
  }

  public void setArp(Coordinates arp) {
    this.arp = arp;
  }


  /**
   * Same reference semantics as arp: the apc position is kept as the caller's own Coordinates
   * object.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput apc(Coordinates apc) {
    
    this.apc = apc;
    return this;
  }

   /**
   * Get apc
   * @return apc
  **/
  public Coordinates getApc() {
    return apc;
  }

  public void setApc(Coordinates apc) {
    this.apc = apc;
  }


  /**
   * No format or length check is applied to the model string.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput antennaModel(String antennaModel) {
    
    this.antennaModel = antennaModel;
    return this;
  }

   /**
   * Get antennaModel
   * @return antennaModel
  **/
  public String getAntennaModel() {
    return antennaModel;
  }

  public void setAntennaModel(String antennaModel) {
    this.antennaModel = antennaModel;
  }


  /**
   * Any Integer is accepted, including null, negative values and 0.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput ntripMessageGroupId(Integer ntripMessageGroupId) {
    
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

   /**
   * Get ntripMessageGroupId
   * @return ntripMessageGroupId
  **/
  public Integer getNtripMessageGroupId() {
    return ntripMessageGroupId;
  }

  public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
  }


  /**
   * Passing null here leaves the flag unset rather than false.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput isSendEcefOnClientConnect(Boolean isSendEcefOnClientConnect) {
    
    this.isSendEcefOnClientConnect = isSendEcefOnClientConnect;
    return this;
  }

   /**
   * Get isSendEcefOnClientConnect
   * @return isSendEcefOnClientConnect
  **/
  public Boolean getIsSendEcefOnClientConnect() {
    return isSendEcefOnClientConnect;
  }

  public void setIsSendEcefOnClientConnect(Boolean isSendEcefOnClientConnect) {
    this.isSendEcefOnClientConnect = isSendEcefOnClientConnect;
  }


  public CreateNtripPersonalMountpointForReceiverDeviceInput antennaInput(AntennaInputMode antennaInput) {
    
    this.antennaInput = antennaInput;
    return this;
  }

   /**
   * Get antennaInput
   * @return antennaInput
  **/
  @javax.annotation.Nullable
  public AntennaInputMode getAntennaInput() {
    return antennaInput;
  }

  public void setAntennaInput(AntennaInputMode antennaInput) {
    this.antennaInput = antennaInput;
  }


  /**
   * Like the other flags, this one stays null unless set.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput isConfigurationAutoPropagated(Boolean isConfigurationAutoPropagated) {
    
    this.isConfigurationAutoPropagated = isConfigurationAutoPropagated;
    return this;
  }

   /**
   * Get isConfigurationAutoPropagated
   * @return isConfigurationAutoPropagated
  **/
  public Boolean getIsConfigurationAutoPropagated() {
    return isConfigurationAutoPropagated;
  }

  public void setIsConfigurationAutoPropagated(Boolean isConfigurationAutoPropagated) {
    this.isConfigurationAutoPropagated = isConfigurationAutoPropagated;
  }


  public CreateNtripPersonalMountpointForReceiverDeviceInput isConfigurationBeingTracked(Boolean isConfigurationBeingTracked) {
    
    this.isConfigurationBeingTracked = isConfigurationBeingTracked;
    return this;
  }

   /**
   * Get isConfigurationBeingTracked
   * @return isConfigurationBeingTracked
  **/
  public Boolean getIsConfigurationBeingTracked() {
    return isConfigurationBeingTracked;
  }

  public void setIsConfigurationBeingTracked(Boolean isConfigurationBeingTracked) {
    this.isConfigurationBeingTracked = isConfigurationBeingTracked;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateNtripPersonalMountpointForReceiverDeviceInput createNtripPersonalMountpointForReceiverDeviceInput = (CreateNtripPersonalMountpointForReceiverDeviceInput) o;
    // Nested positions compare through Coordinates.equals, so all four of their fields must match,
    // including a null versus non-null datum.
    return Objects.equals(this.arp, createNtripPersonalMountpointForReceiverDeviceInput.arp) &&
        Objects.equals(this.apc, createNtripPersonalMountpointForReceiverDeviceInput.apc) &&
        Objects.equals(this.antennaModel, createNtripPersonalMountpointForReceiverDeviceInput.antennaModel) &&
        Objects.equals(this.ntripMessageGroupId, createNtripPersonalMountpointForReceiverDeviceInput.ntripMessageGroupId) &&
        Objects.equals(this.isSendEcefOnClientConnect, createNtripPersonalMountpointForReceiverDeviceInput.isSendEcefOnClientConnect) &&
        Objects.equals(this.antennaInput, createNtripPersonalMountpointForReceiverDeviceInput.antennaInput) &&
        Objects.equals(this.isConfigurationAutoPropagated, createNtripPersonalMountpointForReceiverDeviceInput.isConfigurationAutoPropagated) &&
        Objects.equals(this.isConfigurationBeingTracked, createNtripPersonalMountpointForReceiverDeviceInput.isConfigurationBeingTracked);
  }

  @Override
  public int hashCode() {
    // The hash includes the nested Coordinates hashes, so changing arp after the input is stored
    // as a HashMap key changes its hash and makes it hard to find again.
    return Objects.hash(arp, apc, antennaModel, ntripMessageGroupId, isSendEcefOnClientConnect, antennaInput, isConfigurationAutoPropagated, isConfigurationBeingTracked);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreateNtripPersonalMountpointForReceiverDeviceInput {\n");
    // Trace for a non-null arp: its multi-line text "class Coordinates {\n    lat: 1.0\n..." has
    // every newline followed by four extra spaces, so "lat: 1.0" ends up under eight spaces and
    // the closing brace under four, beneath the arp label.
    sb.append("    arp: ").append(toIndentedString(arp)).append("\n");
    sb.append("    apc: ").append(toIndentedString(apc)).append("\n");
    sb.append("    antennaModel: ").append(toIndentedString(antennaModel)).append("\n");
    sb.append("    ntripMessageGroupId: ").append(toIndentedString(ntripMessageGroupId)).append("\n");
    sb.append("    isSendEcefOnClientConnect: ").append(toIndentedString(isSendEcefOnClientConnect)).append("\n");
    sb.append("    antennaInput: ").append(toIndentedString(antennaInput)).append("\n");
    sb.append("    isConfigurationAutoPropagated: ").append(toIndentedString(isConfigurationAutoPropagated)).append("\n");
    sb.append("    isConfigurationBeingTracked: ").append(toIndentedString(isConfigurationBeingTracked)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null fields print as the word null, which covers a missing arp, apc or antennaInput.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
