// Stand-in for the OneDrive SDK (not served): downloads or uploads an item's content. put runs at once
// and then reports to the callback.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;

import java.io.InputStream;

public class ItemStreamRequest {
    public final OneDriveClient _client;
    public final String _id;

    public ItemStreamRequest(OneDriveClient client, String id) {
        _client = client;
        _id = id;
    }

    public InputStream get() {
        return _client.openContent(_id);
    }

    public void put(byte[] content, IProgressCallback<Item> callback) {
        Item item;
        try {
            item = _client.writeContent(_id, content);
        } catch (ClientException e) {
            if (callback != null)
                callback.failure(e);
            return;
        }
        if (callback != null) {
            callback.progress(content.length, content.length);
            callback.success(item);
        }
    }
}
