// Stand-in for the OneDrive SDK (not served): the identities owning a drive.
package com.onedrive.sdk.extensions;

public class IdentitySet {
    public Identity user;
}
