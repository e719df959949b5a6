// Stand-in for the LVL interface LicenseCheckerCallback (Google Play licensing library, not served on Maven Central).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
