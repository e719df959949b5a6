/*
 * Error payload used by the envelope's error and validation fields, with the same Gson key
 * mapping.
 */
package peltetro.client.abp;

import com.google.gson.annotations.SerializedName;

public class ErrorInfo {
  public static final String SERIALIZED_NAME_CODE = "code";
  @SerializedName(SERIALIZED_NAME_CODE)
  public int Code;

  public static final String SERIALIZED_NAME_MESSAGE = "message";
  @SerializedName(SERIALIZED_NAME_MESSAGE)
  public String Message;

  public static final String SERIALIZED_NAME_DETAILS = "details";
  @SerializedName(SERIALIZED_NAME_DETAILS)
  public String Details;

  public static final String SERIALIZED_NAME_VALIDATION_ERRORS = "validationErrors";
  @SerializedName(SERIALIZED_NAME_VALIDATION_ERRORS)
  public ValidationErrorInfo[] ValidationErrors;

  public ErrorInfo() {}

  public ErrorInfo(String message) {
    this.Message = message;
  }

  public ErrorInfo(int code) {
    this.Code = code;
  }

  /**
   * Chains to the message constructor and then sets Code, so ErrorInfo(404, "x") gives Code 404,
   * Message "x" and Details null.
   */
  public ErrorInfo(int code, String message) {
    this(message);
    this.Code = code;
  }

  public ErrorInfo(String message, String details) {
    this(message);
    this.Details = details;
  }

  /**
   * Builds through the message-and-details constructor first; any field not passed keeps its
   * default, 0 for Code and null for text and ValidationErrors.
   */
  public ErrorInfo(int code, String message, String details) {
    this(message, details);
    this.Code = code;
  }
}
