// Stand-in for the OneDrive SDK (not served): one page of a collection and the request for the next one.
package com.onedrive.sdk.http;

import java.util.List;

public interface IBaseCollectionPage<T1, T2> {
    List<T1> getCurrentPage();

    T2 getNextPage();
}
