// Stand-in for the OneDrive SDK (not served): a drive item (file or folder). children holds the first
// page of a folder's children (empty for a file) when the item comes from a folder listing.
package com.onedrive.sdk.extensions;

import java.util.Calendar;

public class Item {
    public String id;
    public String name;
    public Long size;
    public Calendar lastModifiedDateTime;
    public Folder folder;
    public ItemCollectionPage children;
}
