/*
 * Describes one validation failure: its message, the member names it concerns and a validator
 * type, mapped for Gson like the other error types.
 */
package peltetro.client.abp;

import com.google.gson.annotations.SerializedName;

public class ValidationErrorInfo {
  public static final String SERIALIZED_NAME_MESSAGE = "message";
  @SerializedName(SERIALIZED_NAME_MESSAGE)
  public String Message;

  public static final String SERIALIZED_NAME_MEMBERS = "members";
  @SerializedName(SERIALIZED_NAME_MEMBERS)
  public String[] Members;

  public static final String SERIALIZED_NAME_VALIDATORTYPE = "validatorType";
  @SerializedName(SERIALIZED_NAME_VALIDATORTYPE)
  public String ValidatorType;

  public ValidationErrorInfo() {}

  public ValidationErrorInfo(String message) {
    Message = message;
  }

  public ValidationErrorInfo(String message, String[] members) {
    this(message);
    Members = members;
  }

  /**
   * Wraps the member in a one-element array, so ValidationErrorInfo("m", "x") has Members {"x"},
   * and a null member gives {null} rather than a null array.
   */
  public ValidationErrorInfo(String message, String member) {
    this(message, new String[] {member});
  }
}
