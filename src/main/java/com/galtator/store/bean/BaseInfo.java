/*
 * Represents an entry in the store's lists as a Parcelable bean, filled either from a parsed data
 * source through an InfoProvider or from a Parcel. parse picks a subclass from the entry's open
 * type and lets it parse itself; for an unknown open type it falls back to parseDefault on this
 * object. writeToParcel and the Parcel constructor must list the fields in exactly the same order.
 * The subclasses shown here all call super and then append their own fields. Many getters, several
 * with a Down prefix, expose these fields for download records, while stub getters and setters
 * give subclasses methods to override.
 */
package com.galtator.store.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.store.json.AppItem;
import com.galtator.store.json.InfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseInfo 活动对象
 */
public class BaseInfo extends AppItem {

    /**
     * List and grid item types; CardInfo sets itemViewType to 1, the grid value.
     */
    public static final int ITEM_TYPE_LIST = 0;     //列表item类型
    public static final int ITEM_TYPE_GRID = 1;     //网格item类型

    /**
     * 0 keeps the default span. The negative values are layout markers for the game and discover
     * pages, not column counts.
     */
    public static final int SPANCOUNT_BASE = 0;
    public static final int SPANCOUNT_GAMEWORLD_LEFT = -3;      //游戏界面UI样式，左侧
    public static final int SPANCOUNT_GAMEWORLD_RIGHT = -4;     //游戏界面UI样式，右侧
    public static final int SPANCOUNT_DISCOVER_METRO_LEFT = -1; //发现界面UI样式，左侧
    public static final int SPANCOUNT_DISCOVER_METRO_RIGHT = -2;//发现界面UI样式，右侧

    /**
     * showType values that choose an item's layout. The base and Metro large types share 200, so a
     * check on one also matches the other. The X-suffixed values are not in suffix order (X2 is
     * 214, X3 is 210), so don't compare them by size.
     */
    public final static int VISIBLE_TYPE_ITEM_BASE = 200;            //列表项_基础类型
    public final static int VISIBLE_TYPE_ITEM_METRO_LARGE = 200;     //列表项_Metro大图类型
    public final static int VISIBLE_TYPE_ITEM_METRO_MEDIUM = 201;    //列表项_Metro中图类型
    public final static int VISIBLE_TYPE_ITEM_METRO_PETTY = 202;     //列表项_Metro小图类型
    public final static int VISIBLE_TYPE_ITEM_APP_X1 = 206;          //列表项_单个应用类型X1
    public final static int VISIBLE_TYPE_ITEM_COMPONENT = 207;       //列表项_组件类型
    public final static int VISIBLE_TYPE_ITEM_APP_X2 = 214;          //列表项_单个应用类型X2
    public final static int VISIBLE_TYPE_ITEM_APP_X3 = 210;          //列表项_单个应用类型X3
    public final static int VISIBLE_TYPE_ITEM_APP_X4 = 211;          //列表项_单个应用类型X4
    public final static int VISIBLE_TYPE_ITEM_APP_X5 = 212;          //列表项_单个应用类型X5
    public final static int VISIBLE_TYPE_ITEM_APP_X6 = 215;          //列表项_单个应用类型X6

    public final static int VISIBLE_TYPE_ITEM_NOTICE = 218;          //列表项_公告类型
    public final static int VISIBLE_TYPE_ITEM_GIFT_LIST = 222;       //列表项_礼包列表类型
    public final static int VISIBLE_TYPE_ITEM_VIDEO_LIST = 223;      //列表项_视频列表类型
    public final static int VISIBLE_TYPE_ITEM_SUBJECT_LIST = 225;    //列表项_专题列表类型
    public final static int VISIBLE_TYPE_ITEM_INSERT_TAB   = 224;        //列表项_插入tab

    public final static int VISIBLE_TYPE_HOTWORD_TITLE = 208;        //热词项_标题
    public final static int VISIBLE_TYPE_HOTWORD_ICON = 209;         //热词项_项列表

    public final static int VISIBLE_TYPE_ITEM_HW_TITLE = 226;
    public final static int VISIBLE_TYPE_ITEM_HW_ICON = 227;

    public final static int COM_TYPE_ACTIVITY = 1;   //组件类型：活动
    public final static int COM_TYPE_STRATEGY = 2;   //组件类型：攻略
    public final static int COM_TYPE_GIFT     = 4;   //组件类型：礼包

    public final static int ANIM_NULL     = 0;   //动画：无
    public final static int ANIM_SHUTTERS = 1;   //动画：百叶门
    public final static int ANIM_BREATHING = 2;  //动画：呼吸灯
    public final static int ANIM_FLY     = 3;    //动画：飞入

