package com.sdk.lib.download.callback;

import com.sdk.lib.ad.model.AdItem;

public interface TaskInfo {
    AdItem.PlaceType getAdType();

    String getAppName();

    String getCookie();

    String getDisplayName();

    String getErrorMessage();

    String getFileHash();

    String getFileName();

    String getMd5();

    String getPackageName();

    String getSavePath();

    String getTitle();

    String getUrl2();

    String getUserAgent();

    long getCreateTime();

    long getDownloadedBytes();

    long getFileSize();

    int getErrorCode();

    int getNetworkType();

    int getPriority();

    int getProgress();

    int getRetryCount();

    int getStatus();

    int getType2();

    int getVersionCode();
}
