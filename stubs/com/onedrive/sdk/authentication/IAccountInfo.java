// Stand-in for the OneDrive SDK (not served): the signed-in account's token, service root and expiry.
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
    AccountType getAccountType();
    String getAccessToken();
    String getServiceRoot();
    boolean isExpired();
    void refresh();
}
