// Stand-in for the OneDrive SDK (not served): Azure AD (business account) sign-in. No Azure AD service is
// reachable from this machine, so it holds no session (getAccountInfo answers null: not signed in).
package com.onedrive.sdk.authentication;

public abstract class ADALAuthenticator implements IAuthenticator {
    public abstract String getClientId();

    public abstract String getRedirectUrl();

    @Override
    public IAccountInfo getAccountInfo() {
        return null;
    }
}
