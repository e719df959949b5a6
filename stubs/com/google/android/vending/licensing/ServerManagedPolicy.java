// Stand-in for the LVL ServerManagedPolicy: allows access only after a LICENSED server response (which the stand-in LicenseChecker never gives).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public final Context _context;
    public final Obfuscator _obfuscator;
    public int _lastResponse = RETRY;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        _context = context;
        _obfuscator = obfuscator;
    }

    public void processServerResponse(int response, ResponseData rawData) {
        _lastResponse = response;
    }

    public boolean allowAccess() {
        return _lastResponse == LICENSED;
    }
}
