// Stand-in for the OneDrive SDK (not served): addresses one item: its children, its content or the item.
package com.onedrive.sdk.extensions;

public class ItemRequestBuilder {
    public final OneDriveClient _client;
    public final String _id;

    public ItemRequestBuilder(OneDriveClient client, String id) {
        _client = client;
        _id = id;
    }

    public ItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(_client, _id);
    }

    public ItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(_client, _id);
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(_client, _id);
    }
}
