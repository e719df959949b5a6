/*
 * Carries the settings for one rover connection as ten nullable fields, mostly strings, that Gson
 * maps to the JSON keys held in the public SERIALIZED_NAME constants. Values go in through chained
 * fluent calls, which assign and return the same instance, or through void setters, and come back
 * unchanged through the getters. No method checks that fields agree with each other or lie in any
 * range, so whatever combination is set is what gets serialized. equals, hashCode and toString
 * each cover all ten fields in the same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NtripRoverConfigurationDto {
  /**
   * The annotation reads this constant, so changing its text changes the JSON key in both
   * directions; other code can use the constant rather than repeat the literal.
   */
  public static final String SERIALIZED_NAME_HOST = "host";
  @SerializedName(SERIALIZED_NAME_HOST)
  private String host;

  public static final String SERIALIZED_NAME_IP4 = "ip4";
  @SerializedName(SERIALIZED_NAME_IP4)
  private String ip4;

  public static final String SERIALIZED_NAME_PORT = "port";
  /**
   * Boxed, so null means the key was absent, which is not the same as zero. Nothing limits the
   * value here, so 70000 or -1 is stored and serialized as given.
   */
  @SerializedName(SERIALIZED_NAME_PORT)
  private Integer port;

  public static final String SERIALIZED_NAME_VIRTUAL_HOST = "virtualHost";
  @SerializedName(SERIALIZED_NAME_VIRTUAL_HOST)
  private String virtualHost;

  public static final String SERIALIZED_NAME_USERNAME = "username";
  @SerializedName(SERIALIZED_NAME_USERNAME)
  private String username;

  public static final String SERIALIZED_NAME_PASSWORD = "password";
  @SerializedName(SERIALIZED_NAME_PASSWORD)
  private String password;

  public static final String SERIALIZED_NAME_NMEA_GGA_PERIOD_SECONDS = "nmeaGgaPeriodSeconds";
  /**
   * No check for zero or negative values; the number is stored and written back exactly as set.
   */
  @SerializedName(SERIALIZED_NAME_NMEA_GGA_PERIOD_SECONDS)
  private Integer nmeaGgaPeriodSeconds;

  public static final String SERIALIZED_NAME_PROTOCOL_VERSION = "protocolVersion";
  @SerializedName(SERIALIZED_NAME_PROTOCOL_VERSION)
  private Integer protocolVersion;

  public static final String SERIALIZED_NAME_MOUNTPOINT = "mountpoint";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT)
  private String mountpoint;

  public static final String SERIALIZED_NAME_INPUT_MODE = "inputMode";
  /**
   * A free String rather than an enum, so any text is accepted and round-trips unchanged; no list
   * of allowed values is checked here.
   */
  @SerializedName(SERIALIZED_NAME_INPUT_MODE)
  private String inputMode;


  public NtripRoverConfigurationDto host(String host) {
    
    this.host = host;
    // Returning this allows one-expression construction, for example new
    // NtripRoverConfigurationDto().host("h").port(2101).mountpoint("m"), with every call changing
    // the same object.
    return this;
  }

   /**
   * Get host
   * @return host
  **/
  @javax.annotation.Nullable
  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    // Setters change the object in place. Because hashCode covers every field, changing one after
    // the object is added to a HashSet or used as a HashMap key changes its hash, and lookups may
    // no longer find it.
    this.host = host;
  }


  public NtripRoverConfigurationDto ip4(String ip4) {
    
    this.ip4 = ip4;
    return this;
  }

   /**
   * Get ip4
   * @return ip4
  **/
  @javax.annotation.Nullable
  public String getIp4() {
    return ip4;
  }

  public void setIp4(String ip4) {
    this.ip4 = ip4;
  }


  public NtripRoverConfigurationDto port(Integer port) {
    
    this.port = port;
    return this;
  }

   /**
   * Get port
   * @return port
  **/
  @javax.annotation.Nullable
  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }


  public NtripRoverConfigurationDto virtualHost(String virtualHost) {
    
    this.virtualHost = virtualHost;
    return this;
  }

   /**
   * Get virtualHost
   * @return virtualHost
  **/
  @javax.annotation.Nullable
  public String getVirtualHost() {
    return virtualHost;
  }

  public void setVirtualHost(String virtualHost) {
    this.virtualHost = virtualHost;
  }


  public NtripRoverConfigurationDto username(String username) {
    
    this.username = username;
    return this;
  }

   /**
   * Get username
   * @return username
  **/
  @javax.annotation.Nullable
  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }


  public NtripRoverConfigurationDto password(String password) {
    
    this.password = password;
    return this;
  }

   /**
   * Get password
   * @return password
  **/
  @javax.annotation.Nullable
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }


  public NtripRoverConfigurationDto nmeaGgaPeriodSeconds(Integer nmeaGgaPeriodSeconds) {
    
    this.nmeaGgaPeriodSeconds = nmeaGgaPeriodSeconds;
    return this;
  }

   /**
   * Get nmeaGgaPeriodSeconds
   * @return nmeaGgaPeriodSeconds
  **/
  @javax.annotation.Nullable
  public Integer getNmeaGgaPeriodSeconds() {
    return nmeaGgaPeriodSeconds;
  }

  public void setNmeaGgaPeriodSeconds(Integer nmeaGgaPeriodSeconds) {
    this.nmeaGgaPeriodSeconds = nmeaGgaPeriodSeconds;
  }


  public NtripRoverConfigurationDto protocolVersion(Integer protocolVersion) {
    
    this.protocolVersion = protocolVersion;
    return this;
  }

   /**
   * Get protocolVersion
   * @return protocolVersion
  **/
  @javax.annotation.Nullable
  public Integer getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(Integer protocolVersion) {
    this.protocolVersion = protocolVersion;
  }


  public NtripRoverConfigurationDto mountpoint(String mountpoint) {
    
    this.mountpoint = mountpoint;
    return this;
  }

   /**
   * Get mountpoint
   * @return mountpoint
  **/
  @javax.annotation.Nullable
  public String getMountpoint() {
    return mountpoint;
  }

  public void setMountpoint(String mountpoint) {
    this.mountpoint = mountpoint;
  }


  public NtripRoverConfigurationDto inputMode(String inputMode) {
    
    this.inputMode = inputMode;
    return this;
  }

   /**
   * Get inputMode
   * @return inputMode
  **/
  @javax.annotation.Nullable
  public String getInputMode() {
    return inputMode;
  }

  public void setInputMode(String inputMode) {
    this.inputMode = inputMode;
  }


  @Override
  public boolean equals(Object o) {
    // Identity short-circuit: an object equals itself without any field being compared.
    if (this == o) {
      return true;
    }
    // The getClass() test means subclass instances never equal base-class instances, and a null
    // argument returns false instead of throwing.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripRoverConfigurationDto ntripRoverConfigurationDto = (NtripRoverConfigurationDto) o;
    // Strings are compared case-sensitively and nulls match only nulls, so host "A" against "a",
    // or a null mountpoint against "m", makes two configurations unequal.
    return Objects.equals(this.host, ntripRoverConfigurationDto.host) &&
        Objects.equals(this.ip4, ntripRoverConfigurationDto.ip4) &&
        Objects.equals(this.port, ntripRoverConfigurationDto.port) &&
        Objects.equals(this.virtualHost, ntripRoverConfigurationDto.virtualHost) &&
        Objects.equals(this.username, ntripRoverConfigurationDto.username) &&
        Objects.equals(this.password, ntripRoverConfigurationDto.password) &&
        Objects.equals(this.nmeaGgaPeriodSeconds, ntripRoverConfigurationDto.nmeaGgaPeriodSeconds) &&
        Objects.equals(this.protocolVersion, ntripRoverConfigurationDto.protocolVersion) &&
        Objects.equals(this.mountpoint, ntripRoverConfigurationDto.mountpoint) &&
        Objects.equals(this.inputMode, ntripRoverConfigurationDto.inputMode);
  }

  @Override
  public int hashCode() {
    // The fields are listed in the same set as equals, which keeps the equals/hashCode contract.
    // Any field changed through a setter changes the resulting hash.
    return Objects.hash(host, ip4, port, virtualHost, username, password, nmeaGgaPeriodSeconds, protocolVersion, mountpoint, inputMode);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Every field is written on its own line, four spaces in, so an empty configuration prints ten
    // lines ending in null.
    sb.append("class NtripRoverConfigurationDto {\n");
    sb.append("    host: ").append(toIndentedString(host)).append("\n");
    sb.append("    ip4: ").append(toIndentedString(ip4)).append("\n");
    sb.append("    port: ").append(toIndentedString(port)).append("\n");
    sb.append("    virtualHost: ").append(toIndentedString(virtualHost)).append("\n");
    sb.append("    username: ").append(toIndentedString(username)).append("\n");
    sb.append("    password: ").append(toIndentedString(password)).append("\n");
    sb.append("    nmeaGgaPeriodSeconds: ").append(toIndentedString(nmeaGgaPeriodSeconds)).append("\n");
    sb.append("    protocolVersion: ").append(toIndentedString(protocolVersion)).append("\n");
    sb.append("    mountpoint: ").append(toIndentedString(mountpoint)).append("\n");
    sb.append("    inputMode: ").append(toIndentedString(inputMode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Returns the word null so that unset fields print instead of throwing NullPointerException
    // from toString().
    if (o == null) {
      return "null";
    }
    // Only affects values whose text contains line breaks; single-line strings and numbers such as
    // a port of 2101 pass through unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}
