// Stand-in for the OneDrive SDK (not served): lists a folder's children or adds a child to it.
package com.onedrive.sdk.generated;

import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionPage;

public interface IBaseItemCollectionRequest {
    ItemCollectionPage get();

    Item post(Item newItem);
}
