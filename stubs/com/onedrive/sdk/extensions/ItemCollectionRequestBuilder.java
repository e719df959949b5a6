// Stand-in for the OneDrive SDK (not served): addresses a folder's children, or one child by name.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.generated.IBaseItemCollectionRequestBuilder;

public class ItemCollectionRequestBuilder implements IBaseItemCollectionRequestBuilder {
    public final OneDriveClient _client;
    public final String _parentId;

    public ItemCollectionRequestBuilder(OneDriveClient client, String parentId) {
        _client = client;
        _parentId = parentId;
    }

    @Override
    public ItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(_client, _parentId);
    }

    public ItemRequestBuilder byId(String name) {
        return new ItemRequestBuilder(_client, OneDriveClient.childId(_parentId, name));
    }
}
