/*
 * Carries an optional error code, a message text and a Double under the JSON key
 * corsDataAvailability, each bound by Gson through its SERIALIZED_NAME constant. Values are set
 * through chaining methods that return this or through plain setters, and equals, hashCode and
 * toString all cover the same three fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionErrorInfo {
  public static final String SERIALIZED_NAME_CODE = "code";
  @SerializedName(SERIALIZED_NAME_CODE)
  private DposSolutionErrorCode code;

  public static final String SERIALIZED_NAME_MESSAGE = "message";
  @SerializedName(SERIALIZED_NAME_MESSAGE)
  private String message;

  /**
   * A boxed Double, so a missing key yields null, which stays distinct from an explicit 0.0.
   */
  public static final String SERIALIZED_NAME_CORS_DATA_AVAILABILITY = "corsDataAvailability";
  @SerializedName(SERIALIZED_NAME_CORS_DATA_AVAILABILITY)
  private Double corsDataAvailability;


  /**
   * Returns this so calls can chain, e.g. new DposSolutionErrorInfo().code(c).message(m); setCode
   * makes the same assignment without returning anything.
   */
  public DposSolutionErrorInfo code(DposSolutionErrorCode code) {
    
    this.code = code;
    return this;
  }

  @Nullable

  public DposSolutionErrorCode getCode() {
    return code;
  }


  public void setCode(DposSolutionErrorCode code) {
    this.code = code;
  }


  public DposSolutionErrorInfo message(String message) {
    
    this.message = message;
    return this;
  }

  @Nullable

  public String getMessage() {
    return message;
  }


  public void setMessage(String message) {
    this.message = message;
  }


  public DposSolutionErrorInfo corsDataAvailability(Double corsDataAvailability) {
    
    this.corsDataAvailability = corsDataAvailability;
    return this;
  }

  @Nullable

  public Double getCorsDataAvailability() {
    return corsDataAvailability;
  }


  public void setCorsDataAvailability(Double corsDataAvailability) {
    this.corsDataAvailability = corsDataAvailability;
  }



  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() keeps equals symmetric: a subclass instance is never equal to a plain
    // DposSolutionErrorInfo.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionErrorInfo dposSolutionErrorInfo = (DposSolutionErrorInfo) o;
    // code is compared through its own equals, message by string content, and the Double by bit
    // pattern, so NaN matches NaN.
    return Objects.equals(this.code, dposSolutionErrorInfo.code) &&
        Objects.equals(this.message, dposSolutionErrorInfo.message) &&
        Objects.equals(this.corsDataAvailability, dposSolutionErrorInfo.corsDataAvailability);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, message, corsDataAvailability);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionErrorInfo {\n");
    
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("    corsDataAvailability: ").append(toIndentedString(corsDataAvailability)).append("\n");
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
    // A message containing line breaks gets four spaces after each break, so its later lines stay
    // inside the block toString prints.
    return o.toString().replace("\n", "\n    ");
  }

}
