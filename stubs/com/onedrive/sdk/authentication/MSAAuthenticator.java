// Stand-in for the OneDrive SDK (not served): Microsoft account sign-in. No Microsoft sign-in service is
// reachable from this machine, so it holds no session (getAccountInfo answers null: not signed in).
package com.onedrive.sdk.authentication;

public abstract class MSAAuthenticator implements IAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public IAccountInfo getAccountInfo() {
        return null;
    }
}
