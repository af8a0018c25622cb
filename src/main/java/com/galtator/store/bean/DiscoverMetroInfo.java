/*
 * A BaseInfo subtype with no fields of its own. The no-argument constructor sets the show type to
 * the discover-metro value, and the Parcel constructor relies only on BaseInfo's reading.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One half of the discover metro block, holding the large or the small pictures.
 */
public class DiscoverMetroInfo extends BaseInfo {

    /**
     * Needed so that unparcelling creates this subclass instead of a plain BaseInfo.
     */
    public static final Parcelable.Creator<DiscoverMetroInfo> CREATOR = new Parcelable.Creator<DiscoverMetroInfo>() {
        @Override
        public DiscoverMetroInfo createFromParcel(Parcel source) {
            return new DiscoverMetroInfo(source);
        }

        @Override
        public DiscoverMetroInfo[] newArray(int size) {
            return new DiscoverMetroInfo[size];
        }
    };

    public DiscoverMetroInfo() {
        showType = SubjectInfo.VISIBLE_TYPE_SUBJECT_DIS_METRO;
    }

    protected DiscoverMetroInfo(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
