/*
 * Carries five activity figures through Gson: latencyMills as Integer, uptimeMills as Long,
 * lastSeen as a threetenbp OffsetDateTime, and throughputBytes and throughputMessages as Integer.
 * Each is set by a chaining method or a void setter and read by a getter that may return null. No
 * unit conversion or checking happens here; values are stored exactly as given. equals, hashCode
 * and toString all share the same five fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class NtripActivityMetricsDto {
  public static final String SERIALIZED_NAME_LATENCY_MILLS = "latencyMills";
  @SerializedName(SERIALIZED_NAME_LATENCY_MILLS)
  private Integer latencyMills;

  /**
   * uptimeMills is a Long while latencyMills and the two throughput fields are Integer. Only
   * uptimeMills can hold values above Integer.MAX_VALUE, 2147483647; Gson fails to parse a larger
   * JSON number into an Integer field.
   */
  public static final String SERIALIZED_NAME_UPTIME_MILLS = "uptimeMills";
  @SerializedName(SERIALIZED_NAME_UPTIME_MILLS)
  private Long uptimeMills;

  public static final String SERIALIZED_NAME_LAST_SEEN = "lastSeen";
  @SerializedName(SERIALIZED_NAME_LAST_SEEN)
  private OffsetDateTime lastSeen;

  public static final String SERIALIZED_NAME_THROUGHPUT_BYTES = "throughputBytes";
  @SerializedName(SERIALIZED_NAME_THROUGHPUT_BYTES)
  private Integer throughputBytes;

  public static final String SERIALIZED_NAME_THROUGHPUT_MESSAGES = "throughputMessages";
  @SerializedName(SERIALIZED_NAME_THROUGHPUT_MESSAGES)
  private Integer throughputMessages;


  public NtripActivityMetricsDto latencyMills(Integer latencyMills) {
    
    this.latencyMills = latencyMills;
    return this;
  }

   /**
   * Get latencyMills
   * @return latencyMills
  **/
  @Nullable
  public Integer getLatencyMills() {
    return latencyMills;
  }


  public void setLatencyMills(Integer latencyMills) {
    this.latencyMills = latencyMills;
  }


  public NtripActivityMetricsDto uptimeMills(Long uptimeMills) {
    
    this.uptimeMills = uptimeMills;
    return this;
  }

   /**
   * Get uptimeMills
   * @return uptimeMills
  **/
  @Nullable
  public Long getUptimeMills() {
    return uptimeMills;
  }


  public void setUptimeMills(Long uptimeMills) {
    this.uptimeMills = uptimeMills;
  }


  /**
   * Stores the OffsetDateTime as given, offset included, and returns this for chaining.
   */
  public NtripActivityMetricsDto lastSeen(OffsetDateTime lastSeen) {
    
    this.lastSeen = lastSeen;
    return this;
  }

   /**
   * Get lastSeen
   * @return lastSeen
  **/
  @Nullable
  public OffsetDateTime getLastSeen() {
    return lastSeen;
  }


  public void setLastSeen(OffsetDateTime lastSeen) {
    this.lastSeen = lastSeen;
  }


  public NtripActivityMetricsDto throughputBytes(Integer throughputBytes) {
    
    this.throughputBytes = throughputBytes;
    return this;
  }

   /**
   * Get throughputBytes
   * @return throughputBytes
  **/
  @Nullable
  public Integer getThroughputBytes() {
    return throughputBytes;
  }


  public void setThroughputBytes(Integer throughputBytes) {
    this.throughputBytes = throughputBytes;
  }


  public NtripActivityMetricsDto throughputMessages(Integer throughputMessages) {
    
    this.throughputMessages = throughputMessages;
    return this;
  }

   /**
   * Get throughputMessages
   * @return throughputMessages
  **/
  @Nullable
  public Integer getThroughputMessages() {
    return throughputMessages;
  }


  public void setThroughputMessages(Integer throughputMessages) {
    this.throughputMessages = throughputMessages;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripActivityMetricsDto ntripActivityMetricsDto = (NtripActivityMetricsDto) o;
    // For lastSeen, OffsetDateTime.equals compares both the local date-time and the offset. The
    // same instant written as 12:00Z and as 14:00+02:00 therefore makes two objects unequal.
    return Objects.equals(this.latencyMills, ntripActivityMetricsDto.latencyMills) &&
        Objects.equals(this.uptimeMills, ntripActivityMetricsDto.uptimeMills) &&
        Objects.equals(this.lastSeen, ntripActivityMetricsDto.lastSeen) &&
        Objects.equals(this.throughputBytes, ntripActivityMetricsDto.throughputBytes) &&
        Objects.equals(this.throughputMessages, ntripActivityMetricsDto.throughputMessages);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares; five nulls give 31 to the fifth power,
    // 28629151.
    return Objects.hash(latencyMills, uptimeMills, lastSeen, throughputBytes, throughputMessages);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripActivityMetricsDto {\n");
    sb.append("    latencyMills: ").append(toIndentedString(latencyMills)).append("\n");
    sb.append("    uptimeMills: ").append(toIndentedString(uptimeMills)).append("\n");
    sb.append("    lastSeen: ").append(toIndentedString(lastSeen)).append("\n");
    sb.append("    throughputBytes: ").append(toIndentedString(throughputBytes)).append("\n");
    sb.append("    throughputMessages: ").append(toIndentedString(throughputMessages)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Returning the text null keeps toString from throwing when a metric was never set.
    if (o == null) {
      return "null";
    }
    // A single-line value such as an Integer comes back unchanged, since it has no line break to
    // indent.
    return o.toString().replace("\n", "\n    ");
  }

}
