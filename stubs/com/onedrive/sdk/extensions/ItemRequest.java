// Stand-in for the OneDrive SDK (not served): reads or deletes one item.
package com.onedrive.sdk.extensions;

public class ItemRequest {
    public final OneDriveClient _client;
    public final String _id;

    public ItemRequest(OneDriveClient client, String id) {
        _client = client;
        _id = id;
    }

    public Item get() {
        return _client.itemOf(_client.resolve(_id), true);
    }

    public void delete() {
        _client.delete(_id);
    }
}
