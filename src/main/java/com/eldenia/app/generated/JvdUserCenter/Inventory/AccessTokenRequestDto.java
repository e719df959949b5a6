/*
 * Carries serviceName, userId and accessToken strings, the same three fields as
 * AccessTokenResponseDto. The two classes share no type, so one cannot be passed where the other
 * is expected.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

public class AccessTokenRequestDto {
    private String serviceName;
    private String userId;
    private String accessToken;
    public String getUserId() { return userId; }
    public void setUserId(String value) { this.userId = value; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String value) { this.serviceName = value; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String value) { this.accessToken = value; }
}
