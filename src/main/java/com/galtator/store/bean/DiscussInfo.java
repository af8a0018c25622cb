/*
 * Parses a review entry: the common fields, then the content, creation time and star rating from
 * the helper. The reviewer's nickname has no field of its own; getDiscussNikeName returns the
 * inherited title. Parceling appends content, time and star after the BaseInfo fields, in the same
 * order on both sides.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

/**
 * DiscussInfo   活动对象：评论信息
 */
public class DiscussInfo extends BaseInfo {
    private String discussContent;                  //评论内容

    private String discussTime;                     //评论时间

    private int discussStar;                        //评论星级

    @Override
    public int getDiscussStar() {
        return discussStar;
    }

    /**
     * Reuses title, so a parsed or set title also changes the nickname.
     */
    @Override
    public String getDiscussNikeName() {
        return title;
    }


    @Override
    public String getDiscussContent() {
        return discussContent;
    }


    @Override
    public String getCreateTime() {
        return discussTime;
    }

    /**
     * Reads must mirror writeToParcel below: content, time, then star.
     */
    protected DiscussInfo(Parcel in) {
        super(in);
        discussContent = in.readString();
        discussTime = in.readString();
        discussStar = in.readInt();
    }

    public DiscussInfo() {
        super();
    }

    @Override
    public DiscussInfo parse(Object obj) {
        InfoProvider parseHelper = getParseHelper(obj);
        parseDefault(parseHelper);
        discussContent = parseHelper.getDiscussContent();
        discussTime = parseHelper.getCreateTime();
        discussStar = parseHelper.getDiscussStar();
        return this;
    }

    public static final Parcelable.Creator<DiscussInfo> CREATOR = new Parcelable.Creator<DiscussInfo>() {
        @Override
        public DiscussInfo createFromParcel(Parcel in) {
            return new DiscussInfo(in);
        }

        @Override
        public DiscussInfo[] newArray(int size) {
            return new DiscussInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(discussContent);
        dest.writeString(discussTime);
        dest.writeInt(discussStar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
