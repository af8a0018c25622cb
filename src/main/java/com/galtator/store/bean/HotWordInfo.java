/*
 * A search-word entry, parsed from an InfoProvider or built from a bare string and carried as a
 * Parcelable. hotWordType tells normal, history and suggestion entries apart.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

import java.util.List;

/**
 * 搜索字段数据
 */
public class HotWordInfo extends BaseInfo {

    public static final Parcelable.Creator<HotWordInfo> CREATOR = new Parcelable.Creator<HotWordInfo>() {
        @Override
        public HotWordInfo createFromParcel(Parcel source) {
            return new HotWordInfo(source);
        }

        @Override
        public HotWordInfo[] newArray(int size) {
            return new HotWordInfo[size];
        }
    };

    public static final int HOTWORD_SHOWTYPE_NORMAL = 0;    // 普通搜索信息
    public static final int HOTWORD_SHOWTYPE_HISTORY = 1;   // 历史搜索信息
    public static final int HOTWORD_SHOWTYPE_AUTOFILL = 2;  // 联想信息



    /**
     * Defaults to HOTWORD_SHOWTYPE_NORMAL. Neither parse nor setHotWordType checks the value
     * against the three constants.
     */
    private int hotWordType = HOTWORD_SHOWTYPE_NORMAL;

    public HotWordInfo() {
    }

    /**
     * Builds an entry from a bare word: title holds the text and openType is set to 4, while the
     * other fields keep their defaults.
     */
    public HotWordInfo(String name) {
        this.openType = 4;
        this.title = name;
        hotWordType = HOTWORD_SHOWTYPE_NORMAL;
    }

    protected HotWordInfo(Parcel in) {
        super(in);
        hotWordType = in.readInt();
    }

    /**
     * Ignores params and returns the inherited mList as is.
     */
    @Override
    public List<BaseInfo> getInfoList(Object... params) {
        return mList;
    }

    @Override
    public HotWordInfo parse(Object input) {
        InfoProvider p = getParseHelper(input);
        parseDefault(p);
        hotWordType = p.getHotWordType();
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hotWordType);
    }

    @Override
    public int getHotWordType() {
        return hotWordType;
    }

    public void setHotWordType(int hTy) {
        this.hotWordType = hTy;
    }
}
