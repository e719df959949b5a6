/*
 * Holds ten nullable Double values, each stored under the JSON key named by its SERIALIZED_NAME
 * constant, which Gson reads into and writes from these fields. Each value has a fluent method
 * that assigns and returns the same instance, plus a void setter and a getter. No method computes
 * with the numbers or checks them against each other. equals and hashCode compare the boxed Double
 * objects, so their results follow Double.equals rather than the == operator on primitives.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ObservationsReferenceCoordinate {
  /**
   * The annotation below reads this constant, so changing its text renames the JSON key for both
   * parsing and output.
   */
  public static final String SERIALIZED_NAME_CXX = "cxx";
  @SerializedName(SERIALIZED_NAME_CXX)
  private Double cxx;

  public static final String SERIALIZED_NAME_CXY = "cxy";
  @SerializedName(SERIALIZED_NAME_CXY)
  private Double cxy;

  public static final String SERIALIZED_NAME_CXZ = "cxz";
  @SerializedName(SERIALIZED_NAME_CXZ)
  private Double cxz;

  public static final String SERIALIZED_NAME_CYY = "cyy";
  @SerializedName(SERIALIZED_NAME_CYY)
  private Double cyy;

  public static final String SERIALIZED_NAME_CYZ = "cyz";
  @SerializedName(SERIALIZED_NAME_CYZ)
  private Double cyz;

  public static final String SERIALIZED_NAME_CZZ = "czz";
  @SerializedName(SERIALIZED_NAME_CZZ)
  private Double czz;

  public static final String SERIALIZED_NAME_EPOCH = "epoch";
  @SerializedName(SERIALIZED_NAME_EPOCH)
  private Double epoch;

  public static final String SERIALIZED_NAME_X = "x";
  @SerializedName(SERIALIZED_NAME_X)
  private Double x;

  public static final String SERIALIZED_NAME_Y = "y";
  @SerializedName(SERIALIZED_NAME_Y)
  private Double y;

  public static final String SERIALIZED_NAME_Z = "z";
  @SerializedName(SERIALIZED_NAME_Z)
  private Double z;


  public ObservationsReferenceCoordinate cxx(Double cxx) {
    
    this.cxx = cxx;
    // Returning this lets calls chain, for example new
    // ObservationsReferenceCoordinate().cxx(1.0).cxy(0.5), with every call modifying the same
    // object.
    return this;
  }

   /**
   * Get cxx
   * @return cxx
  **/
  @javax.annotation.Nullable
  public Double getCxx() {
    return cxx;
  }

  public void setCxx(Double cxx) {
    // Assigns in place with no range or NaN check, so any Double, including null, NaN or infinity,
    // is stored as given.
    this.cxx = cxx;
  }


  public ObservationsReferenceCoordinate cxy(Double cxy) {
    
    this.cxy = cxy;
    return this;
  }

   /**
   * Get cxy
   * @return cxy
  **/
  @javax.annotation.Nullable
  public Double getCxy() {
    return cxy;
  }

  public void setCxy(Double cxy) {
    this.cxy = cxy;
  }


  public ObservationsReferenceCoordinate cxz(Double cxz) {
    
    this.cxz = cxz;
    return this;
  }

   /**
   * Get cxz
   * @return cxz
  **/
  @javax.annotation.Nullable
  public Double getCxz() {
    return cxz;
  }

  public void setCxz(Double cxz) {
    this.cxz = cxz;
  }


  public ObservationsReferenceCoordinate cyy(Double cyy) {
    
    this.cyy = cyy;
    return this;
  }

   /**
   * Get cyy
   * @return cyy
  **/
  @javax.annotation.Nullable
  public Double getCyy() {
    return cyy;
  }

  public void setCyy(Double cyy) {
    this.cyy = cyy;
  }


  public ObservationsReferenceCoordinate cyz(Double cyz) {
    
    this.cyz = cyz;
    return this;
  }

   /**
   * Get cyz
   * @return cyz
  **/
  @javax.annotation.Nullable
  public Double getCyz() {
    return cyz;
  }

  public void setCyz(Double cyz) {
    this.cyz = cyz;
  }


  public ObservationsReferenceCoordinate czz(Double czz) {
    
    this.czz = czz;
    return this;
  }

   /**
   * Get czz
   * @return czz
  **/
  @javax.annotation.Nullable
  public Double getCzz() {
    return czz;
  }

  public void setCzz(Double czz) {
    this.czz = czz;
  }


  public ObservationsReferenceCoordinate epoch(Double epoch) {
    
    this.epoch = epoch;
    return this;
  }

   /**
   * Get epoch
   * @return epoch
  **/
  @javax.annotation.Nullable
  public Double getEpoch() {
    return epoch;
  }

  public void setEpoch(Double epoch) {
    this.epoch = epoch;
  }


  public ObservationsReferenceCoordinate x(Double x) {
    
    this.x = x;
    return this;
  }

   /**
   * Get x
   * @return x
  **/
  @javax.annotation.Nullable
  public Double getX() {
    return x;
  }

  public void setX(Double x) {
    this.x = x;
  }


  public ObservationsReferenceCoordinate y(Double y) {
    
    this.y = y;
    return this;
  }

   /**
   * Get y
   * @return y
  **/
  @javax.annotation.Nullable
  public Double getY() {
    return y;
  }

  public void setY(Double y) {
    this.y = y;
  }


  public ObservationsReferenceCoordinate z(Double z) {
    
    this.z = z;
    return this;
  }

   /**
   * Get z
   * @return z
  **/
  @javax.annotation.Nullable
  public Double getZ() {
    return z;
  }

  public void setZ(Double z) {
    this.z = z;
  }


  @Override
  public boolean equals(Object o) {
    // Same-reference check returns true at once, without any of the ten comparisons below.
    if (this == o) {
      return true;
    }
    // Using getClass() means a subclass instance never equals a base instance; a null argument
    // yields false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ObservationsReferenceCoordinate observationsReferenceCoordinate = (ObservationsReferenceCoordinate) o;
    // Double.equals compares bit patterns, so NaN equals NaN here, while 0.0 and -0.0 are unequal.
    // Two objects that differ only in the sign of one zero therefore compare unequal, although ==
    // on the primitive values would call them equal.
    return Objects.equals(this.cxx, observationsReferenceCoordinate.cxx) &&
        Objects.equals(this.cxy, observationsReferenceCoordinate.cxy) &&
        Objects.equals(this.cxz, observationsReferenceCoordinate.cxz) &&
        Objects.equals(this.cyy, observationsReferenceCoordinate.cyy) &&
        Objects.equals(this.cyz, observationsReferenceCoordinate.cyz) &&
        Objects.equals(this.czz, observationsReferenceCoordinate.czz) &&
        Objects.equals(this.epoch, observationsReferenceCoordinate.epoch) &&
        Objects.equals(this.x, observationsReferenceCoordinate.x) &&
        Objects.equals(this.y, observationsReferenceCoordinate.y) &&
        Objects.equals(this.z, observationsReferenceCoordinate.z);
  }

  @Override
  public int hashCode() {
    // Double.hashCode is also bit-based, so it agrees with equals: 0.0 and -0.0 usually hash
    // differently, and NaN always hashes the same way.
    return Objects.hash(cxx, cxy, cxz, cyy, cyz, czz, epoch, x, y, z);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ObservationsReferenceCoordinate {\n");
    // Values print through Double.toString, so 0.0001 appears as 1.0E-4 and 12345678.0 as
    // 1.2345678E7.
    sb.append("    cxx: ").append(toIndentedString(cxx)).append("\n");
    sb.append("    cxy: ").append(toIndentedString(cxy)).append("\n");
    sb.append("    cxz: ").append(toIndentedString(cxz)).append("\n");
    sb.append("    cyy: ").append(toIndentedString(cyy)).append("\n");
    sb.append("    cyz: ").append(toIndentedString(cyz)).append("\n");
    sb.append("    czz: ").append(toIndentedString(czz)).append("\n");
    sb.append("    epoch: ").append(toIndentedString(epoch)).append("\n");
    sb.append("    x: ").append(toIndentedString(x)).append("\n");
    sb.append("    y: ").append(toIndentedString(y)).append("\n");
    sb.append("    z: ").append(toIndentedString(z)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // An unset field prints as null instead of making toString() throw.
    if (o == null) {
      return "null";
    }
    // Single-line Double text passes through unchanged; the replace only matters for values whose
    // text contains line breaks.
    return o.toString().replace("\n", "\n    ");
  }

}
