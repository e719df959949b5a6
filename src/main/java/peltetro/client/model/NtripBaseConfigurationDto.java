/*
 * Holds the settings for an NTRIP base as a Gson-mapped bean: two Coordinates (arp, apc), an
 * antenna model and input mode, and the receiver's host, IPv4 string, port, username and password.
 * Gson reads and writes the private fields by the JSON keys held in the SERIALIZED_NAME_
 * constants, so renaming a Java field leaves the wire format alone but changing a constant does
 * not. Callers fill an instance either through the chained methods, which assign and return this,
 * or through the void setters; both write the same field. equals, hashCode and toString each read
 * all nine fields, so a new field has to be added to all three to keep them consistent.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class NtripBaseConfigurationDto {
  /**
   * JSON key for arp; the annotation below reads this constant, so other code can name the key
   * without repeating the literal.
   */
  public static final String SERIALIZED_NAME_ARP = "arp";
  @SerializedName(SERIALIZED_NAME_ARP)
  private Coordinates arp = null;

  public static final String SERIALIZED_NAME_APC = "apc";
  @SerializedName(SERIALIZED_NAME_APC)
  private Coordinates apc = null;

  public static final String SERIALIZED_NAME_ANTENNA_MODEL = "antennaModel";
  @SerializedName(SERIALIZED_NAME_ANTENNA_MODEL)
  private String antennaModel;

  public static final String SERIALIZED_NAME_ANTENNA_INPUT = "antennaInput";
  @SerializedName(SERIALIZED_NAME_ANTENNA_INPUT)
  private AntennaInputMode antennaInput;

  public static final String SERIALIZED_NAME_RCV_HOST = "rcvHost";
  @SerializedName(SERIALIZED_NAME_RCV_HOST)
  private String rcvHost;

  public static final String SERIALIZED_NAME_RCV_IP4 = "rcvIp4";
  @SerializedName(SERIALIZED_NAME_RCV_IP4)
  private String rcvIp4;

  /**
   * Boxed Integer, so an absent port stays null instead of defaulting to 0 and callers can tell
   * missing from zero.
   */
  public static final String SERIALIZED_NAME_RCV_PORT = "rcvPort";
  @SerializedName(SERIALIZED_NAME_RCV_PORT)
  private Integer rcvPort;

  public static final String SERIALIZED_NAME_RCV_USERNAME = "rcvUsername";
  @SerializedName(SERIALIZED_NAME_RCV_USERNAME)
  private String rcvUsername;

  public static final String SERIALIZED_NAME_RCV_PASSWORD = "rcvPassword";
  @SerializedName(SERIALIZED_NAME_RCV_PASSWORD)
  private String rcvPassword;

  /**
   * Chained form of setArp: assigns and returns this, e.g. new
   * NtripBaseConfigurationDto().arp(a).apc(b) sets both fields and yields that same instance.
   */
  public NtripBaseConfigurationDto arp(Coordinates arp) {
    this.arp = arp;
    return this;
  }

   /**
   * Get arp
   * @return arp
  **/
  @Nullable
  public Coordinates getArp() {
    return arp;
  }

  public void setArp(Coordinates arp) {
    this.arp = arp;
  }

  public NtripBaseConfigurationDto apc(Coordinates apc) {
    this.apc = apc;
    return this;
  }

   /**
   * Get apc
   * @return apc
  **/
  @Nullable
  public Coordinates getApc() {
    return apc;
  }

  public void setApc(Coordinates apc) {
    this.apc = apc;
  }

  public NtripBaseConfigurationDto antennaModel(String antennaModel) {
    this.antennaModel = antennaModel;
    return this;
  }

   /**
   * Model of the antenna
   * @return antennaModel
  **/
  @Nullable
  public String getAntennaModel() {
    return antennaModel;
  }

  public void setAntennaModel(String antennaModel) {
    this.antennaModel = antennaModel;
  }

  public NtripBaseConfigurationDto antennaInput(AntennaInputMode antennaInput) {
    this.antennaInput = antennaInput;
    return this;
  }

   /**
   * Get antennaInput
   * @return antennaInput
  **/
  @Nullable
  public AntennaInputMode getAntennaInput() {
    return antennaInput;
  }

  public void setAntennaInput(AntennaInputMode antennaInput) {
    this.antennaInput = antennaInput;
  }

  public NtripBaseConfigurationDto rcvHost(String rcvHost) {
    this.rcvHost = rcvHost;
    return this;
  }

   /**
   * hostname of the GNSS receiver
   * @return rcvHost
  **/
  @Nullable
  public String getRcvHost() {
    return rcvHost;
  }

  public void setRcvHost(String rcvHost) {
    this.rcvHost = rcvHost;
  }

  public NtripBaseConfigurationDto rcvIp4(String rcvIp4) {
    this.rcvIp4 = rcvIp4;
    return this;
  }

   /**
   * Get rcvIp4
   * @return rcvIp4
  **/
  @Nullable
  public String getRcvIp4() {
    return rcvIp4;
  }

  public void setRcvIp4(String rcvIp4) {
    this.rcvIp4 = rcvIp4;
  }

  public NtripBaseConfigurationDto rcvPort(Integer rcvPort) {
    this.rcvPort = rcvPort;
    return this;
  }

   /**
   * Get rcvPort
   * @return rcvPort
  **/
  @Nullable
  public Integer getRcvPort() {
    return rcvPort;
  }

  public void setRcvPort(Integer rcvPort) {
    this.rcvPort = rcvPort;
  }

  public NtripBaseConfigurationDto rcvUsername(String rcvUsername) {
    this.rcvUsername = rcvUsername;
    return this;
  }

   /**
   * Username required for authentication on the GNSS receiver
   * @return rcvUsername
  **/
  @Nullable
  public String getRcvUsername() {
    return rcvUsername;
  }

  public void setRcvUsername(String rcvUsername) {
    this.rcvUsername = rcvUsername;
  }

  public NtripBaseConfigurationDto rcvPassword(String rcvPassword) {
    this.rcvPassword = rcvPassword;
    return this;
  }

   /**
   * Get rcvPassword
   * @return rcvPassword
  **/
  @Nullable
  public String getRcvPassword() {
    return rcvPassword;
  }

  public void setRcvPassword(String rcvPassword) {
    this.rcvPassword = rcvPassword;
  }


  @Override
  public boolean equals(Object o) {
    // Identity short-circuit, so a.equals(a) is true without comparing any field.
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means a subclass instance never equals a
    // plain NtripBaseConfigurationDto, even with identical fields; null gives false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripBaseConfigurationDto ntripBaseConfigurationDto = (NtripBaseConfigurationDto) o;
    // Objects.equals treats two nulls as equal, so two fresh instances with nothing set compare
    // equal; nested Coordinates are compared by their own equals.
    return Objects.equals(this.arp, ntripBaseConfigurationDto.arp) &&
        Objects.equals(this.apc, ntripBaseConfigurationDto.apc) &&
        Objects.equals(this.antennaModel, ntripBaseConfigurationDto.antennaModel) &&
        Objects.equals(this.antennaInput, ntripBaseConfigurationDto.antennaInput) &&
        Objects.equals(this.rcvHost, ntripBaseConfigurationDto.rcvHost) &&
        Objects.equals(this.rcvIp4, ntripBaseConfigurationDto.rcvIp4) &&
        Objects.equals(this.rcvPort, ntripBaseConfigurationDto.rcvPort) &&
        Objects.equals(this.rcvUsername, ntripBaseConfigurationDto.rcvUsername) &&
        Objects.equals(this.rcvPassword, ntripBaseConfigurationDto.rcvPassword);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the nine fields that equals compares, so equal objects get equal hashes;
    // Objects.hash counts a null field as 0.
    return Objects.hash(arp, apc, antennaModel, antennaInput, rcvHost, rcvIp4, rcvPort, rcvUsername, rcvPassword);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Builds one "name: value" line per field between braces, e.g. a fresh instance prints "
    // arp: null" as its first field line.
    sb.append("class NtripBaseConfigurationDto {\n");
    sb.append("    arp: ").append(toIndentedString(arp)).append("\n");
    sb.append("    apc: ").append(toIndentedString(apc)).append("\n");
    sb.append("    antennaModel: ").append(toIndentedString(antennaModel)).append("\n");
    sb.append("    antennaInput: ").append(toIndentedString(antennaInput)).append("\n");
    sb.append("    rcvHost: ").append(toIndentedString(rcvHost)).append("\n");
    sb.append("    rcvIp4: ").append(toIndentedString(rcvIp4)).append("\n");
    sb.append("    rcvPort: ").append(toIndentedString(rcvPort)).append("\n");
    sb.append("    rcvUsername: ").append(toIndentedString(rcvUsername)).append("\n");
    sb.append("    rcvPassword: ").append(toIndentedString(rcvPassword)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of throwing on toString().
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline so a nested object's multi-line text lines up under its
    // label: "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }", the first line
    // left as is because it follows "arp: ".
    return o.toString().replace("\n", "\n    ");
  }

}
