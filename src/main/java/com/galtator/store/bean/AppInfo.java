/*
 * Represents one app record. It can be filled from parsed server data, from a download task or
 * from a download bean. It travels between components as a Parcelable and is stored in the
 * uapp_list table of the app's content provider as the list of available updates. Static helpers
 * read and write that table: addUpdateAppListToDb replaces the non-ignored rows in batches and
 * refreshes ignored ones in place, the query helpers rebuild objects with restore, and the
 * one-argument delete and the batch write end by calling UalRecord.syncRows. restore reads columns
 * by position, so it must follow CONTENT_PROJECTION order, and the Parcel constructor must read
 * fields in the order writeToParcel writes them.
 */
package com.galtator.store.bean;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrarel.gamebridge.PlaySdkDownloadBean;
import com.dalrarel.sdk.model.AppInfoSource;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.install.PackageUtils;
import com.galtator.store.App;
import com.galtator.store.db.DataBaseProvider;
import com.galtator.store.db.DbEntity;
import com.galtator.store.db.UalRecord;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.json.InfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields such as packageName, appId, versionCode, sort and mId used below are inherited from
 * BaseInfo rather than declared here.
 */
public class AppInfo extends BaseInfo {

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
    /**
     * Table URI for the update list; every static helper in this class queries, updates or deletes
     * through it.
     */
    public static final Uri CONTENT_URI = Uri.parse(DbEntity.CONTENT_URI + "/uapp_list");
    /**
     * restore reads columns by index in exactly this order, so inserting or reordering a name here
     * shifts every field it restores; _id ends up in mId.
     */
    public static final String[] CONTENT_PROJECTION = new String[]{"_id", "base_sid", "base_appid", "base_name", "base_des", "base_sortdes", "base_pkg", "base_imgurl", "app_vercode", "app_vername", "app_size", "app_apkurl", "app_crc32", "app_downtype", "app_uigneore", "base_showtype", "base_opentype", "app_auto"};
    private long size;
    private String crc32;
    private int descriptColor;
    private int otg;
    private String tag;
    private int adTypes;
    private int num;
    private String safeTag;
    private String language;
    private String phoneNum;
    private long classid;
    private String classifyname;
    private String creator;
    private int x;
    private int y;
    private int iconSize;
    private int componentType = 0;
    /**
     * Stays -1 until setDownState or convertDownloadTask assigns a state; getDownState returns it
     * as is.
     */
    private int downloadState = -1;
    private String downloadProgress;
    /**
     * Stored in app_uigneore; the static helpers treat 1 as an update the user chose to ignore and
     * 0 as one still offered.
     */
    private int igneoreUpdate;
    private int pushTab;
    private int animationType;
    private int tagBgType;
    private String tagWord;
    /**
     * Both tab flags start at 1 and keep that value unless parse reads them from the provider.
     */
    private int hasGift = 1;
    private int hasHtml = 1;
    /**
     * Set only by parseUpdateAppInfo, restore and the Parcel constructor; plain parse leaves it
     * untouched.
     */
    private int autoUpdate;

    public AppInfo() {
    }

    /**
     * After BaseInfo's part, fields are read in the same order writeToParcel writes them; a new
     * field must go at the same position in both or every later value is read from the wrong slot.
     */
    protected AppInfo(Parcel in) {
        super(in);
        size = in.readLong();
        descriptColor = in.readInt();
        crc32 = in.readString();
        otg = in.readInt();
        tag = in.readString();
        adTypes = in.readInt();
        num = in.readInt();
        safeTag = in.readString();
        language = in.readString();
        phoneNum = in.readString();
        classid = in.readLong();
        classifyname = in.readString();
        creator = in.readString();
        x = in.readInt();
        y = in.readInt();
        iconSize = in.readInt();
        componentType = in.readInt();
        downloadState = in.readInt();
        downloadProgress = in.readString();
        igneoreUpdate = in.readInt();
        pushTab = in.readInt();
        animationType = in.readInt();
        tagBgType = in.readInt();
        tagWord = in.readString();
        hasGift = in.readInt();
        hasHtml = in.readInt();
        autoUpdate = in.readInt();
    }

    /**
     * Updates every row with this package name, whatever its version. A flag of 1 keeps the row
     * through the delete in the next addUpdateAppListToDb; a flag of 0 lets that delete remove it
     * and lets isUpadteApp and the filtered list see it.
     */
    public static void changeIgnoreState(String packageName, boolean isIgore) {
        Context context = App.getInstance().getApplicationContext();
        String where = "base_pkg = ? ";
        String[] whereArgs = new String[]{packageName};
        ContentValues values = new ContentValues();
        values.put("app_uigneore", isIgore ? 1 : 0);
        context.getContentResolver().update(AppInfo.CONTENT_URI, values, where, whereArgs);
    }

