/*
 * Holds a result made of three configuration objects, RinexBaseConfigurationDto,
 * NtripBaseConfigurationDto and NtripRoverConfigurationDto, each mapped by Gson to the JSON key in
 * its public constant. Each starts null and any of them may be left unset, so callers must check
 * the getters for null. GetConfigurationScriptFormattedOutput also carries these same three
 * fields, along with its script lists. equals, hashCode and toString cover all three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetConfigurationScriptOutput
 */


public class GetConfigurationScriptOutput {
  /**
   * The initializer only restates the default, and there is no other setup, so a new instance has
   * all three fields null.
   */
  public static final String SERIALIZED_NAME_RINEX_BASE = "rinexBase";
  @SerializedName(SERIALIZED_NAME_RINEX_BASE)
  private RinexBaseConfigurationDto rinexBase = null;

  public static final String SERIALIZED_NAME_NTRIP_BASE = "ntripBase";
  @SerializedName(SERIALIZED_NAME_NTRIP_BASE)
  private NtripBaseConfigurationDto ntripBase = null;

  public static final String SERIALIZED_NAME_NTRIP_ROVER = "ntripRover";
  @SerializedName(SERIALIZED_NAME_NTRIP_ROVER)
  private NtripRoverConfigurationDto ntripRover = null;

  /**
   * Stores the given object by reference and returns this so calls can chain.
   */
  public GetConfigurationScriptOutput rinexBase(RinexBaseConfigurationDto rinexBase) {
    this.rinexBase = rinexBase;
    return this;
  }

  /**
   * Get rinexBase
   * @return rinexBase
   **/
  @Nullable
  public RinexBaseConfigurationDto getRinexBase() {
    return rinexBase;
  }

  public void setRinexBase(RinexBaseConfigurationDto rinexBase) {
    this.rinexBase = rinexBase;
  }

  public GetConfigurationScriptOutput ntripBase(NtripBaseConfigurationDto ntripBase) {
    this.ntripBase = ntripBase;
    return this;
  }

  /**
   * Get ntripBase
   * @return ntripBase
   **/
  @Nullable
  public NtripBaseConfigurationDto getNtripBase() {
    return ntripBase;
  }

  public void setNtripBase(NtripBaseConfigurationDto ntripBase) {
    this.ntripBase = ntripBase;
  }

  public GetConfigurationScriptOutput ntripRover(NtripRoverConfigurationDto ntripRover) {
    this.ntripRover = ntripRover;
    return this;
  }

  /**
   * Get ntripRover
   * @return ntripRover
   **/
  @Nullable
  public NtripRoverConfigurationDto getNtripRover() {
    return ntripRover;
  }

  public void setNtripRover(NtripRoverConfigurationDto ntripRover) {
    this.ntripRover = ntripRover;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptOutput getConfigurationScriptOutput = (GetConfigurationScriptOutput) o;
    // Comparison uses each configuration class's own equals; if a class does not override it, that
    // field matches only the same object or null.
    return Objects.equals(this.rinexBase, getConfigurationScriptOutput.rinexBase) &&
        Objects.equals(this.ntripBase, getConfigurationScriptOutput.ntripBase) &&
        Objects.equals(this.ntripRover, getConfigurationScriptOutput.ntripRover);
  }

  @Override
  public int hashCode() {
    return Objects.hash(rinexBase, ntripBase, ntripRover);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetConfigurationScriptOutput {\n");
    
    // Nested objects that print over several lines are indented by toIndentedString so their
    // fields sit under this label.
    sb.append("    rinexBase: ").append(toIndentedString(rinexBase)).append("\n");
    sb.append("    ntripBase: ").append(toIndentedString(ntripBase)).append("\n");
    sb.append("    ntripRover: ").append(toIndentedString(ntripRover)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
