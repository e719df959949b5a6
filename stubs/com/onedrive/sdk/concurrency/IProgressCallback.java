// Stand-in for the OneDrive SDK (not served): result callback that also hears upload progress.
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<Result> extends ICallback<Result> {
    void progress(long current, long max);
}
