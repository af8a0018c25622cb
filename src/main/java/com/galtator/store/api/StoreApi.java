/*
 * Acts as one shared client for the store's backend: each public method builds a request from
 * JsonUtil.buildBaseInfo plus its own fields, sends it through HttpManager, and turns the JSON
 * reply into BaseInfo beans. Blocking methods hold the singleton's monitor, so at most one of them
 * runs at a time, and they return a list that usually ends with a PageInfo parsed from the same
 * reply. Asynchronous methods return at once and hand their results to a DataCallback from a
 * ResponseHandler. Most methods catch their exceptions and return whatever was built so far.
 * Search history and self-update state are kept in AppPrefs, and the self-update path can install
 * a downloaded package or queue a download.
 */
package com.galtator.store.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;
import com.sdk.lib.download.storage.ApkInstaller;
import com.dalrarel.sdk.install.StorageUtils;
import com.galtator.store.App;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.AppSnippet;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.ClassifyInfo;
import com.galtator.store.bean.DiscussInfo;
import com.galtator.store.bean.EmptyInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.bean.GradeInfo;
import com.galtator.store.bean.HotWordInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.bean.RankInfo;
import com.galtator.store.bean.ScreenShotInfo;
import com.galtator.store.bean.TabInfo;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.PackageUtils;
import com.galtator.store.json.JsonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state besides the lazily created instance, so the synchronized blocking
 * methods below all lock this one object and run one after another; the asynchronous methods take
 * no lock.
 */
public class StoreApi {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StoreApi instance;

