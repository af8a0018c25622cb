/*
 * Describes an installable app to the download engine through read accessors. It has setters only
 * for the APK URL, the state, the doi type and the pre time. Because it extends Parcelable, an
 * implementation can be put into intents and bundles.
 */
package com.dalrarel.sdk.model;

import android.os.Parcelable;

/**
 * An app as the download engine sees it: DownloadTask.fromDownloadInfo copies these values into a
 * task.
 */
public interface AppInfoSource extends Parcelable {

    long getDownsId();

    String getDownTitle();

    String getDownVersionName();

    int getDownVersionCode();

    long getDownSize();

    String getDownApkUrl();

    void setDownApkUrl(String downApkUrl);

    String getDownImageUrl();

    int getDownState();

    void setDownState(int state);

    String getDownPackageName();

    int getDownType();

    String getDownCrc32();

    int getDownMimeType();

    long getDownPageId();

    long getDownFromId();

    long getDownSubjectId();

    int getDownDoiType();

    void setDownDoiType(int downDoiType);

    int getDownPosition();

    int getDownFolderId();

    int getDownSearchSrcType();

    String getDownSearchWord();

    String getDownExtraId();

    String getSigMD5();

    long getPreTime();

    void setPreTime(long preTime);
}
