/*
 * Rank entry filled only by BaseInfo's default parsing. It carries no fields of its own, so it
 * parcels exactly what BaseInfo writes.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RankInfo extends BaseInfo {

    public static final Parcelable.Creator<RankInfo> CREATOR = new Parcelable.Creator<RankInfo>() {
        @Override
        public RankInfo createFromParcel(Parcel source) {
            return new RankInfo(source);
        }

        @Override
        public RankInfo[] newArray(int size) {
            return new RankInfo[size];
        }
    };

    public RankInfo() {
    }

    protected RankInfo(Parcel in) {
        super(in);
    }

    @Override
    public RankInfo parse(Object jsonInfo) {
        parseDefault(getParseHelper(jsonInfo));
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Replaces the inherited list directly, without going through parse.
     */
    public void setRankList(List<BaseInfo> mList) {
        this.mList = mList;
    }
}
