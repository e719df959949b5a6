/*
 * Holds one snapshot of a mountpoint's reported state as seven nullable fields. Gson reads and
 * writes these fields under the JSON keys held in the public SERIALIZED_NAME constants. Callers
 * either chain the fluent methods, each of which assigns its field and returns the same instance,
 * or use the void setters, and the getters return the stored reference. equals, hashCode and
 * toString all read the same seven fields, so a field added here must be added to all three to
 * keep equal objects hashing alike and printing fully. No method validates or synchronizes
 * anything, so values, null included, are kept exactly as given.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

public class NtripPersonalMountpointStateDto {
  /**
   * The annotation below reads this constant, so editing its text changes the JSON key used for
   * both reading and writing; other code can refer to the constant instead of repeating the
   * literal.
   */
  public static final String SERIALIZED_NAME_LATENCY_MILLS = "latencyMills";
  @SerializedName(SERIALIZED_NAME_LATENCY_MILLS)
  private Integer latencyMills;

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

  public static final String SERIALIZED_NAME_STATUS = "status";
  @SerializedName(SERIALIZED_NAME_STATUS)
  private NtripInteractionStatus status;

  public static final String SERIALIZED_NAME_SESSIONS_COUNT = "sessionsCount";
  @SerializedName(SERIALIZED_NAME_SESSIONS_COUNT)
  private Integer sessionsCount;


  public NtripPersonalMountpointStateDto latencyMills(Integer latencyMills) {
    
    this.latencyMills = latencyMills;
    // Returning this lets calls chain: new
    // NtripPersonalMountpointStateDto().latencyMills(20).sessionsCount(3) sets both fields on one
    // object.
    return this;
  }

   /**
   * Get latencyMills
   * @return latencyMills
  **/
  @javax.annotation.Nullable
  public Integer getLatencyMills() {
    return latencyMills;
  }

  public void setLatencyMills(Integer latencyMills) {
    this.latencyMills = latencyMills;
  }


  public NtripPersonalMountpointStateDto uptimeMills(Long uptimeMills) {
    
    this.uptimeMills = uptimeMills;
    return this;
  }

   /**
   * Get uptimeMills
   * @return uptimeMills
  **/
  @javax.annotation.Nullable
  public Long getUptimeMills() {
    return uptimeMills;
  }

  public void setUptimeMills(Long uptimeMills) {
    this.uptimeMills = uptimeMills;
  }


  public NtripPersonalMountpointStateDto lastSeen(OffsetDateTime lastSeen) {
    
    this.lastSeen = lastSeen;
    return this;
  }

   /**
   * Get lastSeen
   * @return lastSeen
  **/
  @javax.annotation.Nullable
  public OffsetDateTime getLastSeen() {
    return lastSeen;
  }

  public void setLastSeen(OffsetDateTime lastSeen) {
    this.lastSeen = lastSeen;
  }


  public NtripPersonalMountpointStateDto throughputBytes(Integer throughputBytes) {
    
    this.throughputBytes = throughputBytes;
    return this;
  }

   /**
   * Get throughputBytes
   * @return throughputBytes
  **/
  @javax.annotation.Nullable
  public Integer getThroughputBytes() {
    return throughputBytes;
  }

  public void setThroughputBytes(Integer throughputBytes) {
    this.throughputBytes = throughputBytes;
  }


  public NtripPersonalMountpointStateDto throughputMessages(Integer throughputMessages) {
    
    this.throughputMessages = throughputMessages;
    return this;
  }

   /**
   * Get throughputMessages
   * @return throughputMessages
  **/
  @javax.annotation.Nullable
  public Integer getThroughputMessages() {
    return throughputMessages;
  }

  public void setThroughputMessages(Integer throughputMessages) {
    this.throughputMessages = throughputMessages;
  }


  public NtripPersonalMountpointStateDto status(NtripInteractionStatus status) {
    
    this.status = status;
    return this;
  }

   /**
   * Get status
   * @return status
  **/
  public NtripInteractionStatus getStatus() {
    // Unlike the other getters this one has no @Nullable mark, yet it still returns null whenever
    // status was never set or the JSON had no status key.
    return status;
  }

  public void setStatus(NtripInteractionStatus status) {
    this.status = status;
  }


  public NtripPersonalMountpointStateDto sessionsCount(Integer sessionsCount) {
    
    this.sessionsCount = sessionsCount;
    return this;
  }

   /**
   * Get sessionsCount
   * @return sessionsCount
  **/
  @javax.annotation.Nullable
  public Integer getSessionsCount() {
    return sessionsCount;
  }

  public void setSessionsCount(Integer sessionsCount) {
    this.sessionsCount = sessionsCount;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means a subclass instance is never equal to
    // an instance of this class, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointStateDto ntripPersonalMountpointStateDto = (NtripPersonalMountpointStateDto) o;
    // Objects.equals treats two nulls as equal, so two empty instances compare equal.
    // OffsetDateTime equality also requires the same offset, so one instant written as 12:00Z and
    // as 13:00+01:00 makes two objects unequal.
    return Objects.equals(this.latencyMills, ntripPersonalMountpointStateDto.latencyMills) &&
        Objects.equals(this.uptimeMills, ntripPersonalMountpointStateDto.uptimeMills) &&
        Objects.equals(this.lastSeen, ntripPersonalMountpointStateDto.lastSeen) &&
        Objects.equals(this.throughputBytes, ntripPersonalMountpointStateDto.throughputBytes) &&
        Objects.equals(this.throughputMessages, ntripPersonalMountpointStateDto.throughputMessages) &&
        Objects.equals(this.status, ntripPersonalMountpointStateDto.status) &&
        Objects.equals(this.sessionsCount, ntripPersonalMountpointStateDto.sessionsCount);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects get equal hashes; null
    // fields add zero, so every all-null instance gets one fixed hash.
    return Objects.hash(latencyMills, uptimeMills, lastSeen, throughputBytes, throughputMessages, status, sessionsCount);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalMountpointStateDto {\n");
    sb.append("    latencyMills: ").append(toIndentedString(latencyMills)).append("\n");
    sb.append("    uptimeMills: ").append(toIndentedString(uptimeMills)).append("\n");
    sb.append("    lastSeen: ").append(toIndentedString(lastSeen)).append("\n");
    sb.append("    throughputBytes: ").append(toIndentedString(throughputBytes)).append("\n");
    sb.append("    throughputMessages: ").append(toIndentedString(throughputMessages)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    sessionsCount: ").append(toIndentedString(sessionsCount)).append("\n");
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
    // Keeps a nested object's multi-line text under its field label, for example "a\nb" becomes
    // "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
