/*
 * Holds an icon resource id and a title for an entry built in code rather than parsed from JSON,
 * and can be carried in a Parcel.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadInfo extends BaseInfo {

    private int icon;

    public LoadInfo(int icon, String title) {
        super();
        this.icon = icon;
        this.title = title;
    }

    /**
     * Reads the BaseInfo fields first and then icon, the same order writeToParcel writes them.
     * Changing one side without the other misreads every later value.
     */
    protected LoadInfo(Parcel in) {
        super(in);
        icon = in.readInt();
    }

    public static final Parcelable.Creator<LoadInfo> CREATOR = new Parcelable.Creator<LoadInfo>() {
        @Override
        public LoadInfo createFromParcel(Parcel in) {
            return new LoadInfo(in);
        }

        @Override
        public LoadInfo[] newArray(int size) {
            return new LoadInfo[size];
        }
    };

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(icon);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }
}
