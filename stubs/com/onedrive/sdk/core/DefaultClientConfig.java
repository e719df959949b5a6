// Stand-in for the OneDrive SDK (not served): a config holding the Microsoft account and Azure AD
// authenticators the app gives (neither can sign in here; see OneDriveClient.Builder).
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;

public class DefaultClientConfig implements IClientConfig {
    public final MSAAuthenticator _msa;
    public final ADALAuthenticator _adal;

    public DefaultClientConfig(MSAAuthenticator msa, ADALAuthenticator adal) {
        _msa = msa;
        _adal = adal;
    }

    public static IClientConfig createWithAuthenticators(MSAAuthenticator msa, ADALAuthenticator adal) {
        return new DefaultClientConfig(msa, adal);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return _msa;
    }
}
