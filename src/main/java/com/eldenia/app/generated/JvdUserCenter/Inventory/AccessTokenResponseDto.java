/*
 * Holds one result entry made of serviceName, userId and accessToken strings.
 * AccessTokenController_AccessTokenControllerResponse carries these entries in its result array.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

public class AccessTokenResponseDto {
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
