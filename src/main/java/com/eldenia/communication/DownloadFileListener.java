/*
 * Callbacks for a file download: its start and finish with a success flag, percentage progress,
 * and a cancel query that the caller can poll.
 */
package com.eldenia.communication;

public interface DownloadFileListener {

    public void progress(int percentage);

    public boolean downloadStarted(String remoteFilePath);

    public boolean isCanceled();

    public void downloadFinished(String remoteFilePath, boolean isSuccess);
}
