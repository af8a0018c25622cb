/*
 * A section entry whose parse fills the BaseInfo fields, a browse count, and a child list built
 * from the eles array. The constants name show type values from 100 to 117, plus 315. getInfoList
 * hands back that child list whatever extras are passed. Beyond the base fields, only browTimes is
 * parcelled.
 */
package com.galtator.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.InfoProvider;

import java.util.List;

public class SubjectInfo extends BaseInfo {

    public static final int VISIBLE_TYPE_SUBJECT_DIS_METRO = 100;
    public static final int VISIBLE_TYPE_SUBJECT_DIS_HOTVIDEO = 101;
    public static final int VISIBLE_TYPE_SUBJECT_DIS_HOTACTIVITY = 102;
    public static final int VISIBLE_TYPE_SUBJECT_DIS_HOTSTRATEGY = 103;
    public static final int VISIBLE_TYPE_SUBJECT_PICCARD = 104;//美女卡片
    public static final int VISIBLE_TYPE_SUBJECT_GAMEWORLD = 105;//游戏圈
    public static final int VISIBLE_TYPE_SUBJECT_SINGLE_ICON = 106;
    public static final int VISIBLE_TYPE_SUBJECT_HOTWORD = 107;//关于大家都在玩之类的
    public static final int VISIBLE_TYPE_SUBJECT_VIDEOLIST = 108;//视频列表
    public static final int VISIBLE_TYPE_SUBJECT_NOTITLE_LIST = 109;//没有头信息的，直接接内容
    public static final int VISIBLE_TYPE_SUBJECT_BANNER = 110;//BANNER
    public static final int VISIBLE_TYPE_SUBJECT_NOTICE = 111;//公告
    public static final int VISIBLE_TYPE_SUBJECT_GIFT = 112;//礼包
    public static final int VISIBLE_TYPE_SUBJECT_TITLE_LIST = 113;//有头信息的，直接接内容
    public static final int VISIBLE_TYPE_SUBJECT_SEARCH = 114;//搜索框

    public static final int VISIBLE_TYPE_SUBJECT_GAMEWORLD_RIGHT = 315;

    public static final int VISIBLE_TYPE_SUBJECT_GAMEWORLD_CHILD = 0x75; // 117 游戏圈本身的子集合叫这个
    public static final int VISIBLE_TYPE_SUBJECT_DIS = 0x74; // 116 帖子列表

    /**
     * Alias for the lowest subject type, 100.
     */
    public static final int VISIBLE_TYPE_SUBJECT_BASE = VISIBLE_TYPE_SUBJECT_DIS_METRO;

    private long browTimes;

    public static final Parcelable.Creator<SubjectInfo> CREATOR = new Parcelable.Creator<SubjectInfo>() {
        @Override
        public SubjectInfo createFromParcel(Parcel source) {
            return new SubjectInfo(source);
        }

        @Override
        public SubjectInfo[] newArray(int size) {
            return new SubjectInfo[size];
        }
    };

    public SubjectInfo() {
    }

    /**
     * Builds an empty section with only a show type set and no JSON behind it.
     */
    public SubjectInfo(int showType) {
        super();
        this.showType = showType;
    }

    protected SubjectInfo(Parcel in) {
        super(in);
        browTimes = in.readLong();
    }

    @Override
    public long getBrowTimes() {
        return browTimes;
    }

    @Override
    public List<BaseInfo> getInfoList(Object... extras) {
        // Ignores extras and returns the inherited list as it stands.
        return mList;
    }

    @Override
    public SubjectInfo parse(Object jsonInfo) {
        InfoProvider provider = getParseHelper(jsonInfo);
        parseDefault(provider);
        browTimes = provider.getBrowTimes();
        // Children are requested as BaseInfo, so with a JsonInfo provider each eles element is
        // created through BaseInfo's no-argument constructor and its parse method.
        mList = provider.getInfoList(BaseInfo.class,"eles");
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, matching the read order in the Parcel constructor.
        dest.writeLong(this.browTimes);
    }
}