    /**
     * Synchronized so two threads calling it first at the same moment cannot create two clients
     * with separate locks.
     */
    public static synchronized StoreApi getInstance(){
        if (instance==null){
            instance = new StoreApi();
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain the client.
     */
    private StoreApi(){
    }

    /**
     * Tag for the request log written by getInsertTab.
     */
    private static String logTag = "HttpController";

    /**
     * Turns the update-check reply into the list of installed apps for which the server offers a
     * newer build, and stores that list through AppInfo.addUpdateAppListToDb when it is not empty.
     * A null root or a status other than 1 gives an empty list and writes nothing.
     */
    private List<AppInfo> parseUpdateApps(JSONObject rootObject){
        List<AppInfo> appInfoList = new ArrayList<>();
        if (rootObject != null) {
            // Only status 1 is read further; for any other value the empty list created above is
            // returned.
            if (JsonUtil.getInt(rootObject, "status") == 1) {
                appInfoList = JsonUtil.parseInfoListWithParser(rootObject, "data", AppInfo.class,
                        new JsonUtil.InfoParser() {
                            @Override
                            public <T extends BaseInfo> T parseInfo(String jsonString) {
                                // Each element string goes through parseUpdateAppInfo instead of
                                // the default AppInfo parsing.
                                AppInfo appInfo = new AppInfo();
                                return (T) appInfo.parseUpdateAppInfo(jsonString);
                            }

                            @Override
                            public <T extends BaseInfo> boolean filterInfo(T info) {
                                if (info == null) {
                                    return false;
                                }
                                if (!(info instanceof AppInfo)) {
                                    return false;
                                }
                                AppInfo appInfo = (AppInfo) info;

                                String packageName = appInfo.getPackageName();
                                if (TextUtils.isEmpty(packageName)) {
                                    return false;
                                }
                                if (!PackageUtils.isPackageInstalled(packageName)) {
                                    return false;
                                }
                                if (!PackageUtils.isInstalled(packageName)) {
                                    return false;
                                }
                                int versionCode = CommonUtils.getInstalledVersionCode(packageName);
                                return appInfo.getVersionCode() > versionCode;
                            }
                        });
                // The database is written only when at least one update survived the filter.
                if (appInfoList.size() > 0) {
                    AppInfo.addUpdateAppListToDb(appInfoList);
                }
            }
        }
        return appInfoList;
    }


    /**
     * Builds an HTML page: every entry of the reply's htmls array, then the PageInfo, which is
     * left out when type is 3. A null root gives an empty list.
     */
    private List<BaseInfo> parseHtmlPage(JSONObject rootObject,int type){
        List<BaseInfo> infoList = new ArrayList<>();
        if (rootObject == null) return infoList;

        PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

        List<HtmlInfo> htmlInfoList = JsonUtil.parseInfoList(rootObject, "htmls", HtmlInfo.class);
        if (htmlInfoList != null && htmlInfoList.size() > 0) {
            infoList.addAll(htmlInfoList);
        }
        // For type 3 the caller gets only the HtmlInfo entries, with no trailing PageInfo.
        if (pageInfo != null && type != 3) {
            infoList.add(pageInfo);
        }
        return infoList;
    }

    /**
     * Parses the eles array of a discovery reply, tagging every element with the sId of father as
     * its fatherId, and appends the PageInfo. father must be non-null because filterInfo
     * dereferences it for each element.
     */
    private List<BaseInfo> parseSubjectElements(JSONObject rootObject, final BaseInfo father){
        List<BaseInfo> infoList = new ArrayList<>();
        if (rootObject == null) return infoList;

        PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

        List<BaseInfo> totalList =
                JsonUtil.parseInfoListWithParser(rootObject, "eles", BaseInfo.class, new JsonUtil.InfoParser() {
                    @Override
                    public <T extends BaseInfo> T parseInfo(String jsonString) {
                        return null;
                    }

                    @Override
                    public <T extends BaseInfo> boolean filterInfo(T info) {
                        // Every element is accepted; the only change made here is the parent link.
                        info.setFatherId(father.getsId());
                        return true;
                    }
                });
        // The PageInfo goes on the list returned by JsonUtil, which is the list the caller
        // receives.
        if (pageInfo != null) {
            totalList.add(pageInfo);
        }
        return totalList;
    }


    /**
     * Loads screenshot data for appId, with the whole body under the singleton's lock like the
     * synchronized methods. A null reply or any exception yields the ScreenShotInfo as parsed so
     * far, possibly still empty.
     */
    public ScreenShotInfo getScreenShot(Context context, long appId) {
        synchronized (this) {
            ScreenShotInfo screenShotInfo = new ScreenShotInfo();
            try {
                JSONObject requestObject = JsonUtil.buildBaseInfo();
                requestObject.put("appId", appId);

                JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/app/getAppImg", requestObject);
                if (rootObject == null) {
                    return screenShotInfo;
                }
                // The object first takes its own fields and list from the reply; the htmls entries
                // are then put in front of that list.
                screenShotInfo.parse(rootObject.toString());
                List<BaseInfo> infoList = JsonUtil.parseInfoList(rootObject, "htmls", BaseInfo.class);
                if (infoList != null && infoList.size() > 0) {
                    List<BaseInfo> resultList = new ArrayList<>();
                    for (BaseInfo info : infoList) {
                        // Null entries are skipped, and each kept entry gets special type 607
                        // before insertion.
                        if (info == null) {
                            continue;
                        }
                        info.setSpecialType(607);
                        resultList.add(info);
                    }
                    List<BaseInfo> oldList = screenShotInfo.getInfoList();
                    // Inserting at index 0 keeps the htmls entries ahead of the existing items in
                    // their own order: existing [s1, s2] and entries [h1, h2] give [h1, h2, s1,
                    // s2].
                    oldList.addAll(0,resultList);
                    screenShotInfo.setList(oldList);
                }
            } catch (Exception ignore) {
            }
            return screenShotInfo;
        }
    }

    /**
     * Returns the local path of an already downloaded package for appInfo, or an empty string. A
     * path is returned only when the file exists, parses as a package, carries this app's own
     * package name, and has a versionCode above the running one; with the running app at 30, a
     * file at 31 is returned and one at 30 gives an empty string.
     */
    public String getDownloadedApkPath(AppInfo appInfo) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getApkUrl())) {
            return "";
        }
        Context context = App.getInstance().getApplicationContext();
        // The path is looked up from a throwaway DownloadTask that carries only the download URL;
        // nothing is enqueued.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.downloadUrl = appInfo.getApkUrl();
        String apkPath = StorageUtils.getDownloadFilePath(App.getInstance().getApplicationContext(), downloadTask);
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        File apkFile = new File(apkPath);
        if (apkFile.exists()) { //apk包已经存在
            AppSnippet installedSnippet = CommonUtils.parseApkSnippet(context, Uri.parse(apkPath));
            if (installedSnippet == null) {
                return "";
            }
            // A package with any other name is rejected even when it sits at the expected path.
            if (!context.getPackageName().equals(installedSnippet.getPackageName())) {
                return "";
            }
            int versionCode = CommonUtils.getAppVersionCode();
            // Equal or older builds are rejected, so the running version is not offered again.
            if (installedSnippet.getVersionCode() <= versionCode) {
                return "";
            }
            return apkPath;
        }
        return "";
    }

    /**
     * Assembles the search landing list in this order: hot words from eles, then saved history
     * words, then the PageInfo. A null reply or an exception returns whatever was added by then.
     */
    public List<BaseInfo> getSearchSubject(Context context) {
        synchronized (this) {
            List<BaseInfo> infoList = new ArrayList<>();
            try {
                JSONObject requestObject = JsonUtil.buildBaseInfo();
                JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/subject/getSearchSubject", requestObject);
                if (rootObject == null) {
                    return infoList;
                }
                PageInfo pageInfo = new PageInfo().parse(rootObject.toString());
                // The raw array is read separately so its size can be stamped on each hot word.
                final JSONArray elements = JsonUtil.getJsonArray(rootObject, "eles");
                List<BaseInfo> hotWords = JsonUtil.parseInfoListWithParser(rootObject, "eles", BaseInfo.class, new JsonUtil.InfoParser() {
                    @Override
                    public <T extends BaseInfo> T parseInfo(String jsonString) {
                        return null;
                    }

                    @Override
                    public <T extends BaseInfo> boolean filterInfo(T info) {
                        // Every hot word gets view type 1 and a span count equal to the number of
                        // eles entries, so four entries give each item a span of 4.
                        BaseInfo baseInfo = info;
                        baseInfo.setItemViewType(1);
                        baseInfo.setItemSpanCount(elements.size());
                        return true;
                    }
                });
                if (hotWords != null && hotWords.size() > 0) {
                    infoList.addAll(hotWords);
                }
                // History is the comma-joined string written by saveSearchHistory, newest first;
                // each piece becomes a HotWordInfo of type 1 in that order.
                String history = (String) AppPrefs.getInstance().get("searchhistory", "");
                if (!TextUtils.isEmpty(history)) {
                    // A word that itself contained a comma comes back here as separate entries.
                    String[] searches = history.split(",");
                    if (searches != null && searches.length > 0) {
                        for (String search : searches) {
                            HotWordInfo hotWordInfo = new HotWordInfo(search);
                            hotWordInfo.setHotWordType(1);
                            infoList.add(hotWordInfo);
                        }
                    }
                }
                if (pageInfo != null) {
                    infoList.add(pageInfo);
                }
            } catch (Exception ignore) {
            }
            return infoList;
        }
    }

    /**
     * Loads one page of the quality page. Items are collected inside filterInfo, the value
     * returned by parseInfoListWithParser is discarded, and the PageInfo is appended at the end.
     */
    public synchronized List<BaseInfo> getQualityPage(Context context, int pageIndex) {
        final List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("pi", pageIndex);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/subject/getQualityPage", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

            JsonUtil.parseInfoListWithParser(rootObject, "eles", BaseInfo.class,
                    new JsonUtil.InfoParser() {
                        // Holds the string parseInfo last received; filterInfo hands it to
                        // addInfoToList together with each item.
                        String lastKey = "";

                        @Override
                        public <T extends BaseInfo> T parseInfo(String jsonString) {
                            lastKey = jsonString;
                            return null;
                        }

                        @Override
                        public <T extends BaseInfo> boolean filterInfo(T info) {
                            // When addInfoToList reports false the item is appended to infoList as
                            // is.
                            if (!JsonUtil.addInfoToList(infoList, info, lastKey)) {
                                infoList.add(info);
                            }
                            // Returns false for every item after placing it in infoList itself, so
                            // infoList is the only collection of results.
                            return false;
                        }
                    });
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * Loads one page of comments for appId: the DiscussInfo entries from comments, then the
     * PageInfo. pageIndex is sent as pi.
     */
    public synchronized List<BaseInfo> getComments(Context context, long appId, int pageIndex) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);
            requestObject.put("pi", pageIndex);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/comment/getComments", requestObject);
            if (rootObject == null) {
                return infoList;
            }

            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

            List<DiscussInfo> discussInfoList = JsonUtil.parseInfoList(rootObject, "comments", DiscussInfo.class);
            if (discussInfoList != null && discussInfoList.size() > 0) {
                infoList.addAll(discussInfoList);
            }
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * Blocking form of getHtmlsAsync; parsing is shared through parseHtmlPage, so type 3 again
     * drops the PageInfo. infoList stays null only when an exception is thrown before
     * parseHtmlPage returns; a null reply still yields an empty list.
     */
    public synchronized List<BaseInfo> getHtmls(Context context, long appId, final int type, int pageIndex) {
        List<BaseInfo> infoList = null;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);
            requestObject.put("type", type);
            requestObject.put("pi", pageIndex);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/htmlpage/getHtmls", requestObject);
            infoList = parseHtmlPage(rootObject, type);
        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * Loads all categories of the given type; each ClassifyInfo is given classify type 1, then the
     * PageInfo is appended.
     */
    public synchronized List<BaseInfo> getAllCategory(Context context, String type) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("type", type);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/category/getAllCategory", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());


            // The raw List cast lets the ClassifyInfo list be added to a BaseInfo list.
            List<BaseInfo> classList = (List) JsonUtil.parseInfoListWithParser(rootObject, "cs", ClassifyInfo.class,
                    new JsonUtil.InfoParser() {
                        @Override
                        public <T extends BaseInfo> T parseInfo(String jsonString) {
                            return null;
                        }

                        @Override
                        public <T extends BaseInfo> boolean filterInfo(T info) {
                            ClassifyInfo classifyInfo = (ClassifyInfo) info;
                            classifyInfo.setClassifyType(1);
                            return true;
                        }
                    });
            if(classList != null && classList.size() > 0){
                infoList.addAll(classList);
            }
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * Records keyword in search history before the request, so it is saved even when the request
     * fails. Each result is stamped with the keyword and type, and the PageInfo goes last.
     */
    public synchronized List<BaseInfo> searchApps(Context context, final String keyword, final long type, int pageIndex) {
        saveSearchHistory(keyword);
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            // The word is URL-encoded in UTF-8 before going into the JSON, so "a b" is sent as
            // "a+b". A null keyword throws here and the catch returns the empty list;
            // saveSearchHistory has already returned early for it.
            requestObject.put("word", URLEncoder.encode(keyword, "utf-8"));
            requestObject.put("pi", pageIndex);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/search/getSearchResult", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

            List<BaseInfo> appsList = JsonUtil.parseInfoListWithParser(rootObject, "apps", BaseInfo.class, new JsonUtil.InfoParser() {
                @Override
                public <T extends BaseInfo> T parseInfo(String jsonString) {return null;}

                @Override
                public <T extends BaseInfo> boolean filterInfo(T info) {
                    // The search word and type are attached to every hit.
                    info.setDownSearchWord(keyword);
                    info.setDownSearchType(type);
                    return true;
                }
            });
            if(appsList != null && appsList.size() > 0){
                infoList.addAll(appsList);
            }
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * Fetches a rank title asynchronously and passes one RankInfo to onInfoChanged; a null reply
     * delivers nothing, and nothing is sent when callback is null.
     */
    public void getRankTitle(Context context, int type, final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("type", type);

            // The instance returned here is discarded; the request itself goes through the static
            // getAsync.
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/rank/getRankTitle", requestObject, 1, new ResponseHandler() {
                @Override
                public void onSuccess(JSONObject rootObject) {
                    super.onSuccess(rootObject);
                    if (rootObject == null) {
                        return;
                    }
                    RankInfo rankInfo = new RankInfo();
                    // The same reply string fills both the RankInfo fields and its app list from
                    // apps.
                    rankInfo.parse(rootObject.toString());
                    rankInfo.parseInfoList(rootObject.toString(), AppInfo.class, "apps");
                    callback.onInfoChanged(rankInfo);
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Asynchronous form of getHtmls with the same request fields and parseHtmlPage rules; the list
     * goes to onInfoListUpdated, and a null reply delivers nothing.
     */
    public void getHtmlsAsync(Context context, long appId, final int type, int pageIndex,
                                            final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);
            requestObject.put("type", type);
            requestObject.put("pi", pageIndex);

            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/htmlpage/getHtmls",
                    requestObject, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) return;
                            List<BaseInfo> htmlInfoList = parseHtmlPage(rootObject, type);
                            callback.onInfoListUpdated(htmlInfoList);
                        }
                    });

        } catch (Exception ignore) {
        }
    }

    /**
     * Posts a rated comment; the status read from the reply is passed to onCountChanged, or 0 when
     * the reply is empty or not JSON.
     */
    public void addComment(Context context, long appId, int star, String name, String comment,
                                             final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);
            requestObject.put("star", star);
            // Both name and comment are URL-encoded in UTF-8; a null for either throws and the
            // comment is never sent.
            requestObject.put("name", URLEncoder.encode(name, "utf-8"));
            requestObject.put("comment", URLEncoder.encode(comment, "utf-8"));
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/comment/addComment",
                    requestObject, 0, new ResponseHandler() {
                        // With mode 0 this handler overrides only onError and takes the reply from
                        // its string argument.
                        @Override
                        public void onError(String errorString) {
                            int status = 0;
                            if (!TextUtils.isEmpty(errorString)) {
                                JSONObject rootObject = JsonUtil.parseJsonObject(errorString);
                                if (rootObject != null) {
                                    status = JsonUtil.getInt(rootObject, "status");
                                }
                            }
                            callback.onCountChanged(status);
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Fetches app details asynchronously and delivers [AppInfo, GradeInfo] to onInfoListChanged,
     * both parsed from the same reply and both set to the requested appId.
     */
    public void getApp(Context context, final long appId, final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);

            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/app/getApp",
                    requestObject, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) return;
                            String jsonString = rootObject.toString();
                            if (TextUtils.isEmpty(jsonString)) return;

                            List<BaseInfo> infoList = new ArrayList<>();
                            AppInfo appInfo = new AppInfo().parse(jsonString.toString());
                            // appId is set from the request so the beans carry it whatever the
                            // reply holds.
                            appInfo.setAppId(appId);
                            infoList.add(appInfo);
                            GradeInfo gradeInfo = new GradeInfo().parse(jsonString.toString());
                            gradeInfo.setAppId(appId);
                            infoList.add(gradeInfo);
                            callback.onInfoListChanged(infoList);
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Claims a gift and updates giftInfo in place: its state becomes the reply's status, and on
     * status 1 any non-empty giftCode and imgUrl are copied over. The object is then saved and
     * handed to onGiftLoaded; an empty reply delivers null and saves nothing.
     */
    public void receiveGift(Context context, final GiftInfo giftInfo, final DataCallback callback) {
        if (callback == null || giftInfo == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("giftId", giftInfo.getsId());
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/gift/receiveGift", requestObject,
                    0, new ResponseHandler() {
                        @Override
                        public void onError(String errorString) {
                            GiftInfo temp = null;
                            if (TextUtils.isEmpty(errorString)) {
                                temp = null;
                            } else {
                                JSONObject rootObject = JsonUtil.parseJsonObject(errorString);
                                int status = JsonUtil.getInt(rootObject, "status");
                                // The state is set for every non-empty reply, whether or not the
                                // claim succeeded.
                                giftInfo.setGiftState(status);
                                if (rootObject != null && status == 1) {
                                    JSONObject dataObject = JsonUtil.getJsonObject(rootObject, "data");
                                    if (dataObject != null) {
                                        String giftCode = "";
                                        if (dataObject.containsKey("giftCode")) {
                                            giftCode = JsonUtil.getString(dataObject, "giftCode");
                                        }
                                        String imgUrl = "";
                                        if (dataObject.containsKey("imgUrl")) {
                                            imgUrl = JsonUtil.getString(dataObject, "imgUrl");
                                        }
                                        // Blank values are ignored, so a reply without a code
                                        // keeps whatever code the object already held.
                                        if (!TextUtils.isEmpty(imgUrl)) {
                                            giftInfo.setGiftImgUrl(imgUrl);
                                        }
                                        if (!TextUtils.isEmpty(giftCode)) {
                                            giftInfo.setGiftCode(giftCode);
                                        }
                                    }
                                }
                                // Saved regardless of status, so an unsuccessful claim is stored
                                // with its status as well.
                                GiftInfo.addGiftToDb(giftInfo);
                                temp = giftInfo;
                            }
                            callback.onGiftLoaded(temp);
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Fetches the quality page title as one BaseInfo for onInfoSelected; a null reply delivers
     * nothing.
     */
    public void getQualityPageTitle(Context context, final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/subject/getQualityPageTitle", requestObject, 1,
                    new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) return;
                            BaseInfo info = new BaseInfo().parse(rootObject.toString());
                            callback.onInfoSelected(info);
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Fetches search suggestions for keyword: app entries from eles, then word entries from words,
     * then the PageInfo, all given to onInfoListRemoved. When both arrays yield nothing the
     * callback is not called.
     */
    public void getSuggestWords(Context context, final String keyword,final DataCallback callback, final int type) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("word", URLEncoder.encode(keyword, "utf-8"));
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/search/getSuggestWord",
                    requestObject, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) {
                                return;
                            }
                            List<BaseInfo> baseInfoList = new ArrayList<>();
                            List<BaseInfo> appSuggestList = JsonUtil.parseInfoListWithParser(
                                    rootObject, "eles", BaseInfo.class, new JsonUtil.InfoParser() {
                                        @Override
                                        public <T extends BaseInfo> T parseInfo(String jsonString) {
                                            return null;
                                        }

                                        @Override
                                        public <T extends BaseInfo> boolean filterInfo(T info) {
                                            // Only AppInfo entries are stamped with the search
                                            // word, type, view type 0 and span count 1; other
                                            // element types pass through unchanged.
                                            if (info instanceof AppInfo) {
                                                AppInfo appInfo = (AppInfo) info;
                                                appInfo.setDownSearchWord(keyword);
                                                appInfo.setDownSearchType(type);
                                                appInfo.setItemViewType(0);
                                                appInfo.setItemSpanCount(1);
                                            }
                                            return true;
                                        }
                                    });
                            if (appSuggestList != null && appSuggestList.size() > 0) {
                                baseInfoList.addAll(appSuggestList);
                            }

                            List<BaseInfo> wordSuggestList = (List) JsonUtil.parseInfoListWithParser(
                                    rootObject, "words", HotWordInfo.class, new JsonUtil.InfoParser() {
                                        @Override
                                        public <T extends BaseInfo> T parseInfo(String jsonString) {
                                            // Each words entry string is given straight to the
                                            // HotWordInfo constructor.
                                            HotWordInfo hotWordInfo = new HotWordInfo(jsonString);
                                            return (T) hotWordInfo;
                                        }

                                        @Override
                                        public <T extends BaseInfo> boolean filterInfo(T info) {
                                            HotWordInfo hotWordInfo = (HotWordInfo) info;
                                            // Suggestions get hot word type 2, while history
                                            // entries in getSearchSubject get type 1.
                                            hotWordInfo.setHotWordType(2);
                                            return true;
                                        }
                                    });
                            if (wordSuggestList != null && wordSuggestList.size() > 0) {
                                baseInfoList.addAll(wordSuggestList);
                            }
                            // An empty result returns before the PageInfo is parsed, so the
                            // callback never receives a list holding only a PageInfo.
                            if (baseInfoList.size() == 0) {
                                return;
                            }
                            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());
                            if (pageInfo != null) {
                                baseInfoList.add(pageInfo);
                            }
                            callback.onInfoListRemoved(baseInfoList);
                        }
                    });
        } catch (Exception ignore) {
        }
    }



    /**
     * Moves search to the front of the comma-joined history in AppPrefs, removing any earlier
     * copy. With stored "a,b,c" and search "b", the copy is removed to give "a,c,", the trailing
     * comma is trimmed, and "b,a,c" is saved. An empty or null search changes nothing.
     */
    public static void saveSearchHistory(String search) {
        String save = (String) AppPrefs.getInstance().get("searchhistory", "");
        if (TextUtils.isEmpty(search)) {
            return;
        }
        // With an empty history the split gives one empty entry, which becomes "," and is trimmed
        // away later, so the first search is saved alone.
        String[] saveArray = save.split(",");
        if (saveArray != null && saveArray.length > 0) {
            save = "";
            for (int i = 0; i < saveArray.length; i++) {
                String input = saveArray[i];
                if (!input.equals(search)) {
                    save = save + input + ",";
                }
            }
        }
        // When more than 20 entries remain, the last and oldest one is dropped: 21 remaining
        // become 20, and the new word at the front makes 21.
        String[] historyArray = save.split(",");
        if (historyArray != null && historyArray.length > 20) {
            save = "";
            for (int i = 0; i < historyArray.length - 1; i++) {
                String input = historyArray[i];
                save = save + input + (i == (historyArray.length - 2) ? "" : ",");
            }
        }
        // Collapses double commas and trims a comma at either end so no empty entries are stored.
        save = save.replaceAll(",,", ",");
        if (save.endsWith(",")) {
            save = save.substring(0, save.length() - 1);
        }
        if (save.startsWith(",")) {
            save = save.replaceFirst(",", "");
        }
        // When the remaining history equals search the word is not prepended again; otherwise it
        // is joined in front, with no comma if nothing else remains.
        String history = !save.equals(search) ? search + (TextUtils.isEmpty(save) ? "" : ",") + save : save;
        AppPrefs.getInstance().put("searchhistory", history);
    }

    /**
     * Posts a download log with packageName and, under the key appId, the type argument. The body
     * is a bare JSON object sent with postAsync, without the base fields other requests get from
     * buildBaseInfo, and no result is reported.
     */
    public void uploadAdDownloadLog(Context context, String type, final String pkg) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("packageName", pkg);
            jsonParams.put("appId", type);

            HttpManager.getInstance(context).postAsync("http://account.example/account/ad/download/logs", jsonParams.toJSONString(),
                    0, new ResponseHandler() {
                        @Override
                        public void onError(String errorString) {
                            Log.e("success","success partnerAdLogs");
                        }
                    });
        }catch (Exception e){
        }
    }


    /**
     * Sends feedback text and contact, both URL-encoded in UTF-8, and passes the reply's status to
     * onPositionChanged, or 0 when the reply is empty or not JSON.
     */
    public void addFeedback(Context context, String content, String contact,
                                          final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("content", URLEncoder.encode(content, "utf-8"));
            requestObject.put("contact", URLEncoder.encode(contact, "utf-8"));
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/comment/addFeedback",
                    requestObject, 0, new ResponseHandler() {
                        @Override
                        public void onError(String errorString) {
                            int status = 0;
                            if (!TextUtils.isEmpty(errorString)) {
                                JSONObject rootObject = JsonUtil.parseJsonObject(errorString);
                                if (rootObject != null) {
                                    status = JsonUtil.getInt(rootObject, "status");
                                }
                            }
                            callback.onPositionChanged(status);
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Reports an operation on an app to the statistics endpoint; the handler does nothing with the
     * reply, so the caller gets no result.
     */
    public void reportAppStatistics(Context context, String appId, String appName, String packageName,
                                        int operateType) {
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);
            requestObject.put("appName", appName);
            requestObject.put("packageName", packageName);
            requestObject.put("operateType", operateType);
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center_statistics/appStatistics/addAppStatistics",
                    requestObject, 0, new ResponseHandler() {
                        @Override
                        public void onError(String errorString) {
                            if (TextUtils.isEmpty(errorString)) {

                            }
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Sends the names of installed packages and returns the apps with newer server builds as
     * filtered by parseUpdateApps, which also stores them. Returns null for an empty reply or when
     * an exception is thrown before parsing, and an empty list for a reply without status 1.
     */
    public synchronized List<AppInfo> getUpdatableApps(Context context) {
        List<AppInfo> appInfoList = null;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();

            // The package list from JsonUtil.getInstalledPackages is sent as a JSON array under
            // pkgNames.
            JSONArray nameArray = JsonUtil.getInstalledPackages();
            requestObject.put("pkgNames", nameArray);
            HttpManager.getInstance(context);
            String result = HttpManager.getSync("http://store.example/game_center/package/updateApps", requestObject);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            appInfoList = parseUpdateApps(JsonUtil.parseJsonObject(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfoList;
    }

    /**
     * Loads a discovery page and picks a parser by the reply's show type: 228 goes to
     * parseSubjectElements, 116 to parseElesWithHeader, and any other value leaves the list empty.
     */
    public synchronized List<BaseInfo> getDiscoveryPage(Context context, int pageIndex) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("pi", pageIndex);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/subject/getDiscoveryPage", requestObject);
            if (rootObject == null) return infoList;

            // The reply is first read as a plain BaseInfo to obtain its show type and, for 228,
            // the sId that becomes each element's fatherId.
            BaseInfo info = new BaseInfo().parse(rootObject.toString());

            if (info == null) {
                return infoList;
            }
            int showType = info.getShowType();
            switch (showType) {
                //主题样式
                case 228:
                    infoList = parseSubjectElements(rootObject, info);
                    break;
                //带查看更多标题列表样式
                case 116:
                    infoList = parseElesWithHeader(rootObject, pageIndex);
                    break;
            }
        } catch (Exception e) {
        }
        return infoList;
    }

    /**
     * Collects eles items through addInfoToList as getQualityPage does, puts an EmptyInfo(3) in
     * front on page 1 when any item was collected, and appends the PageInfo.
     */
    private List<BaseInfo> parseElesWithHeader(JSONObject rootObject, int pageIndex) {
        final List<BaseInfo> infoList = new ArrayList<>();
        if (rootObject == null) return infoList;

        PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

        JsonUtil.parseInfoListWithParser(rootObject, "eles", BaseInfo.class, new JsonUtil.InfoParser() {
            String lastKey = "";

            @Override
            public <T extends BaseInfo> T parseInfo(String jsonString) {
                lastKey = jsonString;
                return null;
            }

            @Override
            public <T extends BaseInfo> boolean filterInfo(T info) {
                if (!JsonUtil.addInfoToList(infoList, info, lastKey)) {
                    infoList.add(info);
                }
                return false;
            }
        });
        // The leading EmptyInfo is added only on page 1, so for pageIndex 2 or an empty page 1 the
        // list starts with the first item.
        if (pageIndex == 1 && infoList.size() > 0) {
            infoList.add(0, new EmptyInfo(3));
        }
        if (pageInfo != null) {
            infoList.add(pageInfo);
        }
        return infoList;
    }

    /**
     * Blocking form of getApp: returns [AppInfo, GradeInfo] parsed from the same reply and both
     * set to appid, or an empty list for a null reply.
     */
    public synchronized List<BaseInfo> getAppWithGrade(Context context, long appid) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appid);
            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/app/getApp", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            AppInfo appInfo = new AppInfo().parse(rootObject.toString());
            appInfo.setAppId(appid);
            infoList.add(appInfo);
            GradeInfo gradeInfo = new GradeInfo().parse(rootObject.toString());
            gradeInfo.setAppId(appid);
            infoList.add(gradeInfo);
        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * Loads one page of a rank list. subjectId is sent under the key appId with type fixed at 1,
     * and each app's sort value is set from its app rank before the PageInfo is appended.
     */
    public synchronized List<BaseInfo> getRank(Context context, long subjectId, int pageIndex) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", subjectId);
            requestObject.put("type", 1);
            requestObject.put("pi", pageIndex);
            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/rank/getRank", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());
            List<BaseInfo> appList = (List) JsonUtil.parseInfoListWithParser(rootObject, "apps",
                    AppInfo.class, new JsonUtil.InfoParser() {
                        @Override
                        public <T extends BaseInfo> T parseInfo(String jsonString) {
                            return null;
                        }

                        @Override
                        public <T extends BaseInfo> boolean filterInfo(T info) {
                            info.setSort(info.getAppRank());
                            return true;
                        }
                    });
            if(appList != null && appList.size() >0){
                infoList.addAll(appList);
            }
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }

        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * 检测应用自升级信息
     */
    public void checkSelfUpdate() {
        // Runs under the singleton's lock and only with a network connection. Checks run at most
        // once per 43,200,000 ms (12 hours), and the time is stored before the request so a failed
        // check also waits out the interval; with the default of 0 the first call always proceeds.
        // A status-1 reply with data leads to a silent install of a valid downloaded package, or
        // on Wi-Fi to a queued download; otherwise the update info goes to
        // CommonUtils.handleAppInfo.
        synchronized (this) {
            if (NetworkStateHelper.getInstance().isNetworkConnected()) {
                long lastCheck = (long) AppPrefs.getInstance().get("lastUpdateCheck", 0L);
                long now = System.currentTimeMillis();
                if (now - lastCheck < 43200000L) {
                    return;
                }
                AppPrefs.getInstance().put("lastUpdateCheck", now);

                Context context = App.getInstance().getApplicationContext();
                try {
                    JSONObject requestObject = JsonUtil.buildBaseInfo();
                    // The process name is sent under the key signature.
                    requestObject.put("signature", CommonUtils.getProcessName());

                    HttpManager.getInstance(context);
                    final String result = HttpManager.getSync("http://store.example/game_center/package/getPkg", requestObject);
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    JSONObject rootObject = JsonUtil.parseJsonObject(result);
                    // Any reply other than status 1, including text that does not parse, clears
                    // the new-edition flag; status 1 sets it before the data is checked.
                    if (rootObject == null || JsonUtil.getInt(rootObject, "status") != 1) {
                        AppPrefs.getInstance().put("isHasSelfNewEdition", false);
                        return;
                    } else {
                        AppPrefs.getInstance().put("isHasSelfNewEdition", true);
                    }

                    JSONObject dataObject = JsonUtil.getJsonObject(rootObject, "data");
                    if (dataObject == null) return;

                    AppInfo updateApp = new AppInfo().parse(dataObject.toString());
                    updateApp.setDownDoiType(3);
                    // When the offered version is above the one last recorded, the stored version
                    // is raised and IsFirstSettingClick is reset to 0; the same or an older offer
                    // leaves both untouched.
                    int newVersionCode = (int) AppPrefs.getInstance().get("newVersionCode", 0);
                    if (newVersionCode < updateApp.getVersionCode()) {
                        AppPrefs.getInstance().put("IsFirstSettingClick", 0);
                        AppPrefs.getInstance().put("newVersionCode", updateApp.getVersionCode());
                    }
                    // Goes through getDownloadedApkPath, so a package is installed only if it
                    // exists, belongs to this app and has a higher versionCode than the running
                    // build.
                    String apkPath = StoreApi.getInstance().getDownloadedApkPath(updateApp);
                    if (apkPath != null && !TextUtils.isEmpty(apkPath)) {
                        boolean result1 = ApkInstaller.installSilently(context, apkPath, updateApp.getPackageName(), false);
                        // A successful install ends here; a failed one falls through to
                        // handleAppInfo below.
                        if (result1) {
                            return;
                        }
                    } else {
                        DownloadTask task = DownloadTask.fromDownloadInfo(updateApp);
                        // On Wi-Fi the download is queued at once with manualUpdate set to false;
                        // on other networks only handleAppInfo runs.
                        if (NetworkStateHelper.getInstance().isWifiConnected()) {
                            AppPrefs.getInstance().put("manualUpdate", false);
                            CommonUtils.handleAppInfo(updateApp);
                            DownloadService.enqueueTask(context, 0, task);
                            return;
                        }
                    }
                    CommonUtils.handleAppInfo(updateApp);
                } catch (Exception ignore) {
                }
            }
        }
    }


    /**
     * Fetches short app details and passes one AppInfo to onInfoRemoved; a null reply delivers
     * nothing.
     */
    public void getShortApp(Context context, final long appId, final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);

            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/app/getShortApp",
                    requestObject, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) return;
                            AppInfo appInfo = new AppInfo().parse(rootObject.toString());
                            callback.onInfoRemoved(appInfo);
                        }
                    });
        } catch (Exception ignore) {
        }
    }


    /**
     * Fetches recommended apps and delivers up to 9 of them, each set for a three-column span,
     * with the first one checked and an end marker appended. Nothing is delivered when no app
     * passes the filter.
     */
    public void getRecommendApps(Context context, final DataCallback appsCallback) {
        if (appsCallback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();

            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/app/getRecommendApps",
                    requestObject, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) return;

                            ArrayList<BaseInfo> appsResult = new ArrayList<>();
                            List<BaseInfo> appInfoList = (List) JsonUtil.parseInfoListWithParser(rootObject, "apps", AppInfo.class,
                                    new JsonUtil.InfoParser() {
                                        // Counts accepted apps only; rejected ones do not use up
                                        // the limit.
                                        int count = 0;

                                        @Override
                                        public <T extends BaseInfo> T parseInfo(String jsonString) {
                                            return null;
                                        }

                                        @Override
                                        public <T extends BaseInfo> boolean filterInfo(T info) {
                                            // Once 9 apps are accepted the rest are dropped: with
                                            // 12 offered and 2 rejected by the version check, the
                                            // first 9 of the other 10 are kept.
                                            if (count >= 9) {
                                                return false;
                                            }
                                            // Apps for which PackageUtils.isVersionAtLeast returns
                                            // true for the offered versionCode are skipped.
                                            if (PackageUtils.isVersionAtLeast(info.getPackageName(), info.getVersionCode())) {
                                                return false;
                                            }
                                            info.setItemSpanCount(3);
                                            info.setItemViewType(1);
                                            info.setDownCurrentPageId(102L);
                                            info.setDownFromPageId(102L);
                                            count++;
                                            return true;
                                        }
                                    });
                            if (appInfoList != null && appInfoList.size() > 0) {
                                // Only the first app's check box is set to 1; the others keep
                                // their parsed value.
                                AppInfo firstApp = (AppInfo) appInfoList.get(0);
                                firstApp.setCheckedCheckBox(1);
                                appInfoList.set(0, firstApp);
                                appsResult.addAll(appInfoList);
                                PageInfo pageInfo = new PageInfo();
                                // The trailing marker comes from parseEnd on a fresh PageInfo
                                // rather than from the reply.
                                appsResult.add(pageInfo.parseEnd());
                                appsCallback.onInfoListLoaded(appsResult);
                            }
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Same request and parsing as getDiscoveryPage, but also returns a type: 204 with
     * parseSubjectElements for show type 228, 205 with parseElesWithHeader for 116. Returns null
     * for a null reply, a null parse or an exception.
     */
    public synchronized Pair<Integer, List<BaseInfo>> getDiscoveryPageWithType(Context context, int pageIndex) {
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("pi", pageIndex);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/subject/getDiscoveryPage", requestObject);
            if (rootObject == null) return null;

            BaseInfo info = new BaseInfo().parse(rootObject.toString());
            List<BaseInfo> infoList = null;
            // Starts at 205 so any other show type still returns a pair, with 205 and a null list.
            int type = 205;
            if (info == null) {
                return null;
            }
            int showType = info.getShowType();
            switch (showType) {
                //主题样式
                case 228:
                    type = 204;
                    infoList = parseSubjectElements(rootObject, info);
                    break;
                //带查看更多标题列表样式
                case 116:
                    type = 205;
                    infoList = parseElesWithHeader(rootObject, pageIndex);
                    break;
            }
            return new Pair<Integer, List<BaseInfo>>(type, infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns two HtmlInfo containers, type 2 holding strPages and type 1 holding actPages,
     * followed by the PageInfo. Both containers are added even when their arrays are empty.
     */
    public synchronized List<BaseInfo> getUnionHtmls(Context context, long appId) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/htmlpage/getUnionHtmls", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

            HtmlInfo openHtmlInfo = new HtmlInfo();
            openHtmlInfo.setHtmlType(2);
            // Each container takes its child list from a different key of the same reply string.
            openHtmlInfo.parseInfoList(rootObject.toString(), HtmlInfo.class, "strPages");
            infoList.add(openHtmlInfo);

            HtmlInfo actiHtmlInfo = new HtmlInfo();
            actiHtmlInfo.setHtmlType(1);
            actiHtmlInfo.parseInfoList(rootObject.toString(), HtmlInfo.class, "actPages");
            infoList.add(actiHtmlInfo);

            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }

    /**
     * Loads one page of apps in category cid; each app gets cid as its fatherId, then the PageInfo
     * is appended.
     */
    public synchronized List<BaseInfo> getAppsByCategory(Context context, final long cid, int pageIndex) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("cId", cid);
            requestObject.put("pi", pageIndex);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/category/getAppsByCid", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());
            List<BaseInfo> appsInfo =(List) JsonUtil.parseInfoListWithParser(rootObject, "apps", AppInfo.class, new JsonUtil.InfoParser() {
                @Override
                public <T extends BaseInfo> T parseInfo(String jsonString) {
                    return null;
                }

                @Override
                public <T extends BaseInfo> boolean filterInfo(T info) {
                    info.setFatherId(cid);
                    return true;
                }
            });
            if (appsInfo != null && appsInfo.size() > 0){
                infoList.addAll(appsInfo);
            }
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }


    /**
     * Sends only the base request fields to the uuid endpoint; the reply is ignored.
     */
    public void uploadUuid(Context context) {
        try {
            JSONObject jsonParams = JsonUtil.buildBaseInfo();
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center_statistics/appUuid/addUuid", jsonParams,
                    0, new ResponseHandler() {
                        @Override
                        public void onError(String errorString) {
                            if (TextUtils.isEmpty(errorString)) {
                                return;
                            }
                        }
                    });
        }catch (Exception e){

        }
    }

    /**
     * Fetches rolling search words, each string wrapped in a HotWordInfo, and gives them to
     * onInfoListSelected in a new list. Nothing is delivered for a null reply or when no words are
     * parsed.
     */
    public void getSearchRollWords(Context context, final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/search/getSearchRollWord", requestObject, 1,
                    new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) return;
                            List<BaseInfo> searchRollWords = (List) JsonUtil.parseInfoListWithParser(rootObject, "words", HotWordInfo.class, new JsonUtil.InfoParser() {
                                @Override
                                public <T extends BaseInfo> T parseInfo(String jsonString) {
                                    return (T) new HotWordInfo(jsonString);
                                }

                                @Override
                                public <T extends BaseInfo> boolean filterInfo(T info) {
                                    return true;
                                }
                            });

                            if (searchRollWords == null || searchRollWords.size() == 0) return;
                            List<BaseInfo> infoList = new ArrayList<>();
                            infoList.addAll(searchRollWords);
                            callback.onInfoListSelected(infoList);
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Loads the gifts of appId from gifts, then the PageInfo; a null reply gives an empty list.
     */
    public synchronized List<BaseInfo> getGifts(Context context, long appId) {
        List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("appId", appId);

            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/gift/getGifts", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

            List<BaseInfo> giftList = (List) JsonUtil.parseInfoList(rootObject, "gifts", GiftInfo.class);
            if (giftList != null && giftList.size() > 0){
                infoList.addAll(giftList);
            }
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }


    /**
     * Loads one page of a subject the way getQualityPage loads its page, except that each item
     * first gets subjectId as its fatherId.
     */
    public synchronized List<BaseInfo> getSubject(Context context, final long subjectId, int pageIndex) {
        final List<BaseInfo> infoList = new ArrayList<>();
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("subId", subjectId);
            requestObject.put("pi", pageIndex);
            JSONObject rootObject = HttpManager.getInstance(context).getJsonSync("http://store.example/game_center/subject/getSubject", requestObject);
            if (rootObject == null) {
                return infoList;
            }
            PageInfo pageInfo = new PageInfo().parse(rootObject.toString());

            JsonUtil.parseInfoListWithParser(rootObject, "eles", BaseInfo.class, new JsonUtil.InfoParser() {
                String lastKey = "";

                @Override
                public <T extends BaseInfo> T parseInfo(String jsonString) {
                    lastKey = jsonString;
                    return null;
                }

                @Override
                public <T extends BaseInfo> boolean filterInfo(T info) {
                    // The parent id is set before addInfoToList, so it is present whether that
                    // call places the item or it is appended here.
                    info.setFatherId(subjectId);
                    if (!JsonUtil.addInfoToList(infoList, info, lastKey)) {
                        infoList.add(info);
                    }
                    return false;
                }
            });
            if (pageInfo != null) {
                infoList.add(pageInfo);
            }
        } catch (Exception ignore) {
        }
        return infoList;
    }


    /**
     * Fetches first-screen data and calls onInfoClicked even for a null reply, passing null in
     * that case.
     */
    public void getFirstScreen(Context context, final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/screen/getFirstScreen", requestObject, 1,
                    new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            BaseInfo info = null;
                            if (rootObject != null) {
                                info = new BaseInfo().parse(rootObject.toString());
                            }
                            callback.onInfoClicked(info);
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Fetches tab data and passes one TabInfo to onTabLoaded; a null reply delivers nothing. The
     * request body is written to the error log first.
     */
    public void getInsertTab(Context context, final DataCallback callback) {
        if (callback == null) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            Log.e(logTag, "getInsertTab: " + requestObject.toString());
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/subject/getTab",
                    requestObject, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);
                            if (rootObject == null) {
                                return;
                            }
                            TabInfo tabInfo = new TabInfo().parse(rootObject.toString());
                            callback.onTabLoaded(tabInfo);
                        }
                    });
        } catch (Exception ignore) {
        }
    }




    /**
     * Fetches feature switches and always delivers a map from switchId to isValid, empty when the
     * reply or its switchs array is missing.
     */
    public void getSwitches(Context ctx, final DataCallback callback) {
        if (callback == null) return;
        try{
            // The map is created per call and filled inside the handler before being delivered.
            final Map<Integer, Integer> result = new HashMap<>();
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            HttpManager.getInstance(ctx);
            HttpManager.getAsync("http://store.example/game_center/switch/getSwitchs",
                    requestObject, 1, new ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject rootObject) {
                            super.onSuccess(rootObject);

                            Log.e("test","responseString " +rootObject);
                            JSONArray array;
                            if (rootObject != null) {
                                if ((array = JsonUtil.getJsonArray(rootObject, "switchs")) != null && array.size() > 0) {
                                    for (int i = 0; i < array.size(); i++) {
                                        // Each array entry is read as a string and parsed again;
                                        // empty entries are skipped, and a repeated switchId keeps
                                        // the last value.
                                        String tmpResult = array.getString(i);
                                        if (!TextUtils.isEmpty(tmpResult)) {
                                            JSONObject switchObject = JsonUtil.parseJsonObject(tmpResult);
                                            int switchId = JsonUtil.getInt(switchObject, "switchId");
                                            int isValid = JsonUtil.getInt(switchObject, "isValid");
                                            result.put(switchId, isValid);
                                        }
                                    }
                                }
                            }
                            callback.onMapLoaded(result);
                        }
                    });
        } catch (Exception ignore){
        }
    }


    /**
     * Asynchronous check for a newer build of this app that only records the result and passes it
     * on; unlike checkSelfUpdate it ignores the 12-hour interval and neither installs nor
     * downloads. Nothing is sent without a callback or a network connection.
     */
    public void checkSelfUpdateAsync(Context context, final DataCallback callback) {
        if (callback == null) return;
        if(!NetworkStateHelper.getInstance().isNetworkConnected()) return;
        try {
            JSONObject requestObject = JsonUtil.buildBaseInfo();
            requestObject.put("signature",CommonUtils.getProcessName());
            HttpManager.getInstance(context);
            HttpManager.getAsync("http://store.example/game_center/package/getPkg",requestObject,
                    0, new ResponseHandler() {
                        @Override
                        public void onError(String errorString) {
                            if (!TextUtils.isEmpty(errorString)) {
                                JSONObject rootObject = JsonUtil.parseJsonObject(errorString);
                                // Status 1 sets the new-edition flag at once; a non-empty reply
                                // with any other status, or text that does not parse, clears it,
                                // and an empty reply changes nothing.
                                if (rootObject != null && JsonUtil.getInt(rootObject, "status") == 1) {
                                    AppPrefs.getInstance().put("isHasSelfNewEdition", true);
                                    JSONObject dataObject = JsonUtil.getJsonObject(rootObject, "data");
                                    if (dataObject == null) return;
                                    AppInfo updateApp = new AppInfo().parse(dataObject.toString());
                                    updateApp.setDownDoiType(3);

                                    // Same version bookkeeping as in checkSelfUpdate: a higher
                                    // offered version is stored and resets IsFirstSettingClick to
                                    // 0.
                                    int newVersionCode = (int) AppPrefs.getInstance().get("newVersionCode", 0);
                                    if (newVersionCode < updateApp.getVersionCode()) {
                                        AppPrefs.getInstance().put("IsFirstSettingClick", 0);
                                        AppPrefs.getInstance().put("newVersionCode", updateApp.getVersionCode());
                                    }
                                    // The check time is stored only after a status-1 reply with
                                    // data, which also holds off the next checkSelfUpdate for 12
                                    // hours.
                                    AppPrefs.getInstance().put("lastUpdateCheck", System.currentTimeMillis());
                                    callback.onInfoAdded(updateApp);
                                } else {
                                    AppPrefs.getInstance().put("isHasSelfNewEdition", false);
                                }
                            }
                        }
                    });
        } catch (Exception ignore) {
        }
    }
}
