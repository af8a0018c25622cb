package com.sdk.cloud.log;

public interface LogEvent {

    /**
     * Names and declaration order are fixed by the enum, so reordering changes each constant's
     * ordinal.
     */
    public static enum Kind {
        CRASH, // 云端异常
        PLAYSUCCESS, // 云端连接成功
        PLAYFAIL, // 云端连接异常
        INITFAIL, // 云端初始化失败
    }
}
