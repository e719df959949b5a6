// Stand-in for the OneDrive SDK (not served): a user identity.
package com.onedrive.sdk.extensions;

public class Identity {
    public String id;
    public String displayName;
}
