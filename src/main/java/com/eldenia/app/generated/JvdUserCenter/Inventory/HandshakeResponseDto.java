/*
 * Holds four strings: handshakeKey, credentialId, secret and padding. Each is stored and returned
 * exactly as given, with no checks, and all start null, so callers must handle a missing value for
 * any of them.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

public class HandshakeResponseDto {
    private String handshakeKey;
    private String credentialId;
    private String secret;
    private String padding;
    public String getHandshakeKey() { return handshakeKey; }
    public void setHandshakeKey(String value) { this.handshakeKey = value; }
    public String getCredentialId() { return credentialId; }
    public void setCredentialId(String value) { this.credentialId = value; }
    public String getSecret() { return secret; }
    public void setSecret(String value) { this.secret = value; }
    public String getPadding() { return padding; }
    public void setPadding(String value) { this.padding = value; }
}
