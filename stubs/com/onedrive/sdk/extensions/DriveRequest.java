// Stand-in for the OneDrive SDK (not served): reads the signed-in drive's description.
package com.onedrive.sdk.extensions;

public class DriveRequest {
    public final OneDriveClient _client;

    public DriveRequest(OneDriveClient client) {
        _client = client;
    }

    public Drive get() {
        return _client.describeDrive();
    }
}