    public final static int TAG_BG_NULL   =  0;
    public final static int TAG_BG_BLUE   =  1;
    public final static int TAG_BG_PINK   =  2;
    public final static int TAG_BG_GREEN  =  3;
    public final static int TAG_BG_PURPLE =  4;
    public final static int TAG_BG_YELLOW =  5;

    /**
     * parse switches on these values: -2 builds a ShellInfo, -1 a TabInfo, and each positive value
     * maps to a subclass. Any other value falls through to parseDefault on this object.
     */
    public final static int OPEN_PUSH_TABPAGE = -1;
    public final static int OPEN_PUSH_SHELL = -2;
    public final static int OPEN_SUBJECT_PAGE   = 1;
    public final static int OPEN_APP_INFO_PAGE  = 2;
    public final static int OPEN_VIDEO = 3;
    public final static int OPEN_SEARCH_PAGE    = 4;
    public final static int OPEN_HTML_PAGE      = 5;
    public final static int OPEN_CATEGORY_PAGE    = 6;
    public final static int OPEN_GIFT_PAGE      = 7;
    public final static int OPEN_GIFT_SUBJECT   = 8;

    public static final int TRUMPET_DISPLAY         = 0;
    public static final int TRUMPET_CLOSE_ONCE      = 1;
    public static final int TRUMPET_CLOSE_PERPETUAL = 2;
    public static final int VISIBLE_TYPE_SUBJECT_DIS2 = 228;

    /**
     * parseDefault fills sId and appId; within this class, mId and mType are only filled from a
     * Parcel.
     */
    protected long sId;
    protected long appId;
    protected long mId;
    protected int mType;

    protected int openType;
    protected String title;
    protected String imageUrl;

    protected String apkUrl;
    protected int position;

    protected int showType;
    protected int sort;
    protected String detailDesc;
    protected String shortDesc;
    protected String packageName;
    protected int versionCode;
    protected String versionName;
    protected int isCancel;
    protected int isShowCheckBox;
    protected int isCheckedCheckBox;
    protected int rank;

    /**
     * -1 marks an unset page. getDownFromId reports fromPageId and getDownPageId reports
     * currenPageId.
     */
    protected long fromPageId = -1l;     //跳转起始页ID
    protected long currenPageId = -1l;   //当前Page页ID
    protected int itemViewType = 0;      //适配类型，BaseInfo赋值方式按照业务赋值
    protected int itemSpanCount = 0;     //布局宽度，0为默认

    /**
     * getDownSubjectId also reports this as the subject id; -1 means no parent.
     */
    protected long fatherId = -1;   //父类ID

    /**
     * Search source fields default to "-1" and 0; getDownSearchSrcType narrows the long type to
     * int.
     */
    public String fromSearchWord = "-1";
    public long fromSearchType = 0;
    /**
     * Not written to the Parcel, so an unparceled copy has a null icon.
     */
    protected Drawable drawableIcon; //资源文件里的drawable(icon)

    protected int downType;

    /**
     * Child entries. The no-arg constructor starts the list empty, but setList, parseInfoList and
     * unparceling replace it, and setList accepts null.
     */
    protected List<BaseInfo> mList;

    protected int dioType = 0; //下载数据埋点用
    protected String extraId = "-1";//下载数据埋点用
    /**
     * Starts empty; both getSigMD5 and getSigMd5 return it.
     */
    protected String sigMd5 = "";
    protected long preTime;



    protected int specialType = 0;

    /**
     * Only this constructor creates mList, so subclasses that call super() start with an empty
     * list.
     */
    public BaseInfo() {
        mList = new ArrayList<>();
    }

    /**
     * Reads after AppItem's own data, in exactly the order writeToParcel writes. Moving or adding
     * one read without the matching write shifts every later field.
     */
    protected BaseInfo(Parcel in) {
        super(in);
        sId = in.readLong();
        appId = in.readLong();
        mId = in.readLong();
        mType = in.readInt();
        title = in.readString();
        imageUrl = in.readString();
        apkUrl = in.readString();
        position = in.readInt();
        currenPageId = in.readLong();
        fromPageId = in.readLong();
        itemViewType = in.readInt();
        itemSpanCount = in.readInt();
        fatherId = in.readLong();
        downType = in.readInt();
        openType = in.readInt();
        showType = in.readInt();
        sort = in.readInt();
        detailDesc = in.readString();
        shortDesc = in.readString();
        packageName = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        bannerImgUrl = in.readString();
        fromSearchWord = in.readString();
        fromSearchType = in.readLong();
        // Recreates each element with BaseInfo's class loader, including subclass entries whose
        // class name writeList recorded.
        mList = in.readArrayList(BaseInfo.class.getClassLoader());
        isCancel = in.readInt();
        isShowCheckBox = in.readInt();
        isCheckedCheckBox = in.readInt();
        rank = in.readInt();
        dioType = in.readInt();
        extraId = in.readString();
        specialType = in.readInt();
        preTime = in.readLong();
        sigMd5 = in.readString();
    }

