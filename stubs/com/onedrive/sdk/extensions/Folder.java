// Stand-in for the OneDrive SDK (not served): the folder facet of an item.
package com.onedrive.sdk.extensions;

public class Folder {
    public Integer childCount;
}
