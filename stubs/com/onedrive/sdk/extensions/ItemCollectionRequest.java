// Stand-in for the OneDrive SDK (not served): lists a folder's children (each with its own first page of
// children) or creates a child folder.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.generated.IBaseItemCollectionRequest;

public class ItemCollectionRequest implements IBaseItemCollectionRequest {
    public final OneDriveClient _client;
    public final String _parentId;

    public ItemCollectionRequest(OneDriveClient client, String parentId) {
        _client = client;
        _parentId = parentId;
    }

    @Override
    public ItemCollectionPage get() {
        return _client.listChildren(_parentId, true);
    }

    @Override
    public Item post(Item newItem) {
        return _client.createFolder(_parentId, newItem.name);
    }
}