    /**
     * 
     * 仅仅是删除掉
     * */
    public static void deleteUpdateAppFromDb(String packageName) {
        // Removes every row for the package whatever its version code, then lets UalRecord resync
        // from the table.
        Context cx = App.getInstance().getApplicationContext();
        String[] args = new String[] { packageName };
        delete(cx, CONTENT_URI, "base_pkg = ? ", args);
        UalRecord.getInstance().syncRows();
    }

    /**
     * Deletes only rows whose package and version code both match; the version code is bound as
     * its decimal string, e.g. 37 becomes "37".
     */
    public static void deleteUpdateAppFromDb(String packageName, int versionCode) {
        Context cx = App.getInstance().getApplicationContext();
        String[] args = new String[] { packageName, String.valueOf(versionCode) };
        delete(cx, CONTENT_URI, "base_pkg = ? and app_vercode = ? ", args);
    }

    /**
     * Rewrites the update table from a fresh list. Every non-ignored row is deleted and reinserted
     * from the list. Ignored rows whose package reappears are updated in place by _id, so their
     * ignore flag survives, and ignored rows absent from the list stay untouched. A null or empty
     * list returns without touching the table or calling syncRows. Any failure is printed and
     * swallowed. Being static synchronized, it shares one lock with isUpadteApp.
     */
    public static synchronized void addUpdateAppListToDb(List<AppInfo> list) {
        try {
            if (list == null || list.size() == 0)
                return;

            Context context = App.getInstance().getApplicationContext();
            // 所有已经检查更新的源应用
            HashMap<String, AppInfo> dbUpdateAppMap = getAllUpdateAppsFromDb();

            ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
            for (AppInfo appInfo : list) {
                ContentProviderOperation.Builder builder;
                String packageName = appInfo.packageName;
                // The default operation is an insert carrying every column, including the incoming
                // ignore flag; it is replaced only when the stored row is ignored.
                builder = ContentProviderOperation.newInsert(CONTENT_URI).withValue("base_sid", appInfo.sId)
                        .withValue("base_appid", appInfo.appId).withValue("base_name", appInfo.title)
                        .withValue("base_des", appInfo.detailDesc).withValue("base_sortdes", appInfo.shortDesc)
                        .withValue("base_pkg", appInfo.packageName).withValue("base_imgurl", appInfo.imageUrl)
                        .withValue("app_vercode", appInfo.versionCode)
                        .withValue("app_vername", appInfo.versionName).withValue("app_size", appInfo.size)
                        .withValue("app_apkurl", appInfo.apkUrl).withValue("app_crc32", appInfo.crc32)
                        .withValue("app_downtype", appInfo.downType)
                        .withValue("app_uigneore", appInfo.igneoreUpdate)
                        .withValue("base_showtype", appInfo.showType).withValue("base_opentype", appInfo.openType)
                        .withValue("app_auto", appInfo.autoUpdate);
                if (dbUpdateAppMap.containsKey(packageName)) {
                    AppInfo updateApp = dbUpdateAppMap.get(packageName);
                    // 忽略更新
                    if (updateApp.igneoreUpdate == 1) {

                        builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(CONTENT_URI, updateApp.mId))
                                .withValue("base_sid", appInfo.sId).withValue("base_appid", appInfo.appId)
                                .withValue("base_name", appInfo.title).withValue("base_des", appInfo.detailDesc)
                                .withValue("base_sortdes", appInfo.shortDesc).withValue("base_imgurl", appInfo.imageUrl)
                                .withValue("app_vercode", appInfo.versionCode)
                                .withValue("app_vername", appInfo.versionName).withValue("app_size", appInfo.size)
                                .withValue("app_apkurl", appInfo.apkUrl).withValue("app_crc32", appInfo.crc32)
                                .withValue("app_downtype", appInfo.downType).withValue("base_showtype", appInfo.showType)
                                .withValue("base_opentype", appInfo.openType).withValue("app_auto", appInfo.autoUpdate);
                    } else {
                        // Not ignored: the stored row is deleted below, so the insert stands; this
                        // sets again the ignore value the insert already carries.
                        builder.withValue("app_uigneore", appInfo.igneoreUpdate); // update
                        // database
                    }
                }
                opList.add(builder.build());
            }
            // Deleting the non-ignored rows before any batch runs leaves only ignored rows for the
            // update operations to target, while the inserts recreate everything else.
            String where = "app_uigneore = ? ";
            String[] args = new String[] { String.valueOf(0) };
            delete(context, CONTENT_URI, where, args);

            // insert to the DB.
            int size = 100;
            // Number of batches of 100, rounded up: 250 operations give 2 + 1 = 3 batches, and 200
            // give exactly 2.
            int len = opList.size() / size + (opList.size() % size == 0 ? 0 : 1);
            for (int i = 0; i < len; i++) {
                // Each pass takes from index 0 because the previous batch has been removed. For
                // 250 operations the passes take 100, then 100, then the remaining 50, since end
                // becomes opList.size() on the last pass.
                int end = i == len - 1 ? opList.size() : size;
                List<ContentProviderOperation> subList = opList.subList(0, end);
                // applyBatch takes an ArrayList, so the subList view is copied into one through
                // CommonUtils.copyList.
                ArrayList<ContentProviderOperation> realList = CommonUtils.copyList(subList);
                // If a batch throws, the remaining batches are skipped and control goes to the
                // catch, while batches already applied stay in the table.
                context.getContentResolver().applyBatch(DataBaseProvider.gameAuthority, realList);
                opList.removeAll(subList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so it runs after a full write and after a caught failure alike.
        UalRecord.getInstance().syncRows();
    }

    /**
     * Returns every stored row keyed by package name; if two rows share a package, the one read
     * later replaces the earlier. A read error is printed and the map built so far is returned.
     */
    public static HashMap<String, AppInfo> getAllUpdateAppsFromDb() {
        Context cx = App.getInstance().getApplicationContext();
        Cursor cursor = cx.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, null, null, null);
        HashMap<String, AppInfo> map = new HashMap<String, AppInfo>();
        try {
            while (cursor.moveToNext()) {
                AppInfo appInfo = new AppInfo().restore(cursor);
                map.put(appInfo.packageName, appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * 查询所有有更新的信息 集合
     * 
     */
    public static List<BaseInfo> getAllUpdateAppListFromDb(boolean initList) {
        // With initList true both stay null and every row is returned, ignored ones included;
        // otherwise only rows with app_uigneore 0 are returned.
        String whereClause = null;
        String[] whereArgs = null;

        if (!initList) {
            // 如果是初始化更新列表，则不筛选。
            whereClause = "app_uigneore = ? ";
            whereArgs = new String[] { String.valueOf(0) };
        }

        // A null sort order leaves row order to the provider.
        List<BaseInfo> list = getUpdateAppListFromDb(whereClause, whereArgs, null);

        return list;
    }

    /**
     * Rows whose package PackageUtils reports as not installed are left out of the result but stay
     * in the table. A null cursor yields an empty list.
     */
    private static List<BaseInfo> getUpdateAppListFromDb(String whereClause, String[] whereArgs, String sortOrder) {
        Context cx = App.getInstance().getApplicationContext();
        Cursor cursor = cx.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, whereClause, whereArgs, sortOrder);
        List<BaseInfo> list = new ArrayList<BaseInfo>();
        try {

            while (cursor != null && cursor.moveToNext()) {
                AppInfo appInfo = new AppInfo().restore(cursor);
                if (PackageUtils.isPackageInstalled(cx, appInfo.packageName)) {
                    list.add(appInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns true only when a non-ignored row matches both the package name and base_appid equal
     * to getDownsId. A null info, no match or a query error all give false.
     */
    public static synchronized boolean isUpadteApp(AppInfoSource info) {
        if (info == null)
            return false;
        Context cx = App.getInstance().getApplicationContext();
        Cursor cursor = null;
        boolean result = false;
        try {
            String where = "app_uigneore = ? and base_pkg = ? and base_appid = ? ";
            String[] args = new String[] { String.valueOf(0), info.getDownPackageName(), String.valueOf(info.getDownsId()) };

            cursor = cx.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, where, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Copies a download bean's fields into this object, forcing dioType and downType to 0 and
     * setting extraId to the fixed "-6001". An exception is printed and leaves the fields copied
     * so far; this is returned either way.
     */
    public AppInfo converPlaySDKAppBean(PlaySdkDownloadBean bean) {
        try {
            appId = bean.getDownsId();
            title = bean.getDownTitle();
            versionCode = bean.getDownVersionCode();
            versionName = bean.getDownVersionName();
            size = bean.getDownSize();
            apkUrl = bean.getDownApkUrl();
            imageUrl = bean.getDownImageUrl();
            packageName = bean.getDownPackageName();
            crc32 = bean.getDownCrc32();
            currenPageId = bean.getDownPageId();
            fromPageId = bean.getDownFromId();
            dioType = 0;
            position = bean.getDownPosition();
            downType = 0;
            extraId = "-6001";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A null task returns null. An empty sourceId gives appId 0; otherwise Long.parseLong parses
     * it and throws NumberFormatException on non-numeric text, which is not caught here.
     * task.position lands in sort, which getDownPosition returns.
     */
    public AppInfo convertDownloadTask(DownloadTask task) {
        if (task == null)
            return null;
        appId = task.sourceId != null && !TextUtils.isEmpty(task.sourceId) ? Long.parseLong(task.sourceId) : 0;
        title = task.title;
        versionName = task.versionName;
        versionCode = task.versionCode;
        size = task.totalSize;
        apkUrl = task.downloadUrl;
        imageUrl = task.imageUrl;
        packageName = task.packageName;
        downType = task.type;
        crc32 = task.crc32;
        currenPageId = task.pageId;
        fromPageId = task.fromId;
        fatherId = task.subjectId;
        sort = task.position;
        downloadState = task.state;
        fromSearchType = task.searchSrc;
        fromSearchWord = task.searchWord;
        dioType = task.doiType;
        sigMd5 = task.sigMd5;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int detailHasGiftTab() {

        return hasGift;
    }

    @Override
    public int detailHasHtmlTab() {
        return hasHtml;
    }

    @Override
    public int getAdTypes() {
        return adTypes;
    }

    @Override
    public int getAnimaType() {
        return animationType;
    }

    @Override
    public String getAppCreator() {
        return creator;
    }

    @Override
    public String getAppTag() {
        return tag;
    }

    @Override
    public int getAutoUpdateState() {
        return autoUpdate;
    }

    @Override
    public String getClassifyName() {
        return classifyname;
    }

    /**
     * Hands out the same array whose order restore depends on.
     */
    @Override
    public String[] getContentProjection() {
        return CONTENT_PROJECTION;
    }

    @Override
    public String getCrc32() {
        return crc32;
    }

    @Override
    public int getDescriptColor() {
        return descriptColor;
    }

    @Override
    public long getDetailClassId() {
        return classid;
    }

    @Override
    public String getDetailSafeTag() {
        return safeTag;
    }

    @Override
    public String getDetailServicePhone() {
        return phoneNum;
    }

    @Override
    public String getDownApkUrl() {
        return apkUrl;
    }

    /**
     * Returns the same crc32 as getCrc32.
     */
    @Override
    public String getDownCrc32() {
        return crc32;
    }

    /**
     * The folder id, like the mime type below, is a fixed 0 for every instance.
     */
    @Override
    public int getDownFolderId() {
        return 0;
    }

    @Override
    public String getDownImageUrl() {
        return imageUrl;
    }

    @Override
    public int getDownMimeType() {
        return 0;
    }

    @Override
    public String getDownPackageName() {
        return packageName;
    }

    /**
     * The position is kept in the inherited sort field, as set by convertDownloadTask; getDownsId
     * likewise maps to appId.
     */
    @Override
    public int getDownPosition() {
        return sort;
    }

    @Override
    public long getDownSize() {
        return size;
    }

    @Override
    public int getDownState() {
        return downloadState;
    }

    @Override
    public String getDownTitle() {
        return title;
    }

    @Override
    public int getDownType() {
        return downType;
    }

    @Override
    public String getDownVersionName() {
        return versionName;
    }

    @Override
    public String getDownloadProgress() {
        return downloadProgress;
    }

    @Override
    public long getDownsId() {
        return appId;
    }

    @Override
    public int getIconSize() {
        return iconSize;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public int getOtg() {
        return otg;
    }

    @Override
    public int getPushDefaultTab() {
        return pushTab;
    }

    @Override
    public long getSize() {

        return size;
    }

    @Override
    public int getTagBgType() {
        return tagBgType;
    }

    @Override
    public String getTagWord() {
        return tagWord;
    }

    @Override
    public int getTargetNum() {
        return num;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    /**
     * Fills the inherited defaults through parseDefault, then reads the remaining fields from the
     * provider. The nested "contents" array becomes ComponentInfo items in mList. autoUpdate is
     * not read here.
     */
    @Override
    public AppInfo parse(Object clsCur) {
        InfoProvider provider = getParseHelper(clsCur);
        parseDefault(provider);
        size = provider.getSize();
        crc32 = provider.getCrc32();
        sId = provider.getsId();
        title = provider.getTitle();
        descriptColor = provider.getDescriptColor();
        tag = provider.getAppTag();
        mList = provider.getInfoList(ComponentInfo.class, "contents");
        num = provider.getTargetNum();
        safeTag = provider.getDetailSafeTag();
        language = provider.getLanguage();
        phoneNum = provider.getDetailServicePhone();
        classid = provider.getDetailClassId();
        classifyname = provider.getClassifyName();
        creator = provider.getAppCreator();

        pushTab = provider.getPushDefaultTab();
        adTypes = provider.getAdTypes();
        otg = provider.getOtg();
        itemViewType = provider.getItemViewType();
        itemSpanCount = provider.getItemSpanCount();
        animationType = provider.getAnimaType();
        tagBgType = provider.getTagBgType();
        tagWord = provider.getTagWord();
        drawableIcon = provider.getDrawableIcon();
        isCheckedCheckBox = provider.isCheckedCheckBox();
        isShowCheckBox = provider.isShowCheckBox();
        filePath = provider.getFilePath();
        hasGift = provider.detailHasGiftTab();
        hasHtml = provider.detailHasHtmlTab();
        return this;
    }

    /**
     * Runs the full parse, then asks getParseHelper for a provider on the same input to read the
     * auto-update flag, the one field parse skips.
     */
    public AppInfo parseUpdateAppInfo(Object clsCur) {
        parse(clsCur);
        InfoProvider provider = getParseHelper(clsCur);
        autoUpdate = provider.getAutoUpdateState();
        return this;
    }

    /**
     * Reads columns by position, so the cursor must come from a query using CONTENT_PROJECTION or
     * the same column order. _id goes to mId, which addUpdateAppListToDb uses for in-place
     * updates. The unchecked cast returns this as whatever type T the caller expects.
     */
    @Override
    public <T extends DbEntity> T restore(Cursor cursor) {
        int i = 0;
        mId = cursor.getLong(i++);
        sId = cursor.getLong(i++);
        appId = cursor.getLong(i++);
        title = cursor.getString(i++);
        detailDesc = cursor.getString(i++);
        shortDesc = cursor.getString(i++);
        packageName = cursor.getString(i++);
        imageUrl = cursor.getString(i++);
        versionCode = cursor.getInt(i++);
        versionName = cursor.getString(i++);
        size = cursor.getLong(i++);
        apkUrl = cursor.getString(i++);
        crc32 = cursor.getString(i++);
        downType = cursor.getInt(i++);
        igneoreUpdate = cursor.getInt(i++);
        showType = cursor.getInt(i++);
        openType = cursor.getInt(i++);
        autoUpdate = cursor.getInt(i++);

        return (T) this;
    }

    @Override
    public void setDownState(int state) {
        downloadState = state;
    }

    @Override
    public void setDownloadProgress(String progress) {
        downloadProgress = progress;
    }

    @Override
    public void setIconSize(int iconSize) {

        this.iconSize = iconSize;
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Holds every table column except _id, with keys matching CONTENT_PROJECTION and the builders
     * in addUpdateAppListToDb, so the provider assigns _id on insert.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("base_sid", sId);
        values.put("base_appid", appId);
        values.put("base_name", title);
        values.put("base_des", detailDesc);
        values.put("base_sortdes", shortDesc);
        values.put("base_pkg", packageName);
        values.put("base_imgurl", imageUrl);
        values.put("app_vercode", versionCode);
        values.put("app_vername", versionName);
        values.put("app_size", size);
        values.put("app_apkurl", apkUrl);
        values.put("app_crc32", crc32);
        values.put("app_downtype", downType);
        values.put("app_uigneore", igneoreUpdate);
        values.put("base_showtype", showType);
        values.put("base_opentype", openType);
        values.put("app_auto", autoUpdate);
        return values;
    }

    /**
     * Writes BaseInfo's part first, then the fields in the exact order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(size);
        dest.writeInt(descriptColor);
        dest.writeString(crc32);
        dest.writeInt(otg);
        dest.writeString(tag);
        dest.writeInt(adTypes);
        dest.writeInt(num);
        dest.writeString(safeTag);
        dest.writeString(language);
        dest.writeString(phoneNum);
        dest.writeLong(classid);
        dest.writeString(classifyname);
        dest.writeString(creator);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(iconSize);
        dest.writeInt(componentType);
        dest.writeInt(downloadState);
        dest.writeString(downloadProgress);
        dest.writeInt(igneoreUpdate);
        dest.writeInt(pushTab);
        dest.writeInt(animationType);
        dest.writeInt(tagBgType);
        dest.writeString(tagWord);
        dest.writeInt(hasGift);
        dest.writeInt(hasHtml);
        dest.writeInt(autoUpdate);

    }

}
