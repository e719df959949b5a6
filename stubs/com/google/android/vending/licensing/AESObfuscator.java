// Stand-in for the LVL AESObfuscator: keeps its inputs and tags values with them instead of AES encryption (no licence data is stored by the stand-ins).
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public final byte[] _salt;
    public final String _applicationId;
    public final String _deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        _salt = salt;
        _applicationId = applicationId;
        _deviceId = deviceId;
    }

    public String obfuscate(String original, String key) {
        return original == null ? null : _applicationId + "|" + key + "|" + original;
    }

    public String unobfuscate(String obfuscated, String key) {
        String prefix = _applicationId + "|" + key + "|";
        return (obfuscated != null && obfuscated.startsWith(prefix)) ? obfuscated.substring(prefix.length()) : null;
    }
}
