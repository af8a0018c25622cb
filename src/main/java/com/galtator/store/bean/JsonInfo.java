/*
 * Wraps one fastjson object parsed from a string and answers InfoProvider queries by reading fixed
 * keys from it, so bean classes can fill themselves without knowing the JSON layout. Most getters
 * hand a key straight to JsonUtil, while some first test containsKey and supply their own default
 * when the key is absent. getInfoList turns a JSON array into beans by creating each requested
 * class by reflection and calling its parse method with the element's string form. getParseHelper
 * returns this same object as the provider. The parsed object is only assigned in the constructor;
 * every other method just reads it.
 */
package com.galtator.store.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ddmnq.store.R;
import com.dalrarel.lib.util.RefInvoke;
import com.galtator.store.App;
import com.galtator.store.helper.CardColorPicker;
import com.galtator.store.json.InfoProvider;
import com.galtator.store.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class JsonInfo implements InfoProvider {

    /**
     * Keys for app-level fields. The string values are the JSON field names and need not match the
     * constant names; for example, APP_AUTHOR reads "creator".
     */
    public static final String APP_CLASSID = "classId";
    public static final String APP_ID = "appId";
    public static final String APP_VERSION = "version";
    public static final String APP_VERNAME = "versionName";
    public static final String APP_SIZE = "size";
    public static final String APP_RANK = "rank";
    public static final String APP_TAG = "tag";
    public static final String APP_TAG_WORD = "word";
    public static final String APP_TAG_BG = "imgType";
    public static final String APP_LANG = "language";
    public static final String APP_CLSNAME = "className";
    public static final String APP_CRC32 = "crc";
    public static final String APP_ANIMATION = "animationType";
    public static final String APP_AUTO = "auto";
    public static final String APP_SAFETAG = "safeTag";
    public static final String APP_SERPHONE = "phoneNum";
    public static final String APP_AUTHOR = "creator";
    public static final String APP_BIGIMG = "bigImgUrl";
    public static final String APP_THUMB = "imgUrl";
    public static final String SIG_MD5 = "sigMd5";


    //通用字段
    public static final String ITEM_SID = "id";
    public static final String ITEM_SORT = "sort";
    public static final String ITEM_NAME = "name";
    public static final String ITEM_SHORTDESC = "shortDesc";
    public static final String ITEM_DESC = "detailDesc";
    public static final String ITEM_DESC_1 = "descript";
    public static final String GRADE_QUALITY = "quality";
    public static final String GRADE_NEWHOT = "newHot";
    public static final String GRADE_DOWN = "download";
    public static final String GRADE_PROFIT = "profit";
    public static final String CLSS_COLOR = "color";
    public static final String SHOW_TYPE = "showType";
    public static final String DESC_COLOR = "";
    public static final String DIS_STAR = "star";
    public static final String DIS_CONTENT = "comment";
    public static final String SCORE_PERSONS = "starUserNum";
    public static final String SCORE_COUNT = "starNum";
    public static final String BANNER_IMG = "bannerImg";
    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String IMG_URL = "imgUrl";
    public static final String HTML_ADDRESS = "address";
    public static final String GIFT_CODE = "giftCode";
    public static final String GIFT_EXPIRE = "expireDate";
    public static final String GIFT_DATE = "totalDate";
    public static final String CREATE_TIME = "createTime";
    public static final String PKG_NAME = "packageName";
    public static final String PUSH_TAB = "pushTab";
    public static final String PUSH_SHELL = "pushShell";
    public static final String PUSH_TBROWSER = "targetBrowser";
    public static final String BROW_TIMES = "browTimes";
    public static final String TAB_PAGEID = "tabPageId";
    public static final String TAB_PAGEINDEX = "tabPageIndex";
    public static final String ITEM_NUM = "num";
    public static final String ITEM_NUM_1 = "giftNum";
    public static final String ITEM_TYPE = "type";
    public static final String OPEN_TYPE = "openType";

    public static final String DETAIL_HASGIFT = "hasGift";
    public static final String DETAIL_HASHTML = "hasHtml";

    /**
     * Paging keys. pi holds a zero-based page index, which getPageCurrentIndex shifts by one.
     */
    public static final String PAGE_CINDEX = "pi";
    public static final String PAGE_ITEMTOTAL = "totalNum";
    public static final String PAGE_SIZE = "ps";
    public static final String PAGE_TOTAL = "totalPage";


    /**
     * Starts as an empty object so that every containsKey test still has an object to query when
     * the constructor skips parsing.
     */
    private JSONObject mJson = new JSONObject();

    /**
     * A null or empty string skips parsing and leaves mJson as an empty object.
     */
    public JsonInfo(String json) {
        if (TextUtils.isEmpty(json))
            return;
        mJson = JsonUtil.parseJsonObject(json);
    }

    public static JsonInfo newInstance(String json) {
        return new JsonInfo(json);
    }

    /**
     * Builds beans from a JSON array. The key is params[0], or "b" when no key is given; if that
     * array is missing or empty, the "data" array is tried instead. Each non-empty element string
     * goes to a fresh clazz instance made by its no-argument constructor, and that instance's
     * parse method is called by reflection with the string as its single Object argument. The
     * returned object is cast to BaseInfo. The result is never null, only empty when neither array
     * has usable items.
     */
    private List<BaseInfo> getList(Class clazz, String... params) {
        List<BaseInfo> list = new ArrayList<>();
        JSONArray array = JsonUtil.getJsonArray(mJson, params == null || params.length <= 0 ? "b" : params[0]);
        if (array == null || array.size() == 0)
            array = JsonUtil.getJsonArray(mJson, "data");

        if (array != null && array.size() > 0)
            for (int i = 0; i < array.size(); i++) {
                // Failures are caught per element. One bad entry (no parse method, no usable
                // constructor, a parse error) is printed and skipped, and the rest of the array is
                // still read.
                try {
                    String json = array.getString(i);
                    if (!TextUtils.isEmpty(json))
                        list.add((BaseInfo) RefInvoke.invokeMethod(clazz, "parse", clazz.newInstance(), new Class[]{Object.class}, new Object[]{json}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return list;
    }

    @Override
    public long getsId() {
        return JsonUtil.getLong(mJson, ITEM_SID);
    }

    @Override
    public String getTitle() {
        return JsonUtil.getString(mJson, ITEM_NAME);
    }

    @Override
    public long getAppId() {
        return JsonUtil.getLong(mJson, APP_ID);
    }

    @Override
    public int getSort() {
        return JsonUtil.getInt(mJson, ITEM_SORT);
    }

    @Override
    public String getBaseShortDescript() {
        return JsonUtil.getString(mJson, ITEM_SHORTDESC);
    }

    @Override
    public String getBaseDescript() {
        // detailDesc wins whenever the key exists, even if its value is empty; descript is read
        // only when detailDesc is absent.
        return mJson.containsKey(ITEM_DESC) ? JsonUtil.getString(mJson, ITEM_DESC) : JsonUtil.getString(mJson, ITEM_DESC_1);
    }

    @Override
    public int getDescriptColor() {
        // Not taken from the JSON: the color comes from CardColorPicker on every call.
        return CardColorPicker.nextCardColor();
    }

    @Override
    public int getShowType() {
        return JsonUtil.getInt(mJson, SHOW_TYPE);
    }

    @Override
    public int getVersionCode() {
        return JsonUtil.getInt(mJson, APP_VERSION);
    }

    @Override
    public long getGradeScorePersons() {
        return JsonUtil.getLong(mJson, SCORE_PERSONS);
    }

    @Override
    public float getGradeTotalScoreCount() {
        return JsonUtil.getFloat(mJson, SCORE_COUNT);
    }

    @Override
    public int detailHasGiftTab() {
        // A missing hasGift key reports 1, so the flag is 0 only when the JSON sets it. The same
        // default of 1 applies to hasHtml below.
        return mJson.containsKey(DETAIL_HASGIFT) ? JsonUtil.getInt(mJson, DETAIL_HASGIFT) : 1;
    }

    @Override
    public int detailHasHtmlTab() {
        return mJson.containsKey(DETAIL_HASHTML) ? JsonUtil.getInt(mJson, DETAIL_HASHTML) : 1;
    }

    @Override
    public int[] getGradeStarCounts() {
        // Fixed order is download, newHot, quality, profit. The array position is the only thing
        // that tells the four counts apart.
        return new int[]{JsonUtil.getInt(mJson, GRADE_DOWN),
                JsonUtil.getInt(mJson, GRADE_NEWHOT),
                JsonUtil.getInt(mJson, GRADE_QUALITY),
                JsonUtil.getInt(mJson, GRADE_PROFIT)};
    }

    /**
     * Not an interface override. A missing rank key gives 0.
     */
    public int getAppRank() {
        return mJson.containsKey(APP_RANK) ? JsonUtil.getInt(mJson, APP_RANK) : 0;
    }

    @Override
    public String getImageUrl() {
        return JsonUtil.getString(mJson, IMG_URL);
    }

    @Override
    public String getApkUrl() {
        return JsonUtil.getString(mJson, DOWNLOAD_URL);
    }

    @Override
    public String getClassifyName() {
        return JsonUtil.getString(mJson, APP_CLSNAME);
    }

    @Override
    public int getClassifyTitleColor() {
        return JsonUtil.getInt(mJson, CLSS_COLOR);
    }

    @Override
    public Drawable getDrawableIcon() {
        // Ignores the JSON and returns the launcher icon from the App singleton's resources.
        return App.getInstance().getResources().getDrawable(R.mipmap.ic_launcher);
    }

    @Override
    public int getAutoUpdateState() {
        // A missing auto key gives 0.
        return mJson.containsKey(APP_AUTO) ? JsonUtil.getInt(mJson, APP_AUTO) : 0;
    }

    @Override
    public String getHtmlAddress() {
        return JsonUtil.getString(mJson, HTML_ADDRESS);
    }

    @Override
    public String getGiftCode() {
        return JsonUtil.getString(mJson, GIFT_CODE);
    }

    @Override
    public long getGiftExpireDate() {
        return JsonUtil.getLong(mJson, GIFT_EXPIRE);
    }

    @Override
    public String getGiftTotalDate() {
        return JsonUtil.getString(mJson, GIFT_DATE);
    }

    @Override
    public String getPackageName() {
        return JsonUtil.getString(mJson, PKG_NAME);
    }

    @Override
    public String getCrc32() {
        return JsonUtil.getString(mJson, APP_CRC32);
    }

    @Override
    public String getSigMd5() {
        return JsonUtil.getString(mJson, SIG_MD5);
    }

    @Override
    public long getSize() {
        return JsonUtil.getLong(mJson, APP_SIZE);
    }

    @Override
    public String getVersionName() {
        return JsonUtil.getString(mJson, APP_VERNAME);
    }

    @Override
    public long getDetailClassId() {
        return JsonUtil.getLong(mJson, APP_CLASSID);
    }

    @Override
    public String getLanguage() {
        return JsonUtil.getString(mJson, APP_LANG);
    }

    @Override
    public int getAnimaType() {
        return JsonUtil.getInt(mJson, APP_ANIMATION);
    }

    @Override
    public String getDetailSafeTag() {
        return JsonUtil.getString(mJson, APP_SAFETAG);
    }

    @Override
    public String getDetailServicePhone() {
        return JsonUtil.getString(mJson, APP_SERPHONE);
    }

    @Override
    public String getAppCreator() {
        return JsonUtil.getString(mJson, APP_AUTHOR);
    }

    @Override
    public int getTagBgType() {
        return JsonUtil.getInt(mJson, APP_TAG_BG);
    }

    @Override
    public String getTagWord() {
        return JsonUtil.getString(mJson, APP_TAG_WORD);
    }

    @Override
    public String getAppTag() {
        return JsonUtil.getString(mJson, APP_TAG);
    }

    @Override
    public String getScreenShotThumbnail() {
        return JsonUtil.getString(mJson, APP_THUMB);
    }

    @Override
    public String getScreenShotNormalPic() {
        return JsonUtil.getString(mJson, APP_BIGIMG);
    }

    @Override
    public int getItemViewType() {
        // Show types 210, 211, 212, 214 and 215 map to view type 1, and every other value maps to
        // 0. For example, showType 213 yields 0.
        switch (getShowType()) {
            case 210:
            case 211:
            case 212:
            case 214:
            case 215:
                return 1;
            default:
                return 0;
        }

    }

    @Override
    public int getItemSpanCount() {
        // Columns per show type: 212 gives 5, 214 gives 2, 215 gives 6, and 210 and 211 give 4.
        // Any other type, such as 213, falls out of the switch and returns 0, the same types that
        // getItemViewType maps to 0.
        switch (getShowType()) {
            case 212:
                return 5;
            case 214:
                return 2;
            case 215:
                return 6;
            case 210:
            case 211:
                return 4;
        }
        return 0;
    }

    @Override
    public String getPushShellCommand() {
        return JsonUtil.getString(mJson, PUSH_SHELL);
    }

    @Override
    public String getPushTargetBrowser() {
        return JsonUtil.getString(mJson, PUSH_TBROWSER);
    }

    @Override
    public long getBrowTimes() {
        return JsonUtil.getLong(mJson, BROW_TIMES);
    }

    @Override
    public String getCreateTime() {
        return JsonUtil.getString(mJson, CREATE_TIME);
    }

    @Override
    public int getHotWordType() {
        // Constant result; the JSON is not consulted.
        return 0;
    }

    @Override
    public String getSubBannerImgUrl() {
        return JsonUtil.getString(mJson, BANNER_IMG);
    }

    @Override
    public int getPageCurrentIndex() {
        // pi is zero-based in the JSON. pi 0 gives page 1, pi 2 gives page 3, and a missing pi
        // also gives 1.
        return mJson.containsKey(PAGE_CINDEX) ? JsonUtil.getInt(mJson, PAGE_CINDEX) + 1 : 1;
    }

    @Override
    public int getPageEveryPageSize() {
        // Defaults when the keys are missing: 20 items per page here, 1 total item and 0 total
        // pages below.
        return mJson.containsKey(PAGE_SIZE) ? JsonUtil.getInt(mJson, PAGE_SIZE) : 20;
    }

    @Override
    public int getPageTotalItemCount() {
        return mJson.containsKey(PAGE_ITEMTOTAL) ? JsonUtil.getInt(mJson, PAGE_ITEMTOTAL) : 1;
    }

    @Override
    public int getPageTotalPageCount() {
        return mJson.containsKey(PAGE_TOTAL) ? JsonUtil.getInt(mJson, PAGE_TOTAL) : 0;
    }

    @Override
    public int getTabPageId() {
        // A missing tabPageId gives -1, and a missing tabPageIndex below gives 2.
        return mJson.containsKey(TAB_PAGEID) ? JsonUtil.getInt(mJson, TAB_PAGEID) : -1;
    }

    @Override
    public int getTabPagePosition() {
        return mJson.containsKey(TAB_PAGEINDEX) ? JsonUtil.getInt(mJson, TAB_PAGEINDEX) : 2;
    }

    @Override
    public int getAdTypes() {
        // Reads key c0 directly, with no named constant; getOtg does the same with cg.
        return JsonUtil.getInt(mJson, "c0");
    }

    @Override
    public int getPushDefaultTab() {
        // A missing pushTab gives -1.
        return mJson.containsKey(PUSH_TAB) ? JsonUtil.getInt(mJson, PUSH_TAB) : -1;
    }

    @Override
    public String getFilePath() {
        return "";
    }

    @Override
    public int getTargetNum() {
        // The choice goes by presence only: giftNum is read just when the num key is absent.
        return mJson.containsKey(ITEM_NUM) ? JsonUtil.getInt(mJson, ITEM_NUM) : JsonUtil.getInt(mJson, ITEM_NUM_1);
    }

    @Override
    public int getTargetType() {
        return JsonUtil.getInt(mJson, ITEM_TYPE);
    }

    @Override
    public List<BaseInfo> getInfoList(Object... extras) {
        // Expects exactly two extras: the bean Class to create and the array key, which is turned
        // into a string with String.valueOf. Any other count returns null rather than an empty
        // list, and a first extra that is not a Class throws ClassCastException.
        return extras != null && extras.length == 2 ? getList((Class) extras[0], String.valueOf(extras[1])) : null;
    }

    /**
     * Both checkbox flags are fixed at 0 whatever the JSON holds.
     */
    @Override
    public int isShowCheckBox() {
        return 0;
    }

    @Override
    public int isCheckedCheckBox() {
        return 0;
    }

    @Override
    public int getOpenType() {
        return JsonUtil.getInt(mJson, OPEN_TYPE);
    }

    @Override
    public String getDiscussContent() {
        return JsonUtil.getString(mJson, DIS_CONTENT);
    }

    @Override
    public int getDiscussStar() {
        return JsonUtil.getInt(mJson, DIS_STAR);
    }

    public String getDiscussNikeName() {
        // Reads the same name key as getTitle.
        return JsonUtil.getString(mJson, ITEM_NAME);
    }

    @Override
    public int getOtg() {
        return JsonUtil.getInt(mJson, "cg");
    }

    public int getType() {
        // pp wins when it is positive. A pp of 0 or less falls back to p; for example, pp 0 and p
        // 3 give 3.
        int val = JsonUtil.getInt(mJson, "pp");
        return val <= 0 ? JsonUtil.getInt(mJson, "p") : val;
    }

    /**
     * Ignores its argument and returns this object. The cast to T is unchecked, so a T that
     * JsonInfo does not implement fails with ClassCastException where the caller uses the result.
     */
    public <T extends InfoProvider> T getParseHelper(Object healper) {
        return (T) this;
    }
}
