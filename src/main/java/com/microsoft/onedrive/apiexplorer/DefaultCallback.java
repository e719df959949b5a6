package com.microsoft.onedrive.apiexplorer;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;

/**
 * Callback of a OneDrive operation started from a screen; the caller gives success and failure.
 */
public abstract class DefaultCallback<T> implements ICallback<T> {
    public final Context _context;

    public DefaultCallback(Context context) {
        _context = context;
    }
}
