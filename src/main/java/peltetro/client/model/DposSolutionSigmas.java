/*
 * Holds six nullable Double components under the JSON keys x, y, z, n, e and u, mapped to and from
 * JSON by Gson. Each component is set and read independently; nothing here derives one triple from
 * the other or bounds the values, so whatever the JSON carries is kept as is. equals, hashCode and
 * toString each use all six fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionSigmas {
  public static final String SERIALIZED_NAME_X = "x";

  /**
   * Double rather than double, so a missing key reads as null instead of 0.0.
   */
  @SerializedName(SERIALIZED_NAME_X)
  private Double x;

  public static final String SERIALIZED_NAME_Y = "y";

  @SerializedName(SERIALIZED_NAME_Y)
  private Double y;

  public static final String SERIALIZED_NAME_Z = "z";

  @SerializedName(SERIALIZED_NAME_Z)
  private Double z;

  public static final String SERIALIZED_NAME_N = "n";

  @SerializedName(SERIALIZED_NAME_N)
  private Double n;

  public static final String SERIALIZED_NAME_E = "e";

  @SerializedName(SERIALIZED_NAME_E)
  private Double e;

  public static final String SERIALIZED_NAME_U = "u";

  @SerializedName(SERIALIZED_NAME_U)
  private Double u;

  /**
   * Fluent setter sharing its name with the field; this.x on the left is the field and the bare x
   * is the parameter, and the object is returned for chaining.
   */
  public DposSolutionSigmas x(Double x) {

    this.x = x;
    return this;
  }

  /**
   * Get x
   *
   * @return x
   **/
  @Nullable
  public Double getX() {
    return x;
  }

  public void setX(Double x) {
    this.x = x;
  }

  public DposSolutionSigmas y(Double y) {

    this.y = y;
    return this;
  }

  /**
   * Get y
   *
   * @return y
   **/
  @Nullable
  public Double getY() {
    return y;
  }

  public void setY(Double y) {
    this.y = y;
  }

  public DposSolutionSigmas z(Double z) {

    this.z = z;
    return this;
  }

  /**
   * Get z
   *
   * @return z
   **/
  @Nullable
  public Double getZ() {
    return z;
  }

  public void setZ(Double z) {
    this.z = z;
  }

  public DposSolutionSigmas n(Double n) {

    this.n = n;
    return this;
  }

  /**
   * Get n
   *
   * @return n
   **/
  @Nullable
  public Double getN() {
    return n;
  }

  public void setN(Double n) {
    this.n = n;
  }

  public DposSolutionSigmas e(Double e) {

    this.e = e;
    return this;
  }

  /**
   * Get e
   *
   * @return e
   **/
  @Nullable
  public Double getE() {
    return e;
  }

  public void setE(Double e) {
    this.e = e;
  }

  public DposSolutionSigmas u(Double u) {

    this.u = u;
    return this;
  }

  /**
   * Get u
   *
   * @return u
   **/
  @Nullable
  public Double getU() {
    return u;
  }

  public void setU(Double u) {
    this.u = u;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionSigmas dposSolutionSigmas = (DposSolutionSigmas)o;
    // Double.equals compares bit patterns: NaN matches NaN, while 0.0 and -0.0 do not match,
    // unlike the == operator on primitive doubles.
    return Objects.equals(x, dposSolutionSigmas.x) &&
        Objects.equals(y, dposSolutionSigmas.y) &&
        Objects.equals(z, dposSolutionSigmas.z) &&
        Objects.equals(n, dposSolutionSigmas.n) &&
        Objects.equals(e, dposSolutionSigmas.e) &&
        Objects.equals(u, dposSolutionSigmas.u);
  }

  @Override
  public int hashCode() { return Objects.hash(x, y, z, n, e, u); }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionSigmas {\n");

    // Doubles print through Double.toString, so a small value such as 0.0001 appears as 1.0E-4.
    sb.append("    x: ").append(toIndentedString(x)).append("\n");
    sb.append("    y: ").append(toIndentedString(y)).append("\n");
    sb.append("    z: ").append(toIndentedString(z)).append("\n");
    sb.append("    n: ").append(toIndentedString(n)).append("\n");
    sb.append("    e: ").append(toIndentedString(e)).append("\n");
    sb.append("    u: ").append(toIndentedString(u)).append("\n");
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
