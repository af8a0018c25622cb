/*
 * Builds a grid card entry from a title, icon URL and open type. It carries one extra counter,
 * num, which is parceled after all the BaseInfo fields.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInfo extends BaseInfo {
    private int num = 0;

    /**
     * Sets itemViewType to 1 (the grid value) and the span count to 3; the icon URL is stored in
     * imageUrl.
     */
    public CardInfo(String name, String icon, int openTypes){
        setTitle(name);
        setIcon(icon);
        setItemViewType(1);
        setItemSpanCount(3);
        setOpenType(openTypes);
    }

    /**
     * num must be read after super(in) because writeToParcel appends it last.
     */
    protected CardInfo(Parcel in) {
        super(in);
        num = in.readInt();
    }

    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    @Override
    public void setTitle(String name) {
        title = name;
    }

    public void setIcon(String icon) {
        imageUrl = icon;
    }

    public void setOpenType(int type) {
        openType = type;
    }

    public CardInfo() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
