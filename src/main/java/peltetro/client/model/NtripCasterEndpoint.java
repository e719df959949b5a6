/*
 * Describes a network endpoint of an NTRIP caster by host name, IPv4 string and port, mapped
 * through Gson to the JSON keys host, ip4 and port. Values are set through chained methods
 * returning this or through void setters, and equals, hashCode and toString each cover all three
 * fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class NtripCasterEndpoint {
  public static final String SERIALIZED_NAME_HOST = "host";
  @SerializedName(SERIALIZED_NAME_HOST)
  private String host;

  public static final String SERIALIZED_NAME_IP4 = "ip4";
  @SerializedName(SERIALIZED_NAME_IP4)
  private String ip4;

  /**
   * Boxed so a payload without port deserializes to null, not 0.
   */
  public static final String SERIALIZED_NAME_PORT = "port";
  @SerializedName(SERIALIZED_NAME_PORT)
  private Integer port;

  /**
   * Assigns and returns this, e.g. new NtripCasterEndpoint().host(h).port(p) builds an endpoint in
   * one expression.
   */
  public NtripCasterEndpoint host(String host) {
    this.host = host;
    return this;
  }

   /**
   * Get host
   * @return host
  **/
  @Nullable
  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public NtripCasterEndpoint ip4(String ip4) {
    this.ip4 = ip4;
    return this;
  }

   /**
   * Get ip4
   * @return ip4
  **/
  @Nullable
  public String getIp4() {
    return ip4;
  }

  public void setIp4(String ip4) {
    this.ip4 = ip4;
  }

  public NtripCasterEndpoint port(Integer port) {
    this.port = port;
    return this;
  }

   /**
   * Get port
   * @return port
  **/
  @Nullable
  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // With getClass() a subclass never compares equal to this class; null gives false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripCasterEndpoint ntripCasterEndpoint = (NtripCasterEndpoint) o;
    // Null-safe per field: two endpoints with the same host and nothing else set are equal, since
    // ip4 and port are null on both.
    return Objects.equals(this.host, ntripCasterEndpoint.host) &&
        Objects.equals(this.ip4, ntripCasterEndpoint.ip4) &&
        Objects.equals(this.port, ntripCasterEndpoint.port);
  }

  @Override
  public int hashCode() {
    // Same three fields as equals, so equal endpoints hash equally.
    return Objects.hash(host, ip4, port);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripCasterEndpoint {\n");
    sb.append("    host: ").append(toIndentedString(host)).append("\n");
    sb.append("    ip4: ").append(toIndentedString(ip4)).append("\n");
    sb.append("    port: ").append(toIndentedString(port)).append("\n");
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
    // Indents continuation lines of a multi-line value by four spaces; a single-line value such as
    // a port passes through unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}
