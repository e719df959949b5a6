package com.eldenia.onedrive;

/**
 * Callback run after authentication with OneDrive:
 * Do is called on success, Error on failure.
 */
public interface DoAfterAuthentication {
    /**
     * OneDrive calls this only after the new client and token are stored.
     */
    void Do();
    void Error();
}
