/*
 * Collects the processing settings for a job: a DposProcessingMode value, two Boolean switches
 * tiltCompensation and upSampling, and two free-text fields corsAllow and corsDisallow, each
 * written by Gson under the key in its SERIALIZED_NAME constant. Every field starts unset and
 * stays null until a fluent method or setter assigns it. No method here checks or relates the
 * values, so any combination is accepted, including corsAllow and corsDisallow both set. equals,
 * hashCode and toString each cover all five fields, so adding a sixth means updating all three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DposProcessingOptionsDto {
  public static final String SERIALIZED_NAME_MODE = "mode";
  @SerializedName(SERIALIZED_NAME_MODE)
  private DposProcessingMode mode;

  public static final String SERIALIZED_NAME_TILT_COMPENSATION = "tiltCompensation";
  @SerializedName(SERIALIZED_NAME_TILT_COMPENSATION)
  private Boolean tiltCompensation;

  public static final String SERIALIZED_NAME_UP_SAMPLING = "upSampling";
  @SerializedName(SERIALIZED_NAME_UP_SAMPLING)
  private Boolean upSampling;

  public static final String SERIALIZED_NAME_CORS_ALLOW = "corsAllow";
  @SerializedName(SERIALIZED_NAME_CORS_ALLOW)
  private String corsAllow;

  public static final String SERIALIZED_NAME_CORS_DISALLOW = "corsDisallow";
  @SerializedName(SERIALIZED_NAME_CORS_DISALLOW)
  private String corsDisallow;


  /**
   * Sets the mode and returns this; null is accepted and leaves the mode unset.
   */
  public DposProcessingOptionsDto mode(DposProcessingMode mode) {
    this.mode = mode;
    return this;
  }

   /**
   * Get mode
   * @return mode
  **/
  @javax.annotation.Nullable
  public DposProcessingMode getMode() {
    return mode;
  }

  public void setMode(DposProcessingMode mode) {
    this.mode = mode;
  }


  /**
   * The Boolean wrapper keeps unset distinct from false; the getter returns null for an unset
   * switch, so unboxing it directly throws NullPointerException.
   */
  public DposProcessingOptionsDto tiltCompensation(Boolean tiltCompensation) {
    this.tiltCompensation = tiltCompensation;
    return this;
  }

   /**
   * Get tiltCompensation
   * @return tiltCompensation
  **/
  @javax.annotation.Nullable
  public Boolean getTiltCompensation() {
    return tiltCompensation;
  }

  public void setTiltCompensation(Boolean tiltCompensation) {
    this.tiltCompensation = tiltCompensation;
  }


  public DposProcessingOptionsDto upSampling(Boolean upSampling) {
    this.upSampling = upSampling;
    return this;
  }

   /**
   * Get upSampling
   * @return upSampling
  **/
  @javax.annotation.Nullable
  public Boolean getUpSampling() {
    return upSampling;
  }

  public void setUpSampling(Boolean upSampling) {
    this.upSampling = upSampling;
  }


  /**
   * Stored as given, with no trimming or parsing, so to equals an empty string and null are
   * different values.
   */
  public DposProcessingOptionsDto corsAllow(String corsAllow) {
    this.corsAllow = corsAllow;
    return this;
  }

   /**
   * Get corsAllow
   * @return corsAllow
  **/
  @javax.annotation.Nullable
  public String getCorsAllow() {
    return corsAllow;
  }

  public void setCorsAllow(String corsAllow) {
    this.corsAllow = corsAllow;
  }


  public DposProcessingOptionsDto corsDisallow(String corsDisallow) {
    this.corsDisallow = corsDisallow;
    return this;
  }

   /**
   * Get corsDisallow
   * @return corsDisallow
  **/
  @javax.annotation.Nullable
  public String getCorsDisallow() {
    return corsDisallow;
  }

  public void setCorsDisallow(String corsDisallow) {
    this.corsDisallow = corsDisallow;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposProcessingOptionsDto dposProcessingOptionsDto = (DposProcessingOptionsDto) o;
    // All five fields must match and strings are compared case-sensitively, so corsAllow values
    // "A" and "a" make two options unequal.
    return Objects.equals(this.mode, dposProcessingOptionsDto.mode) &&
        Objects.equals(this.tiltCompensation, dposProcessingOptionsDto.tiltCompensation) &&
        Objects.equals(this.upSampling, dposProcessingOptionsDto.upSampling) &&
        Objects.equals(this.corsAllow, dposProcessingOptionsDto.corsAllow) &&
        Objects.equals(this.corsDisallow, dposProcessingOptionsDto.corsDisallow);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals checks, so equal options always share a hash code.
    return Objects.hash(mode, tiltCompensation, upSampling, corsAllow, corsDisallow);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposProcessingOptionsDto {\n");
    sb.append("    mode: ").append(toIndentedString(mode)).append("\n");
    sb.append("    tiltCompensation: ").append(toIndentedString(tiltCompensation)).append("\n");
    sb.append("    upSampling: ").append(toIndentedString(upSampling)).append("\n");
    sb.append("    corsAllow: ").append(toIndentedString(corsAllow)).append("\n");
    sb.append("    corsDisallow: ").append(toIndentedString(corsDisallow)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Flags and single-line strings pass through unchanged; a corsAllow value containing a line
    // break would have each later line indented by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
