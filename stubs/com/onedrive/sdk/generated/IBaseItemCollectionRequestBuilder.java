// Stand-in for the OneDrive SDK (not served): builds the request that lists a folder's children.
package com.onedrive.sdk.generated;

import com.onedrive.sdk.extensions.ItemCollectionRequest;

public interface IBaseItemCollectionRequestBuilder {
    ItemCollectionRequest buildRequest();
}
