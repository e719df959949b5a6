// Stand-in for the LVL LicenseChecker: this host has no Google Play licensing service, so every check is answered NOT_LICENSED through the policy and the callback.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public final Context _context;
    public final Policy _policy;
    public final String _encodedPublicKey;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        _context = context;
        _policy = policy;
        _encodedPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        _policy.processServerResponse(Policy.NOT_LICENSED, null);
        if (_policy.allowAccess())
            callback.allow(Policy.LICENSED);
        else
            callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
