// Stand-in for the OneDrive SDK (not served): a drive and its owner.
package com.onedrive.sdk.extensions;

public class Drive {
    public String id;
    public String driveType;
    public IdentitySet owner;
}
