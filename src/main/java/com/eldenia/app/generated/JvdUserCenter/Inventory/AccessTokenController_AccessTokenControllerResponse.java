/*
 * Wraps a reply as a success flag, an array of AccessTokenResponseDto results and an ErrorInfo.
 * Nothing here ties the three together, so a caller must check success, result and error
 * separately, and any of them may be null.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

import com.eldenia.app.generated.jvd.soa.common.ErrorInfo;

public class AccessTokenController_AccessTokenControllerResponse {
    private Boolean success;
    private AccessTokenResponseDto[] result;
    private ErrorInfo error;
    public Boolean getSuccess() { return success; }
    public void setSuccess(Boolean value) { this.success = value; }
    public AccessTokenResponseDto[] getResult() { return result; }
    public void setResult(AccessTokenResponseDto[] value) { this.result = value; }
    public ErrorInfo getError() { return error; }
    public void setError(ErrorInfo value) { this.error = value; }
}
