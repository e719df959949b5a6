// Stand-in for the OneDrive SDK (not served): entry to the signed-in drive: its root, an item by id, or
// the drive itself.
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {
    public final OneDriveClient _client;

    public DriveRequestBuilder(OneDriveClient client) {
        _client = client;
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(_client, OneDriveClient.ROOT_ID);
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(_client, id);
    }

    public DriveRequest buildRequest() {
        return new DriveRequest(_client);
    }
}
