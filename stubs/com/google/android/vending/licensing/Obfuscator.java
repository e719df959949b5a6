// Stand-in for the LVL interface Obfuscator (Google Play licensing library, not served on Maven Central).
package com.google.android.vending.licensing;

public interface Obfuscator {
    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key);
}
