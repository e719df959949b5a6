/*
 * Reports the state of a personal NTRIP base as a Gson-mapped bean: an interaction status,
 * activity metrics, four Coordinates (apc, arp, pos, avgPos) and two Integer values named after
 * avgPos. Gson maps each field to the JSON key in its SERIALIZED_NAME_ constant, and every field
 * starts null, so a JSON object lacking a key leaves that field null. Callers fill instances with
 * chained methods that return this or with void setters. equals, hashCode and toString each cover
 * all eight fields in the same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class NtripPersonalBaseSourceStateDto {
  public static final String SERIALIZED_NAME_STATUS = "status";
  @SerializedName(SERIALIZED_NAME_STATUS)
  private NtripInteractionStatus status;

  /**
   * Nested DTO; equals and toString below defer to its own equals and toString.
   */
  public static final String SERIALIZED_NAME_METRICS = "metrics";
  @SerializedName(SERIALIZED_NAME_METRICS)
  private NtripActivityMetricsDto metrics = null;

  public static final String SERIALIZED_NAME_APC = "apc";
  @SerializedName(SERIALIZED_NAME_APC)
  private Coordinates apc = null;

  public static final String SERIALIZED_NAME_ARP = "arp";
  @SerializedName(SERIALIZED_NAME_ARP)
  private Coordinates arp = null;

  /**
   * pos and avgPos are separate fields of the same type, each filled on its own, so a payload may
   * carry one without the other.
   */
  public static final String SERIALIZED_NAME_POS = "pos";
  @SerializedName(SERIALIZED_NAME_POS)
  private Coordinates pos = null;

  public static final String SERIALIZED_NAME_AVG_POS = "avgPos";
  @SerializedName(SERIALIZED_NAME_AVG_POS)
  private Coordinates avgPos = null;

  /**
   * Boxed Integer, so an absent value stays null rather than 0 and callers can tell missing from
   * zero.
   */
  public static final String SERIALIZED_NAME_AVG_POS_SAMPLES = "avgPosSamples";
  @SerializedName(SERIALIZED_NAME_AVG_POS_SAMPLES)
  private Integer avgPosSamples;

  /**
   * Boxed in the same way, and set and compared on its own, not tied to avgPosSamples or avgPos.
   */
  public static final String SERIALIZED_NAME_AVG_POS_MILLS = "avgPosMills";
  @SerializedName(SERIALIZED_NAME_AVG_POS_MILLS)
  private Integer avgPosMills;

  /**
   * Chained setter: assigns and returns this, so several fields can be set in one expression.
   */
  public NtripPersonalBaseSourceStateDto status(NtripInteractionStatus status) {
    this.status = status;
    return this;
  }

   /**
   * Get status
   * @return status
  **/
  public NtripInteractionStatus getStatus() {
    // No @Nullable here, but status is still null on a fresh instance until set or deserialized.
    return status;
  }

  public void setStatus(NtripInteractionStatus status) {
    this.status = status;
  }

  public NtripPersonalBaseSourceStateDto metrics(NtripActivityMetricsDto metrics) {
    this.metrics = metrics;
    return this;
  }

   /**
   * Get metrics
   * @return metrics
  **/
  @Nullable
  public NtripActivityMetricsDto getMetrics() {
    return metrics;
  }

  public void setMetrics(NtripActivityMetricsDto metrics) {
    this.metrics = metrics;
  }

  public NtripPersonalBaseSourceStateDto apc(Coordinates apc) {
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

  public NtripPersonalBaseSourceStateDto arp(Coordinates arp) {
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

  public NtripPersonalBaseSourceStateDto pos(Coordinates pos) {
    this.pos = pos;
    return this;
  }

   /**
   * Get pos
   * @return pos
  **/
  @Nullable
  public Coordinates getPos() {
    return pos;
  }

  public void setPos(Coordinates pos) {
    this.pos = pos;
  }

  public NtripPersonalBaseSourceStateDto avgPos(Coordinates avgPos) {
    this.avgPos = avgPos;
    return this;
  }

   /**
   * Get avgPos
   * @return avgPos
  **/
  @Nullable
  public Coordinates getAvgPos() {
    return avgPos;
  }

  public void setAvgPos(Coordinates avgPos) {
    this.avgPos = avgPos;
  }

  public NtripPersonalBaseSourceStateDto avgPosSamples(Integer avgPosSamples) {
    this.avgPosSamples = avgPosSamples;
    return this;
  }

   /**
   * Get avgPosSamples
   * @return avgPosSamples
  **/
  @Nullable
  public Integer getAvgPosSamples() {
    return avgPosSamples;
  }

  public void setAvgPosSamples(Integer avgPosSamples) {
    this.avgPosSamples = avgPosSamples;
  }

  public NtripPersonalBaseSourceStateDto avgPosMills(Integer avgPosMills) {
    this.avgPosMills = avgPosMills;
    return this;
  }

   /**
   * Get avgPosMills
   * @return avgPosMills
  **/
  @Nullable
  public Integer getAvgPosMills() {
    return avgPosMills;
  }

  public void setAvgPosMills(Integer avgPosMills) {
    this.avgPosMills = avgPosMills;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() check: a subclass never equals this class; null gives false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalBaseSourceStateDto ntripPersonalBaseSourceStateDto = (NtripPersonalBaseSourceStateDto) o;
    // Field-by-field and null-safe; nested metrics and Coordinates use their own equals, and
    // Integers compare by value, e.g. two separately boxed avgPosSamples of 1000 are equal.
    return Objects.equals(this.status, ntripPersonalBaseSourceStateDto.status) &&
        Objects.equals(this.metrics, ntripPersonalBaseSourceStateDto.metrics) &&
        Objects.equals(this.apc, ntripPersonalBaseSourceStateDto.apc) &&
        Objects.equals(this.arp, ntripPersonalBaseSourceStateDto.arp) &&
        Objects.equals(this.pos, ntripPersonalBaseSourceStateDto.pos) &&
        Objects.equals(this.avgPos, ntripPersonalBaseSourceStateDto.avgPos) &&
        Objects.equals(this.avgPosSamples, ntripPersonalBaseSourceStateDto.avgPosSamples) &&
        Objects.equals(this.avgPosMills, ntripPersonalBaseSourceStateDto.avgPosMills);
  }

  @Override
  public int hashCode() {
    // Same eight fields as equals, so equal states hash equally; a null field contributes 0.
    return Objects.hash(status, metrics, apc, arp, pos, avgPos, avgPosSamples, avgPosMills);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Each field on its own line indented four spaces; nested metrics or Coordinates text is
    // indented further by toIndentedString.
    sb.append("class NtripPersonalBaseSourceStateDto {\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    metrics: ").append(toIndentedString(metrics)).append("\n");
    sb.append("    apc: ").append(toIndentedString(apc)).append("\n");
    sb.append("    arp: ").append(toIndentedString(arp)).append("\n");
    sb.append("    pos: ").append(toIndentedString(pos)).append("\n");
    sb.append("    avgPos: ").append(toIndentedString(avgPos)).append("\n");
    sb.append("    avgPosSamples: ").append(toIndentedString(avgPosSamples)).append("\n");
    sb.append("    avgPosMills: ").append(toIndentedString(avgPosMills)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline, so a multi-line nested value keeps its inner lines
    // aligned beneath its label.
    return o.toString().replace("\n", "\n    ");
  }

}
