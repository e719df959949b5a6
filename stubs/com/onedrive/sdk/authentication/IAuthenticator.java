// Stand-in for the OneDrive SDK (not served): gives the account a client was signed in with.
package com.onedrive.sdk.authentication;

public interface IAuthenticator {
    IAccountInfo getAccountInfo();
}
