/*
 * Holds a rating summary for one app: the number of raters, the total score and the per-star
 * counts. It is filled from an InfoProvider and passed between components as a Parcelable. Unlike
 * the other parse methods, parse skips parseDefault and takes only appId from the shared fields.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

/**
 * 评分数据
 */
public class GradeInfo extends BaseInfo {

    public static final Parcelable.Creator<GradeInfo> CREATOR = new Parcelable.Creator<GradeInfo>() {
        @Override
        public GradeInfo createFromParcel(Parcel source) {
            return new GradeInfo(source);
        }

        @Override
        public GradeInfo[] newArray(int size) {
            return new GradeInfo[size];
        }
    };

    /**
     * Field initializers run after super(in), so starCounts is already a four-element array here.
     * createIntArray replaces it with the array held in the parcel, whatever its length, or null.
     */
    protected GradeInfo(Parcel in) {
        super(in);
        // These reads must stay in step with writeToParcel: base fields, then persons, total and
        // star counts.
        scorePersons = in.readLong();
        totalScoreCount = in.readFloat();
        starCounts = in.createIntArray();
    }


    private long scorePersons;  // 评分人数
    private float totalScoreCount;  // 总分数
    private int[] starCounts = new int[4];  // 各星级评分人数

    public GradeInfo() {
    }


    @Override
    public GradeInfo parse(Object input) {
        InfoProvider p = getParseHelper(input);
        scorePersons = p.getGradeScorePersons();
        totalScoreCount = p.getGradeTotalScoreCount();
        // Replaces the default four-element array with whatever array the provider returns, so the
        // length is not fixed at four.
        starCounts = p.getGradeStarCounts();
        appId = p.getAppId();
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(scorePersons);
        dest.writeFloat(totalScoreCount);
        dest.writeIntArray(starCounts);
    }

    @Override
    public long getGradeScorePersons() {
        return scorePersons;
    }

    @Override
    public float getGradeTotalScoreCount() {
        return totalScoreCount;
    }

    @Override
    public int[] getGradeStarCounts() {
        return starCounts;
    }
}
