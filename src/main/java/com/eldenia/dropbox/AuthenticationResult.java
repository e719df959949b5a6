/*
 * Plain holder for the token, user ID and display name that finishAuthorize returns.
 */
package com.eldenia.dropbox;

public class AuthenticationResult {
    public String accessToken;
    public String userId;
    public String userName;
}
