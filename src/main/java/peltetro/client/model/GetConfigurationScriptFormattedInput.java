/*
 * Carries the inputs for one request: three integer ids, a ConfigurationScriptQuery, a
 * ConfigurationScriptFormat and two strings, each mapped by Gson to the JSON key in its public
 * constant. Every field starts null and stays null until it is set, either by the chaining method
 * of the same name, which returns this, or by the plain setter. The two object fields are held by
 * reference, so equals, hashCode and toString here depend on those types' own versions of these
 * methods. The fields are those of GetConfigurationScriptInput plus format and the two client
 * strings.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetConfigurationScriptFormattedInput
 */


public class GetConfigurationScriptFormattedInput {
  /**
   * Like every key constant here, this literal must match the JSON name used on the wire; renaming
   * the Java field leaves serialization unchanged, but changing this string does not.
   */
  public static final String SERIALIZED_NAME_RINEX_BASE_ID = "rinexBaseId";
  @SerializedName(SERIALIZED_NAME_RINEX_BASE_ID)
  private Integer rinexBaseId;

  public static final String SERIALIZED_NAME_MOUNTPOINT_ID = "mountpointId";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT_ID)
  private Integer mountpointId;

  public static final String SERIALIZED_NAME_NTRIP_BASE_ID = "ntripBaseId";
  @SerializedName(SERIALIZED_NAME_NTRIP_BASE_ID)
  private Integer ntripBaseId;

  /**
   * Stored by reference and not copied, so changes made to the query object after it is set show
   * through this instance.
   */
  public static final String SERIALIZED_NAME_QUERY = "query";
  @SerializedName(SERIALIZED_NAME_QUERY)
  private ConfigurationScriptQuery query;

  public static final String SERIALIZED_NAME_FORMAT = "format";
  @SerializedName(SERIALIZED_NAME_FORMAT)
  private ConfigurationScriptFormat format;

  public static final String SERIALIZED_NAME_ROVER_TCP_CLIENT = "roverTcpClient";
  @SerializedName(SERIALIZED_NAME_ROVER_TCP_CLIENT)
  private String roverTcpClient;

  public static final String SERIALIZED_NAME_BASE_TCP_CLIENT = "baseTcpClient";
  @SerializedName(SERIALIZED_NAME_BASE_TCP_CLIENT)
  private String baseTcpClient;

  /**
   * Several values can be set in one expression because each call returns the same instance; new
   * GetConfigurationScriptFormattedInput().rinexBaseId(3).format(f) leaves the other five fields
   * null.
   */
  public GetConfigurationScriptFormattedInput rinexBaseId(Integer rinexBaseId) {
    this.rinexBaseId = rinexBaseId;
    return this;
  }

  /**
   * Get rinexBaseId
   * @return rinexBaseId
   **/
  @Nullable
  public Integer getRinexBaseId() {
    return rinexBaseId;
  }

  public void setRinexBaseId(Integer rinexBaseId) {
    this.rinexBaseId = rinexBaseId;
  }

  public GetConfigurationScriptFormattedInput mountpointId(Integer mountpointId) {
    this.mountpointId = mountpointId;
    return this;
  }

  /**
   * Get mountpointId
   * @return mountpointId
   **/
  @Nullable
  public Integer getMountpointId() {
    return mountpointId;
  }

  public void setMountpointId(Integer mountpointId) {
    this.mountpointId = mountpointId;
  }

  public GetConfigurationScriptFormattedInput ntripBaseId(Integer ntripBaseId) {
    this.ntripBaseId = ntripBaseId;
    return this;
  }

  /**
   * Get ntripBaseId
   * @return ntripBaseId
   **/
  @Nullable
  public Integer getNtripBaseId() {
    return ntripBaseId;
  }

  public void setNtripBaseId(Integer ntripBaseId) {
    this.ntripBaseId = ntripBaseId;
  }

  /**
   * Passing null clears the query, because the value is stored exactly as given.
   */
  public GetConfigurationScriptFormattedInput query(ConfigurationScriptQuery query) {
    this.query = query;
    return this;
  }

  /**
   * Get query
   * @return query
   **/
  @Nullable
  public ConfigurationScriptQuery getQuery() {
    return query;
  }

  public void setQuery(ConfigurationScriptQuery query) {
    this.query = query;
  }

  public GetConfigurationScriptFormattedInput format(ConfigurationScriptFormat format) {
    this.format = format;
    return this;
  }

  /**
   * Get format
   * @return format
   **/
  @Nullable
  public ConfigurationScriptFormat getFormat() {
    return format;
  }

  public void setFormat(ConfigurationScriptFormat format) {
    this.format = format;
  }

  public GetConfigurationScriptFormattedInput roverTcpClient(String roverTcpClient) {
    this.roverTcpClient = roverTcpClient;
    return this;
  }

  /**
   * Get roverTcpClient
   * @return roverTcpClient
   **/
  @Nullable
  public String getRoverTcpClient() {
    return roverTcpClient;
  }

  public void setRoverTcpClient(String roverTcpClient) {
    this.roverTcpClient = roverTcpClient;
  }

  public GetConfigurationScriptFormattedInput baseTcpClient(String baseTcpClient) {
    this.baseTcpClient = baseTcpClient;
    return this;
  }

  /**
   * Get baseTcpClient
   * @return baseTcpClient
   **/
  @Nullable
  public String getBaseTcpClient() {
    return baseTcpClient;
  }

  public void setBaseTcpClient(String baseTcpClient) {
    this.baseTcpClient = baseTcpClient;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // A subclass instance fails this check even when all seven fields match, which keeps equals
    // symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptFormattedInput getConfigurationScriptFormattedInput = (GetConfigurationScriptFormattedInput) o;
    // All seven fields must match. The query and format comparisons use those classes' own equals,
    // so if a class does not override it, that field matches only the same object or null.
    return Objects.equals(this.rinexBaseId, getConfigurationScriptFormattedInput.rinexBaseId) &&
        Objects.equals(this.mountpointId, getConfigurationScriptFormattedInput.mountpointId) &&
        Objects.equals(this.ntripBaseId, getConfigurationScriptFormattedInput.ntripBaseId) &&
        Objects.equals(this.query, getConfigurationScriptFormattedInput.query) &&
        Objects.equals(this.format, getConfigurationScriptFormattedInput.format) &&
        Objects.equals(this.roverTcpClient, getConfigurationScriptFormattedInput.roverTcpClient) &&
        Objects.equals(this.baseTcpClient, getConfigurationScriptFormattedInput.baseTcpClient);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals, so equal instances always hash alike; Objects.hash
    // accepts null entries.
    return Objects.hash(rinexBaseId, mountpointId, ntripBaseId, query, format, roverTcpClient, baseTcpClient);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetConfigurationScriptFormattedInput {\n");
    
    sb.append("    rinexBaseId: ").append(toIndentedString(rinexBaseId)).append("\n");
    sb.append("    mountpointId: ").append(toIndentedString(mountpointId)).append("\n");
    sb.append("    ntripBaseId: ").append(toIndentedString(ntripBaseId)).append("\n");
    // The nested query prints through its own toString, and any line breaks in it are indented by
    // toIndentedString so the block stays inside this one.
    sb.append("    query: ").append(toIndentedString(query)).append("\n");
    sb.append("    format: ").append(toIndentedString(format)).append("\n");
    sb.append("    roverTcpClient: ").append(toIndentedString(roverTcpClient)).append("\n");
    sb.append("    baseTcpClient: ").append(toIndentedString(baseTcpClient)).append("\n");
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
    // For "x\ny" the result is "x\n    y"; the first line gets no indent because it follows the
    // label on the same line.
    return o.toString().replace("\n", "\n    ");
  }

}
