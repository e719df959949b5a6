// Stand-in for the OneDrive SDK (not served): the error every failed SDK operation throws or reports.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
