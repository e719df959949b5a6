// Stand-in for the OneDrive SDK (not served): the kind of account a sign-in used.
package com.onedrive.sdk.authentication;

public enum AccountType {
    MicrosoftAccount,
    ActiveDirectory
}
