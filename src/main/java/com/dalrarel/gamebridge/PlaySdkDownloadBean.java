/*
 * Carries the details of one download request across a binder. The controller's startDownload
 * transaction rebuilds it through CREATOR, and the Parcel constructor reads the twelve fields back
 * in exactly the order writeToParcel wrote them. The class has no setters, so a bean gets its
 * values only from a parcel.
 */
package com.dalrarel.gamebridge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app that the play SDK asks the store to download, passed through PlaySdkDownloadController.
 */
public class PlaySdkDownloadBean implements Parcelable {

    private long downsId;
    private String downTitle;
    private int downVersionCode;
    private String downVersionName;
    private long downSize;
    private String downApkUrl;
    private String downImageUrl;
    private String downPackageName;
    private String downCrc32;
    private long downPageId;
    private long downFromId;
    private int downPosition;

    /**
     * Leaves every field at 0 or null, and nothing in the class sets them afterwards.
     */
    public PlaySdkDownloadBean() {
    }

    /**
     * Reads fields strictly in writeToParcel's order and types. Adding, removing or reordering a
     * field on one side without the other shifts every later read, so those fields get the wrong
     * values.
     */
    protected PlaySdkDownloadBean(Parcel in) {
        downsId = in.readLong();
        downTitle = in.readString();
        downVersionCode = in.readInt();
        downVersionName = in.readString();
        downSize = in.readLong();
        downApkUrl = in.readString();
        downImageUrl = in.readString();
        downPackageName = in.readString();
        downCrc32 = in.readString();
        downPageId = in.readLong();
        downFromId = in.readLong();
        downPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(downsId);
        dest.writeString(downTitle);
        dest.writeInt(downVersionCode);
        dest.writeString(downVersionName);
        dest.writeLong(downSize);
        dest.writeString(downApkUrl);
        dest.writeString(downImageUrl);
        dest.writeString(downPackageName);
        dest.writeString(downCrc32);
        dest.writeLong(downPageId);
        dest.writeLong(downFromId);
        dest.writeInt(downPosition);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this public static field, and the receiving side uses it to rebuild
     * single beans and arrays of them.
     */
    public static final Creator<PlaySdkDownloadBean> CREATOR = new Creator<PlaySdkDownloadBean>() {
        @Override
        public PlaySdkDownloadBean createFromParcel(Parcel in) {
            return new PlaySdkDownloadBean(in);
        }

        @Override
        public PlaySdkDownloadBean[] newArray(int size) {
            return new PlaySdkDownloadBean[size];
        }
    };

    public long getDownsId() {
        return downsId;
    }

    public String getDownTitle() {
        return downTitle;
    }

    public int getDownVersionCode() {
        return downVersionCode;
    }

    public String getDownVersionName() {
        return downVersionName;
    }

    public long getDownSize() {
        return downSize;
    }

    public String getDownApkUrl() {
        return downApkUrl;
    }

    public String getDownImageUrl() {
        return downImageUrl;
    }

    public String getDownPackageName() {
        return downPackageName;
    }

    public String getDownCrc32() {
        return downCrc32;
    }

    public long getDownPageId() {
        return downPageId;
    }

    public long getDownFromId() {
        return downFromId;
    }

    public int getDownPosition() {
        return downPosition;
    }
}