    /**
     * Rebuilds a plain BaseInfo; each subclass declares its own CREATOR so that its type and extra
     * fields survive.
     */
    public static final Parcelable.Creator<BaseInfo> CREATOR = new Parcelable.Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel in) {
            return new BaseInfo(in);
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }
    };

    /**
     * bannerImgUrl is declared further down but sits between versionName and fromSearchWord in the
     * stream. filePath and drawableIcon are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sId);
        dest.writeLong(appId);
        dest.writeLong(mId);
        dest.writeInt(mType);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(apkUrl);
        dest.writeInt(position);
        dest.writeLong(currenPageId);
        dest.writeLong(fromPageId);
        dest.writeInt(itemViewType);
        dest.writeInt(itemSpanCount);
        dest.writeLong(fatherId);
        dest.writeInt(downType);
        dest.writeInt(openType);
        dest.writeInt(showType);
        dest.writeInt(sort);
        dest.writeString(detailDesc);
        dest.writeString(shortDesc);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(bannerImgUrl);
        dest.writeString(fromSearchWord);
        dest.writeLong(fromSearchType);
        // writeList records each element's class, so subclass children come back as their own
        // type.
        dest.writeList(mList);
        dest.writeInt(isCancel);
        dest.writeInt(isShowCheckBox);
        dest.writeInt(isCheckedCheckBox);
        dest.writeInt(rank);
        dest.writeInt(dioType);
        dest.writeString(extraId);
        dest.writeInt(specialType);
        dest.writeLong(preTime);
        dest.writeString(sigMd5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //按openType创建对应的子类进行解析，未知类型时按默认字段解析到自身
    public <T extends BaseInfo> T parse(Object obj) {
        // getParseHelper turns obj into an InfoProvider; a chosen subclass then parses that same
        // helper through its own parse override.
        InfoProvider parseHelper = getParseHelper(obj);
        BaseInfo info;
        // Example: open type 2 or 7 yields a fresh AppInfo, 3 or 5 an HtmlInfo, and 0 or 9 reaches
        // default, where this object itself is filled and returned.
        switch (parseHelper.getOpenType()) {
            case OPEN_PUSH_SHELL:
                info = new ShellInfo();
                break;
            case OPEN_PUSH_TABPAGE:
                info = new TabInfo();
                break;
            case OPEN_SUBJECT_PAGE:
            case OPEN_GIFT_SUBJECT:
                info = new SubjectInfo();
                break;
            case OPEN_APP_INFO_PAGE:
            case OPEN_GIFT_PAGE:
                info = new AppInfo();
                break;
            case OPEN_VIDEO:
            case OPEN_HTML_PAGE:
                info = new HtmlInfo();
                break;
            case OPEN_SEARCH_PAGE:
                info = new HotWordInfo();
                break;
            case OPEN_CATEGORY_PAGE:
                info = new ClassifyInfo();
                break;
            default:
                info = null;
                break;
        }
        if (info != null) {
            info.parse(parseHelper);
        } else {
            // The fallback changes and returns this object. Known types return a new object and
            // leave this one untouched.
            parseDefault(parseHelper);
            info = this;
        }
        // Unchecked cast: if the caller's T doesn't match the runtime class, the
        // ClassCastException appears at the caller's assignment, not here.
        return (T) info;
    }

    /**
     * Replaces mList with the helper's list for listKey, built from elements of the given type. A
     * null helper leaves the current list as it was.
     */
    public void parseInfoList(Object obj, Class type, String listKey) {
        InfoProvider parseHelper = getParseHelper(obj);
        if (null != parseHelper) {
            mList = parseHelper.getInfoList(type, listKey);
        }
    }

    /**
     * Private, so subclasses reach it only through getSubBannerImgUrl; it is still parceled by
     * this class.
     */
    private String bannerImgUrl;


    /**
     * Returns without change on a null helper. It doesn't touch mId, mType, rank, position, the
     * page ids, fatherId, itemViewType, itemSpanCount, the tracking fields or mList, so those keep
     * their earlier values.
     */
    protected void parseDefault(InfoProvider parseHelper) {
        if (null == parseHelper) {
            return;
        }
        sId = parseHelper.getsId();
        appId = parseHelper.getAppId();
        title = parseHelper.getTitle();
        imageUrl = parseHelper.getImageUrl();
        apkUrl = parseHelper.getApkUrl();
        detailDesc = parseHelper.getBaseDescript();
        shortDesc = parseHelper.getBaseShortDescript();
        packageName = parseHelper.getPackageName();
        versionCode = parseHelper.getVersionCode();
        versionName = parseHelper.getVersionName();
        bannerImgUrl = parseHelper.getSubBannerImgUrl();
        // showType is overwritten here, so a subclass that wants a fixed showType must set it
        // again after calling this, as ComponentInfo does.
        openType = parseHelper.getOpenType();
        showType = parseHelper.getShowType();
        sort = parseHelper.getSort();
        sigMd5 = parseHelper.getSigMd5();
    }

    @Override
    public long getsId() {
        return sId;
    }

    @Override
    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    @Override
    public int getAppRank() {
        return rank;
    }

    @Override
    public String getBaseDescript() {
        return detailDesc;
    }

    @Override
    public String getBaseShortDescript() {
        return shortDesc;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public String getSubBannerImgUrl() {
        return bannerImgUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getApkUrl() {
        return apkUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getOpenType() {
        return openType;
    }

    @Override
    public int getShowType() {
        return showType;
    }

    @Override
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public int isCheckedCheckBox() {
        return isCheckedCheckBox;
    }

    public void setCheckedCheckBox(int isCheckedCheckBox) {
        this.isCheckedCheckBox = isCheckedCheckBox;
    }

    @Override
    public int isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(int isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public void setIsCancel(int isCancel) {
        this.isCancel = isCancel;
    }

    @Override
    public long getPreTime() {
        return preTime;
    }

    @Override
    public void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    @Override
    public int getItemSpanCount() {
        return itemSpanCount;
    }

    public void setItemSpanCount(int itemSpanCount) {
        this.itemSpanCount = itemSpanCount;
    }

    public long getFatherId() {
        return fatherId;
    }

    public void setFatherId(long fatherId) {
        this.fatherId = fatherId;
    }

    /**
     * Current page id, -1 until setDownCurrentPageId is called.
     */
    @Override
    public long getDownPageId() {
        return currenPageId;
    }

    @Override
    public long getDownFromId() {
        return fromPageId;
    }

    public void setDownFromPageId(long pageId) {
        this.fromPageId = pageId;
    }

    public void setDownCurrentPageId(long pageId) {
        this.currenPageId = pageId;
    }

    @Override
    public int getDownType() {
        return downType;
    }

    @Override
    public int getDownVersionCode() {
        return versionCode;
    }

    /**
     * Download records use the parent id as the subject id.
     */
    @Override
    public long getDownSubjectId() {
        return fatherId;
    }

    @Override
    public Drawable getDrawableIcon() {
        return drawableIcon;
    }

    @Override
    public String getDownSearchWord() {
        return fromSearchWord;
    }

    /**
     * Narrowing cast: a type above Integer.MAX_VALUE wraps, e.g. 2147483648L becomes -2147483648.
     */
    @Override
    public int getDownSearchSrcType() {
        return (int) fromSearchType;
    }

    /**
     * Always -1 here, and setDownState ignores its argument; a subclass must override both to keep
     * a state.
     */
    @Override
    public int getDownState() {
        return -1;
    }

    @Override
    public void setDownState(int state) {

    }

    @Override
    public String getDownPackageName() {
        return packageName;
    }

    /**
     * String concatenation turns a null extraId into the text "null" rather than returning null.
     */
    @Override
    public String getDownExtraId() {
        return "" + extraId;
    }

    @Override
    public int getDownDoiType() {
        return dioType;
    }

    @Override
    public void setDownDoiType(int dioType) {
        this.dioType = dioType;
    }

    public void setDownSearchWord(String word) {
        fromSearchWord = word;
    }

    public void setDownSearchType(long type) {
        fromSearchType = type;
    }


    public void setDownExtraId(String extraId) {
        this.extraId = extraId;
    }

    @Override
    public void setDownApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    protected String filePath;

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Ignores its arguments and returns the stored list reference, so a caller that modifies it
     * changes this object's children.
     */
    @Override
    public List<BaseInfo> getInfoList(Object... obj) {
        return mList;
    }

    public void setList(List<BaseInfo> list) {
        mList = list;
    }

    /**
     * Base versions return 0 or ignore the value. Subclasses can override them, as ComponentInfo
     * does for the target app id.
     */
    public int getIconSize() {
        return 0;
    }

    public void setIconSize(int size) {

    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public int getX(){ return 0;}
    public int getY(){ return 0;}
    public void setX(int x) {}
    public void setY(int y) {}
    public void setGiftCode(String giftCode) {}
    public void setDownloadProgress(String progress) {}
    public long getComTargetAppId(){ return 0; }
    public void setComTargetAppId(long targetAppId) {}

    /**
     * Both spellings return the same sigMd5 field; setSigMD5 is its only setter.
     */
    @Override
    public String getSigMD5() {
        return sigMd5;
    }

    @Override
    public String getSigMd5() {
        return sigMd5;
    }

    public void setSigMD5(String sigMd5) {
        this.sigMd5 = sigMd5;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }


    @Override
    public String getVersionName() {
        return versionName;
    }
}
