// Stand-in for the OneDrive SDK (not served): a page of items. The stand-in lists a folder in one page,
// so there is never a next page.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.generated.IBaseItemCollectionRequestBuilder;
import com.onedrive.sdk.http.IBaseCollectionPage;

import java.util.List;

public class ItemCollectionPage implements IBaseCollectionPage<Item, IBaseItemCollectionRequestBuilder> {
    public final List<Item> _items;

    public ItemCollectionPage(List<Item> items) {
        _items = items;
    }

    @Override
    public List<Item> getCurrentPage() {
        return _items;
    }

    @Override
    public IBaseItemCollectionRequestBuilder getNextPage() {
        return null;
    }
}
