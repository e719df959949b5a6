// Stand-in for the OneDrive SDK (not served): the authenticators a client is built with.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IClientConfig {
    IAuthenticator getAuthenticator();
}
