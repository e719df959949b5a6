/*
 * Holds six nullable Integer values under the keys gps, glonass, galileo, beidou, irnss and qzss,
 * mapped to and from JSON by Gson through the key constants. Each value is set independently by a
 * fluent method or setter and read back by a getter. The class does no arithmetic on them, so no
 * total is kept and a missing key simply leaves that field null. equals, hashCode and toString
 * cover all six fields in the same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionSatellites {
  public static final String SERIALIZED_NAME_GPS = "gps";

  /**
   * Integer rather than int, so an absent or null JSON value stays distinguishable from 0;
   * unboxing a null getter result into an int throws NullPointerException.
   */
  @SerializedName(SERIALIZED_NAME_GPS)
  private Integer gps;

  public static final String SERIALIZED_NAME_GLONASS = "glonass";

  @SerializedName(SERIALIZED_NAME_GLONASS)
  private Integer glonass;

  public static final String SERIALIZED_NAME_GALILEO = "galileo";

  @SerializedName(SERIALIZED_NAME_GALILEO)
  private Integer galileo;

  public static final String SERIALIZED_NAME_BEIDOU = "beidou";

  @SerializedName(SERIALIZED_NAME_BEIDOU)
  private Integer beidou;

  public static final String SERIALIZED_NAME_IRNSS = "irnss";

  @SerializedName(SERIALIZED_NAME_IRNSS)
  private Integer irnss;

  public static final String SERIALIZED_NAME_QZSS = "qzss";

  @SerializedName(SERIALIZED_NAME_QZSS)
  private Integer qzss;

  /**
   * Returns this, so a value can be built in one expression such as new
   * DposSolutionSatellites().gps(8).galileo(5), leaving the other four fields null.
   */
  public DposSolutionSatellites gps(Integer gps) {

    this.gps = gps;
    return this;
  }

  /**
   * Get gps
   *
   * @return gps
   **/
  @Nullable
  public Integer getGps() {
    return gps;
  }

  public void setGps(Integer gps) {
    this.gps = gps;
  }

  public DposSolutionSatellites glonass(Integer glonass) {

    this.glonass = glonass;
    return this;
  }

  /**
   * Get glonass
   *
   * @return glonass
   **/
  @Nullable
  public Integer getGlonass() {
    return glonass;
  }

  public void setGlonass(Integer glonass) {
    this.glonass = glonass;
  }

  public DposSolutionSatellites galileo(Integer galileo) {

    this.galileo = galileo;
    return this;
  }

  /**
   * Get galileo
   *
   * @return galileo
   **/
  @Nullable
  public Integer getGalileo() {
    return galileo;
  }

  public void setGalileo(Integer galileo) {
    this.galileo = galileo;
  }

  public DposSolutionSatellites beidou(Integer beidou) {

    this.beidou = beidou;
    return this;
  }

  /**
   * Get beidou
   *
   * @return beidou
   **/
  @Nullable
  public Integer getBeidou() {
    return beidou;
  }

  public void setBeidou(Integer beidou) {
    this.beidou = beidou;
  }

  public DposSolutionSatellites irnss(Integer irnss) {

    this.irnss = irnss;
    return this;
  }

  /**
   * Get irnss
   *
   * @return irnss
   **/
  @Nullable
  public Integer getIrnss() {
    return irnss;
  }

  public void setIrnss(Integer irnss) {
    this.irnss = irnss;
  }

  public DposSolutionSatellites qzss(Integer qzss) {

    this.qzss = qzss;
    return this;
  }

  /**
   * Get qzss
   *
   * @return qzss
   **/
  @Nullable
  public Integer getQzss() {
    return qzss;
  }

  public void setQzss(Integer qzss) {
    this.qzss = qzss;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionSatellites dposSolutionSatellites =
        (DposSolutionSatellites)o;
    // Boxed Integers are compared with equals rather than ==, so gps 200 against gps 200 matches
    // even though values outside the small-integer cache are separate objects.
    return Objects.equals(gps, dposSolutionSatellites.gps) &&
        Objects.equals(glonass, dposSolutionSatellites.glonass) &&
        Objects.equals(galileo, dposSolutionSatellites.galileo) &&
        Objects.equals(beidou, dposSolutionSatellites.beidou) &&
        Objects.equals(irnss, dposSolutionSatellites.irnss) &&
        Objects.equals(qzss, dposSolutionSatellites.qzss);
  }

  @Override
  public int hashCode() {
    // Matches equals field for field; two objects whose fields are all null hash equal to each
    // other.
    return Objects.hash(gps, glonass, galileo, beidou, irnss, qzss);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionSatellites {\n");

    // Each line reads name: value with four leading spaces, such as "    gps: 8", and a null value
    // prints as the word null.
    sb.append("    gps: ").append(toIndentedString(gps)).append("\n");
    sb.append("    glonass: ").append(toIndentedString(glonass))
        .append("\n");
    sb.append("    galileo: ").append(toIndentedString(galileo))
        .append("\n");
    sb.append("    beidou: ").append(toIndentedString(beidou))
        .append("\n");
    sb.append("    irnss: ").append(toIndentedString(irnss))
        .append("\n");
    sb.append("    qzss: ").append(toIndentedString(qzss))
        .append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4
   * spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
