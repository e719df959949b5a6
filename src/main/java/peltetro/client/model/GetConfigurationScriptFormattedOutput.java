/*
 * Holds a result made of three configuration objects and three lists of strings, each mapped by
 * Gson to the JSON key named in its public constant. The object fields start null, while each list
 * starts as an empty ArrayList, so a new instance can take items right away. A list can be
 * replaced whole through its chaining method or setter, or grown one item at a time through its
 * add method, which creates a new list if null was set. equals, hashCode and toString cover all
 * six fields in the same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetConfigurationScriptFormattedOutput
 */


public class GetConfigurationScriptFormattedOutput {
  /**
   * The explicit null matches the default for an object field, so the field stays null until it is
   * set.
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
   * Starting with an empty list rather than null means getRinexBaseScript returns an empty list,
   * not null, on a new instance; setting null later undoes that.
   */
  public static final String SERIALIZED_NAME_RINEX_BASE_SCRIPT = "rinexBaseScript";
  @SerializedName(SERIALIZED_NAME_RINEX_BASE_SCRIPT)
  private List<String> rinexBaseScript = new ArrayList<String>();

  public static final String SERIALIZED_NAME_NTRIP_BASE_SCRIPT = "ntripBaseScript";
  @SerializedName(SERIALIZED_NAME_NTRIP_BASE_SCRIPT)
  private List<String> ntripBaseScript = new ArrayList<String>();

  public static final String SERIALIZED_NAME_NTRIP_ROVER_SCRIPT = "ntripRoverScript";
  @SerializedName(SERIALIZED_NAME_NTRIP_ROVER_SCRIPT)
  private List<String> ntripRoverScript = new ArrayList<String>();

  public GetConfigurationScriptFormattedOutput rinexBase(RinexBaseConfigurationDto rinexBase) {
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

  public GetConfigurationScriptFormattedOutput ntripBase(NtripBaseConfigurationDto ntripBase) {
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

  public GetConfigurationScriptFormattedOutput ntripRover(NtripRoverConfigurationDto ntripRover) {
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

  /**
   * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
   * list show here, and items added through addRinexBaseScriptItem land in the caller's list.
   */
  public GetConfigurationScriptFormattedOutput rinexBaseScript(List<String> rinexBaseScript) {
    this.rinexBaseScript = rinexBaseScript;
    return this;
  }

  /**
   * The null check restores a list after a setter stored null; for example,
   * setRinexBaseScript(null) followed by addRinexBaseScriptItem("a") leaves a new one-item list
   * ["a"].
   */
  public GetConfigurationScriptFormattedOutput addRinexBaseScriptItem(String rinexBaseScriptItem) {
    if (this.rinexBaseScript == null) {
      this.rinexBaseScript = new ArrayList<String>();
    }
    // Appends at the end, so lines keep the order in which they were added, and repeats are kept.
    // If the list came in through the setter and does not support add, this call throws
    // UnsupportedOperationException.
    this.rinexBaseScript.add(rinexBaseScriptItem);
    return this;
  }

  /**
   * Get rinexBaseScript
   * @return rinexBaseScript
   **/
  @Nullable
  public List<String> getRinexBaseScript() {
    return rinexBaseScript;
  }

  public void setRinexBaseScript(List<String> rinexBaseScript) {
    this.rinexBaseScript = rinexBaseScript;
  }

  public GetConfigurationScriptFormattedOutput ntripBaseScript(List<String> ntripBaseScript) {
    this.ntripBaseScript = ntripBaseScript;
    return this;
  }

  public GetConfigurationScriptFormattedOutput addNtripBaseScriptItem(String ntripBaseScriptItem) {
    if (this.ntripBaseScript == null) {
      this.ntripBaseScript = new ArrayList<String>();
    }
    this.ntripBaseScript.add(ntripBaseScriptItem);
    return this;
  }

  /**
   * Get ntripBaseScript
   * @return ntripBaseScript
   **/
  @Nullable
  public List<String> getNtripBaseScript() {
    return ntripBaseScript;
  }

  public void setNtripBaseScript(List<String> ntripBaseScript) {
    this.ntripBaseScript = ntripBaseScript;
  }

  public GetConfigurationScriptFormattedOutput ntripRoverScript(List<String> ntripRoverScript) {
    this.ntripRoverScript = ntripRoverScript;
    return this;
  }

  /**
   * Works the same way as the other two add methods, and each one touches only its own list.
   */
  public GetConfigurationScriptFormattedOutput addNtripRoverScriptItem(String ntripRoverScriptItem) {
    if (this.ntripRoverScript == null) {
      this.ntripRoverScript = new ArrayList<String>();
    }
    this.ntripRoverScript.add(ntripRoverScriptItem);
    return this;
  }

  /**
   * Get ntripRoverScript
   * @return ntripRoverScript
   **/
  @Nullable
  public List<String> getNtripRoverScript() {
    return ntripRoverScript;
  }

  public void setNtripRoverScript(List<String> ntripRoverScript) {
    this.ntripRoverScript = ntripRoverScript;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptFormattedOutput getConfigurationScriptFormattedOutput = (GetConfigurationScriptFormattedOutput) o;
    // Lists compare element by element in order, and an empty list is not equal to null, so a new
    // instance does not equal one whose script lists were set to null.
    return Objects.equals(this.rinexBase, getConfigurationScriptFormattedOutput.rinexBase) &&
        Objects.equals(this.ntripBase, getConfigurationScriptFormattedOutput.ntripBase) &&
        Objects.equals(this.ntripRover, getConfigurationScriptFormattedOutput.ntripRover) &&
        Objects.equals(this.rinexBaseScript, getConfigurationScriptFormattedOutput.rinexBaseScript) &&
        Objects.equals(this.ntripBaseScript, getConfigurationScriptFormattedOutput.ntripBaseScript) &&
        Objects.equals(this.ntripRoverScript, getConfigurationScriptFormattedOutput.ntripRoverScript);
  }

  @Override
  public int hashCode() {
    // Each list's hash comes from its elements, so adding an item changes the instance's hash. An
    // instance used as a key in a hash-based map must not be changed while it is stored there.
    return Objects.hash(rinexBase, ntripBase, ntripRover, rinexBaseScript, ntripBaseScript, ntripRoverScript);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetConfigurationScriptFormattedOutput {\n");
    
    sb.append("    rinexBase: ").append(toIndentedString(rinexBase)).append("\n");
    sb.append("    ntripBase: ").append(toIndentedString(ntripBase)).append("\n");
    sb.append("    ntripRover: ").append(toIndentedString(ntripRover)).append("\n");
    // A list prints in the bracketed form of its own toString, such as [a, b]; if an item contains
    // a line break, the next line is indented.
    sb.append("    rinexBaseScript: ").append(toIndentedString(rinexBaseScript)).append("\n");
    sb.append("    ntripBaseScript: ").append(toIndentedString(ntripBaseScript)).append("\n");
    sb.append("    ntripRoverScript: ").append(toIndentedString(ntripRoverScript)).append("\n");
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
