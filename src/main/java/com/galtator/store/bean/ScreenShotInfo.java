/*
 * Holds a thumbnail URL and a full-size picture URL for a screenshot, plus a nested list of
 * further screenshots, and round-trips them through a Parcel.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

public class ScreenShotInfo extends BaseInfo {

    private String thumbnail;
    private String normalPic;

    public static final Parcelable.Creator<ScreenShotInfo> CREATOR = new Parcelable.Creator<ScreenShotInfo>() {
        @Override
        public ScreenShotInfo createFromParcel(Parcel source) {
            return new ScreenShotInfo(source);
        }

        @Override
        public ScreenShotInfo[] newArray(int size) {
            return new ScreenShotInfo[size];
        }
    };

    public ScreenShotInfo() {
    }

    protected ScreenShotInfo(Parcel in) {
        super(in);
        this.thumbnail = in.readString();
        this.normalPic = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getScreenShotThumbnail() {
        return thumbnail;
    }

    @Override
    public String getScreenShotNormalPic() {
        return normalPic;
    }

    /**
     * Skips parseDefault, so only the two URLs and the list are set. The imgs array goes to
     * getInfoList with this class; with a JsonInfo provider, each element becomes a new
     * ScreenShotInfo parsed the same way.
     */
    @Override
    public ScreenShotInfo parse(Object jsonInfo) {
        InfoProvider provider = getParseHelper(jsonInfo);
        thumbnail = provider.getScreenShotThumbnail();
        normalPic = provider.getScreenShotNormalPic();
        mList = provider.getInfoList(ScreenShotInfo.class, "imgs");
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the BaseInfo fields and in the order the Parcel constructor reads them:
        // thumbnail, then normalPic.
        dest.writeString(this.thumbnail);
        dest.writeString(this.normalPic);
    }

}
