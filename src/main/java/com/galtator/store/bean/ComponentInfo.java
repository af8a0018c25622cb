/*
 * Parses the common fields plus a target type and count, and fixes showType to the component
 * layout both at construction and after parsing. targetAppId is never parsed. It is set through
 * setComTargetAppId or restored from a Parcel, where type, num and targetAppId follow the BaseInfo
 * fields in that order.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

/**
 * ComponentInfo 活动对象：活动、攻略、礼包
 */
public class ComponentInfo extends BaseInfo {
    private int type;
    private int num;
    private long targetAppId;
    public ComponentInfo() {
        super();
        showType = VISIBLE_TYPE_ITEM_COMPONENT;
    }

    protected ComponentInfo(Parcel in) {
        super(in);
        type = in.readInt();
        num = in.readInt();
        targetAppId = in.readLong();

    }

    public static final Parcelable.Creator<ComponentInfo> CREATOR = new Parcelable.Creator<ComponentInfo>() {
        @Override
        public ComponentInfo createFromParcel(Parcel in) {
            return new ComponentInfo(in);
        }

        @Override
        public ComponentInfo[] newArray(int size) {
            return new ComponentInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeInt(num);
        dest.writeLong(targetAppId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getTargetType(){
        return type;
    }

    @Override
    public int getTargetNum(){
        return num;
    }

    @Override
    public long getComTargetAppId(){
        return targetAppId;
    }

    @Override
    public void setComTargetAppId(long appId){
        targetAppId = appId;
    }

    @Override
    public ComponentInfo parse(Object obj) {
        InfoProvider parseHelper = getParseHelper(obj);
        parseDefault(parseHelper);
        type = parseHelper.getTargetType();
        num = parseHelper.getTargetNum();
        // Needed because parseDefault just overwrote showType with the helper's value.
        showType = VISIBLE_TYPE_ITEM_COMPONENT;
        return this;
    }
}
