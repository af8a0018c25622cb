package com.sdk.lib.download.callback;

import com.sdk.lib.ad.model.AdItem;

public interface TaskInfo {
    int getTaskId();

    String getTitle();

    String getPackageName();

    String getIconUrl();

    long getFileSize();

    long getDownloadedSize();

    int getVersionCode();

    int getStatus();

    String getVersionName();

    int getFileType();

    String getDownloadUrl();

    String getDescription();

    String getSignature();

    long getCreateTime();

    int getSourceType();

    String getSourceId();

    String getExtraInfo();

    AdItem.PlaceType getPlaceType();

    int getPosition();

    int getPageId();

    String getPageName();

    int getAdType();

    String getAdId();

    String getReportUrl();
}
