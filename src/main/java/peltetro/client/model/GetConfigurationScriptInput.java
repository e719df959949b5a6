/*
 * Carries the inputs for one request: three integer ids and a ConfigurationScriptQuery, each
 * mapped by Gson to the JSON key in its public constant. Every field is optional and starts null,
 * and values go in through chaining methods that return this or through plain setters. equals,
 * hashCode and toString cover the same four fields, so instances with equal values can stand in
 * for each other as map keys.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetConfigurationScriptInput
 */


public class GetConfigurationScriptInput {
  /**
   * The literal is the JSON key; the Java field name can change without affecting serialization,
   * but this string cannot.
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

  public static final String SERIALIZED_NAME_QUERY = "query";
  @SerializedName(SERIALIZED_NAME_QUERY)
  private ConfigurationScriptQuery query;

  /**
   * Returns this, so new GetConfigurationScriptInput().rinexBaseId(1).mountpointId(2) builds a
   * value whose query and ntripBaseId are still null.
   */
  public GetConfigurationScriptInput rinexBaseId(Integer rinexBaseId) {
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

  public GetConfigurationScriptInput mountpointId(Integer mountpointId) {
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

  public GetConfigurationScriptInput ntripBaseId(Integer ntripBaseId) {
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
   * The query is kept by reference, so changing it after this call also changes what this instance
   * holds and how it compares.
   */
  public GetConfigurationScriptInput query(ConfigurationScriptQuery query) {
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


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass keeps equals symmetric, because a subclass instance never equals this one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptInput getConfigurationScriptInput = (GetConfigurationScriptInput) o;
    return Objects.equals(this.rinexBaseId, getConfigurationScriptInput.rinexBaseId) &&
        Objects.equals(this.mountpointId, getConfigurationScriptInput.mountpointId) &&
        Objects.equals(this.ntripBaseId, getConfigurationScriptInput.ntripBaseId) &&
        Objects.equals(this.query, getConfigurationScriptInput.query);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal instances share a hash code; null fields are
    // allowed.
    return Objects.hash(rinexBaseId, mountpointId, ntripBaseId, query);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetConfigurationScriptInput {\n");
    
    sb.append("    rinexBaseId: ").append(toIndentedString(rinexBaseId)).append("\n");
    sb.append("    mountpointId: ").append(toIndentedString(mountpointId)).append("\n");
    sb.append("    ntripBaseId: ").append(toIndentedString(ntripBaseId)).append("\n");
    sb.append("    query: ").append(toIndentedString(query)).append("\n");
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
    // Each nested line break gets four extra spaces, so a multi-line query prints indented under
    // its label.
    return o.toString().replace("\n", "\n    ");
  }

}
