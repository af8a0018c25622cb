/*
 * A BaseInfo that adds only an int kind. The kind is written after BaseInfo's fields and read back
 * in the same order.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row without data: type 0 fills a grid, 2 is the "show all" row, 3 the discover header.
 */
public class EmptyInfo extends BaseInfo {

    private int emptyType;

    public static final Parcelable.Creator<EmptyInfo> CREATOR = new Parcelable.Creator<EmptyInfo>() {
        @Override
        public EmptyInfo createFromParcel(Parcel source) {
            return new EmptyInfo(source);
        }

        @Override
        public EmptyInfo[] newArray(int size) {
            return new EmptyInfo[size];
        }
    };

    /**
     * Leaves emptyType at 0, the grid filler.
     */
    public EmptyInfo() {
    }

    public EmptyInfo(int emptyType) {
        this.emptyType = emptyType;
    }

    protected EmptyInfo(Parcel in) {
        super(in);
        // This read must follow super(in) to match the order in writeToParcel, where the int is
        // written after BaseInfo's fields.
        emptyType = in.readInt();
    }

    public int getEmptyType() {
        return emptyType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(emptyType);
    }
}
