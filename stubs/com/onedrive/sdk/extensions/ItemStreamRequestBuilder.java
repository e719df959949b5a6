// Stand-in for the OneDrive SDK (not served): addresses an item's content.
package com.onedrive.sdk.extensions;

public class ItemStreamRequestBuilder {
    public final OneDriveClient _client;
    public final String _id;

    public ItemStreamRequestBuilder(OneDriveClient client, String id) {
        _client = client;
        _id = id;
    }

    public ItemStreamRequest buildRequest() {
        return new ItemStreamRequest(_client, _id);
    }
}
