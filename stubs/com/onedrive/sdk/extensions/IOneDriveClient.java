// Stand-in for the OneDrive SDK (not served): a signed-in OneDrive client.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {
    IAuthenticator getAuthenticator();

    DriveRequestBuilder getDrive();
}
