/*
 * Checked exception for download failures that carries an integer error code, and optionally a
 * byte count and a secondary code; any field a constructor does not set stays at zero.
 */
package com.sdk.lib.download;

public class DownloadException extends Exception {

    protected long bytes = 0;
    private int errorCode;
    protected int subCode;

    public DownloadException(int errorCode) {
        super("download Error");
        this.errorCode = errorCode;
    }

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;

    }

    /**
     * Delegates with error code 0, so getErrorCode returns 0 for exceptions built this way.
     */
    public DownloadException(String message, long bytes) {
        this(message, bytes, 0);
    }

    public DownloadException(String message, long bytes, int errorCode) {
        super(message);
        this.bytes = bytes;
        this.errorCode = errorCode;
    }

    public DownloadException(String message, long bytes, int errorCode, int subCode) {
        this(message, bytes, errorCode);
        this.subCode = subCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
