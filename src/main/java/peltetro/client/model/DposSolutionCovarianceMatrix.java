/*
 * Holds six optional Double values that Gson binds to the JSON keys xx, yy, zz, xy, xz and yz
 * through the SERIALIZED_NAME constants. Each value has a chaining method that assigns it and
 * returns this, plus a getter and a setter, so an instance can be built in one expression or
 * changed field by field. equals, hashCode and toString all read the same six fields, so a field
 * added later must be added to all three to keep them in step.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionCovarianceMatrix {
  /**
   * The public constant lets other code use the JSON key without repeating the literal; the field
   * is a boxed Double, so a key absent from the JSON leaves it null rather than 0.0.
   */
  public static final String SERIALIZED_NAME_XX = "xx";
  @SerializedName(SERIALIZED_NAME_XX)
  private Double xx;

  public static final String SERIALIZED_NAME_YY = "yy";
  @SerializedName(SERIALIZED_NAME_YY)
  private Double yy;

  public static final String SERIALIZED_NAME_ZZ = "zz";
  @SerializedName(SERIALIZED_NAME_ZZ)
  private Double zz;

  public static final String SERIALIZED_NAME_XY = "xy";
  @SerializedName(SERIALIZED_NAME_XY)
  private Double xy;

  public static final String SERIALIZED_NAME_XZ = "xz";
  @SerializedName(SERIALIZED_NAME_XZ)
  private Double xz;

  public static final String SERIALIZED_NAME_YZ = "yz";
  @SerializedName(SERIALIZED_NAME_YZ)
  private Double yz;


  /**
   * Assigns and returns this, allowing chains such as new
   * DposSolutionCovarianceMatrix().xx(1.0).yy(2.0); the other five fields follow the same pattern.
   */
  public DposSolutionCovarianceMatrix xx(Double xx) {
    
    this.xx = xx;
    return this;
  }

  @Nullable

  public Double getXx() {
    return xx;
  }


  public void setXx(Double xx) {
    this.xx = xx;
  }


  public DposSolutionCovarianceMatrix yy(Double yy) {
    
    this.yy = yy;
    return this;
  }

  @Nullable

  public Double getYy() {
    return yy;
  }


  public void setYy(Double yy) {
    this.yy = yy;
  }


  public DposSolutionCovarianceMatrix zz(Double zz) {
    
    this.zz = zz;
    return this;
  }

  @Nullable

  public Double getZz() {
    return zz;
  }


  public void setZz(Double zz) {
    this.zz = zz;
  }


  public DposSolutionCovarianceMatrix xy(Double xy) {
    
    this.xy = xy;
    return this;
  }

  @Nullable

  public Double getXy() {
    return xy;
  }


  public void setXy(Double xy) {
    this.xy = xy;
  }


  public DposSolutionCovarianceMatrix xz(Double xz) {
    
    this.xz = xz;
    return this;
  }

  @Nullable

  public Double getXz() {
    return xz;
  }


  public void setXz(Double xz) {
    this.xz = xz;
  }


  public DposSolutionCovarianceMatrix yz(Double yz) {
    
    this.yz = yz;
    return this;
  }

  @Nullable

  public Double getYz() {
    return yz;
  }


  public void setYz(Double yz) {
    this.yz = yz;
  }



  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means a subclass instance is never equal to
    // a plain instance, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionCovarianceMatrix dposSolutionCovarianceMatrix = (DposSolutionCovarianceMatrix) o;
    // Double.equals compares bit patterns, so two NaN values count as equal while 0.0 and -0.0 do
    // not; null on both sides also counts as equal.
    return Objects.equals(this.xx, dposSolutionCovarianceMatrix.xx) &&
        Objects.equals(this.yy, dposSolutionCovarianceMatrix.yy) &&
        Objects.equals(this.zz, dposSolutionCovarianceMatrix.zz) &&
        Objects.equals(this.xy, dposSolutionCovarianceMatrix.xy) &&
        Objects.equals(this.xz, dposSolutionCovarianceMatrix.xz) &&
        Objects.equals(this.yz, dposSolutionCovarianceMatrix.yz);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal matrices always get equal hash codes.
    return Objects.hash(xx, yy, zz, xy, xz, yz);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionCovarianceMatrix {\n");
    
    sb.append("    xx: ").append(toIndentedString(xx)).append("\n");
    sb.append("    yy: ").append(toIndentedString(yy)).append("\n");
    sb.append("    zz: ").append(toIndentedString(zz)).append("\n");
    sb.append("    xy: ").append(toIndentedString(xy)).append("\n");
    sb.append("    xz: ").append(toIndentedString(xz)).append("\n");
    sb.append("    yz: ").append(toIndentedString(yz)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing NullPointerException on toString().
    if (o == null) {
      return "null";
    }
    // For example, a nested value printing "class A {\n    b: 1\n}" becomes "class A {\n        b:
    // 1\n    }", so it sits one level deeper inside the parent block.
    return o.toString().replace("\n", "\n    ");
  }

}
