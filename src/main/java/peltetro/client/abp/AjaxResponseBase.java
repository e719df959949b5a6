/*
 * Holds the response envelope that Gson reads and writes; each SerializedName constant maps a
 * lower-camel JSON key onto a capitalized field. With the implicit no-argument constructor, absent
 * keys keep the initial values: Success and UnAuthorizedRequest false, __abp true, and the rest
 * null.
 */
package peltetro.client.abp;

import com.google.gson.annotations.SerializedName;

public class AjaxResponseBase {
  public static final String SERIALIZED_NAME_TARGETURL = "targetUrl";
  @SerializedName(SERIALIZED_NAME_TARGETURL)
  public String TargetUrl;

  public static final String SERIALIZED_NAME_SUCCESS = "success";
  @SerializedName(SERIALIZED_NAME_SUCCESS)
  public boolean Success = false;

  public static final String SERIALIZED_NAME_ERROR = "error";
  @SerializedName(SERIALIZED_NAME_ERROR)
  public ErrorInfo Error;

  public static final String SERIALIZED_NAME_UNAUthorizedREQUEST = "unAuthorizedRequest";
  @SerializedName(SERIALIZED_NAME_UNAUthorizedREQUEST)
  public boolean UnAuthorizedRequest = false;

  public static final String SERIALIZED_NAME_ABP = "__abp";
  @SerializedName(SERIALIZED_NAME_ABP)
  public boolean __abp = true;

  public static final String SERIALIZED_NAME_VALIDATION = "validation";
  @SerializedName(SERIALIZED_NAME_VALIDATION)
  public ErrorInfo Validation;
}
