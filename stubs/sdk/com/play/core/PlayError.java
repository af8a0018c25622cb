// A plain stand-in for the cloud-game streaming SDK: an error of a play session.
package com.play.core;

/**
 * Only code and message can be read back, and getErrorMessage returns the same text as getMessage.
 */
public class PlayError {
    private final int code;
    private final String message;
    private final boolean firstAttempt;
    private final int networkType;
    private final int errorCount;
    private final int reconnectCount;

    public PlayError(int code, String message, boolean firstAttempt, int networkType, int errorCount, int reconnectCount) {
        this.code = code;
        this.message = message;
        this.firstAttempt = firstAttempt;
        this.networkType = networkType;
        this.errorCount = errorCount;
        this.reconnectCount = reconnectCount;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }
}
