/*
 * Represents one download record stored in a content-provider table and converts it among three
 * forms: ContentValues for writes, Cursor rows for reads and a Parcel for passing between
 * components. The public static helpers that touch the provider are synchronized on the class and
 * query, count, save, update and delete rows through CONTENT_URI. Several of them filter on the
 * state column against 5. A row is identified by package name, version code and download URL,
 * which save, setState and delete all use as their key. The DownloadInfo getters expose a subset
 * of the fields to other code.
 */
package com.sdk.lib.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.cloud.CloudSdk;
import com.sdk.lib.download.callback.TaskInfo;
import com.sdk.lib.provider.DownloadContract;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.download3.DownloadInfo;

import java.util.ArrayList;

public class DownloadTask extends DownloadContract implements Parcelable, DownloadInfo {

    private static String TAG = "DownloadTask";
    /**
     * Table path t_dt under the provider authority inherited from DownloadContract; every query,
     * update, insert and delete in this class goes through this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/t_dt");

    /**
     * Column order matters: readFromCursor reads columns by position, from 0 for _id through 25
     * for adtype, so any column added or moved here must be mirrored there.
     */
    private static final String[] PROJECTION = {"_id", "sId", "tn", "tv", "tvc",
            "ts", "du", "dt", "iu", "state", "pkg", "type",
            "c32", "mimeType", "pageId", "fromId", "subjectId", "doiType",
            "position", "folderId", "searchSrc", "searchWord", "extraId",
            "gameid", "adid", "adtype"};
    public String serverId;
    public String taskName;
    public String versionName;
    public int versionCode;
    public long rowId;
    public long totalSize;
    public String downloadUrl;
    public long downloadTime;
    public String iconUrl;
    /**
     * Default for a task built in code; readFromCursor and the Parcel constructor overwrite it.
     */
    public int state = 1;
    public String packageName;
    public int type;
    public String crc32;
    public int mimeType;
    public String extraId;
    public String gameId;
    public String adId;
    public AdItem.PlaceType adPlaceType;
    public long pageId;
    public long fromId;
    public String subjectId;
    public int doiType;
    public int position;
    public int folderId;
    public int searchSrc;
    public String searchWord;
    /**
     * lastModified, hidden and lastUpdate travel only through the Parcel. toContentValues and
     * readFromCursor never touch them, so a task loaded from the provider keeps their defaults.
     */
    public long lastModified;
    public boolean hidden;
    public long lastUpdate;

    /**
     * Rebuilds tasks through the private Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {

        @Override
        public DownloadTask createFromParcel(Parcel source) {
            return new DownloadTask(source);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    public DownloadTask() {
        super();
    }

    @Override
    public DownloadContract parseCursor(Cursor cursor) {
        // Fills this same instance from the current row rather than creating a new one.
        return readFromCursor(cursor);
    }

    /**
     * Returns the index-th row among those with state below 5, ordered by state ascending. It
     * returns null when the index is past the end or the query fails. For example, index 0 calls
     * move(1) and lands on the first row; with three matching rows, index 3 calls move(4), which
     * fails and yields null.
     */
    public synchronized static DownloadTask getByIndex(Context context, int index) {
        Cursor cursor = null;
        try {
            String[] args = {String.valueOf(5)};
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "state < ?", args, "state asc ");
            // the cursor starts before the first row
            if (cursor.move(index + 1)) {
                return fromCursor(cursor, DownloadTask.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Builds an unsaved task by copying each TaskInfo getter into a field and stamping
     * downloadTime with the current time. If any getter throws, copying stops there and the
     * remaining fields keep their defaults. The partly filled task is still returned rather than
     * null.
     */
    public static DownloadTask fromTaskInfo(TaskInfo taskInfo) {
        DownloadTask task = new DownloadTask();
        try {
            task.serverId = taskInfo.getAppName();
            task.taskName = taskInfo.getUserAgent();
            task.versionName = taskInfo.getFileHash();
            task.versionCode = taskInfo.getNetworkType();
            task.totalSize = taskInfo.getFileSize();
            task.downloadUrl = taskInfo.getUrl2();
            task.downloadTime = System.currentTimeMillis();
            task.iconUrl = taskInfo.getFileName();
            task.state = taskInfo.getErrorCode();
            task.packageName = taskInfo.getSavePath();
            task.type = taskInfo.getProgress();
            task.crc32 = taskInfo.getMd5();
            task.mimeType = taskInfo.getStatus();
            task.pageId = taskInfo.getDownloadedBytes();
            task.fromId = taskInfo.getCreateTime();
            task.subjectId = taskInfo.getPackageName();
            task.doiType = taskInfo.getVersionCode();
            task.position = taskInfo.getType2();
            task.folderId = taskInfo.getPriority();
            task.searchSrc = taskInfo.getRetryCount();
            task.searchWord = taskInfo.getTitle();
            task.extraId = taskInfo.getCookie();

            task.gameId = taskInfo.getDisplayName();
            task.adId = taskInfo.getErrorMessage();
            task.adPlaceType = taskInfo.getAdType();
        }catch (Exception e){
        }
        return task;
    }

    /**
     * Counts rows with state below 5 through the application context. Any failure is logged and 0
     * is returned, so callers cannot tell an error from an empty table.
     */
    public static synchronized int getDownloadingCount(Context context) {
        int count = 0;
        try {
            Context app = context.getApplicationContext();
            String where = "state < ? ";
            String[] args = {String.valueOf(5)};
            count = count2(app, CONTENT_URI, where, args);
        } catch (Exception e) {
            Log.e(TAG, "getDownloaddingCount", e);
        }
        return count;
    }

    /**
     * The in-memory state is set before the write, so it changes even when no row matches. Only
     * state, sId and ts are written, matched on download URL, package and version code, the same
     * key that save and delete use.
     */
    public synchronized void setState(Context context, int state) {
        this.state = state;
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("sId", serverId);
        values.put("ts", totalSize);
        String where = "du = ? and pkg = ? and tvc = ? ";
        String[] whereArgs = new String[]{downloadUrl, packageName, String.valueOf(versionCode)};
        update2(context, CONTENT_URI, values, where, whereArgs);
    }

    /**
     * Upserts the task keyed on package, version code and URL. An existing row is updated with
     * toContentValues(true), which leaves its type and doiType untouched. A new row gets every
     * column and triggers a CloudSdk reportPage call. A null packageName becomes the string "null"
     * through String.valueOf, so it matches rows saved the same way.
     */
    public synchronized static void save(Context context, DownloadTask task) {
        Cursor cursor = null;
        boolean found = false;
        String where = "pkg = ? and tvc = ? and du = ? ";
        String[] whereArgs = new String[]{String.valueOf(task.packageName), String.valueOf(task.versionCode), task.downloadUrl};
        try {
            cursor = query2(context, CONTENT_URI, PROJECTION, where, whereArgs, null);
            // State is reset to 1 on every save, for both the update path and the insert path,
            // whatever the caller had set.
            task.state = 1;
            found = cursor.moveToFirst();
            if (found) {
                // The lookup cursor is closed before writing, so it is not held open during the
                // update or insert; the finally block closes it again.
                closeCursor(cursor);
                update2(context, CONTENT_URI, task.toContentValues(true), where, whereArgs);
            } else {
                closeCursor(cursor);
                context.getContentResolver().insert(CONTENT_URI, task.toContentValues(false));

                CloudSdk.getInstance().reportPage(context, task);
            }
        } catch (Exception e) {
            // If the lookup or the insert throws, a plain insert is attempted and the event is
            // logged. A row found by the lookup is never inserted again.
            e.printStackTrace();
            closeCursor(cursor);
            if (!found) {
                context.getContentResolver().insert(CONTENT_URI, task.toContentValues(false));
                CloudSdk.getInstance().reportPage(context, task);
            }
        } finally {
            closeCursor(cursor);
        }
    }

    public synchronized static ArrayList<DownloadTask> queryAll(Context context) {
        return queryWhere(context, null, null);
    }

    /**
     * Rows with state below 5, the same filter that getDownloadingCount and getByIndex use.
     */
    public synchronized static ArrayList<DownloadTask> queryUnfinished(Context context) {
        String where = "state < ? ";
        String[] whereArgs = new String[]{String.valueOf(5)};
        return queryWhere(context, where, whereArgs);
    }

    /**
     * Only rows whose state equals 5 exactly, which includes rows moved there by markAllFinished.
     */
    public synchronized static ArrayList<DownloadTask> queryPaused(Context context) {
        String where = "state = ? ";
        String[] whereArgs = new String[]{String.valueOf(5)};
        return queryWhere(context, where, whereArgs);
    }

    /**
     * Returns null for a null or empty package, but an empty list when nothing matches or the
     * query throws, so callers need both checks. Every version and URL recorded for the package
     * comes back.
     */
    public synchronized static ArrayList<DownloadTask> queryByPackage(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        String where = "pkg = ? ";
        String[] whereArgs = new String[]{pkg};
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, where, whereArgs, null);
            while (cursor.moveToNext()) {
                tasks.add(fromCursor(cursor, DownloadTask.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return tasks;
    }

    /**
     * Same contract as queryByPackage, narrowed to one version code; several rows can still return
     * when they differ only in download URL.
     */
    public synchronized static ArrayList<DownloadTask> queryByPackageAndVersion(Context context, String pkg, int vcode) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        String where = "pkg = ? and tvc = ? ";
        String[] whereArgs = new String[]{pkg, String.valueOf(vcode)};
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, where, whereArgs, null);
            while (cursor.moveToNext()) {
                tasks.add(fromCursor(cursor, DownloadTask.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return tasks;
    }

    /**
     * Moves every row with state below 5 to state 5 in a single update and leaves rows already at
     * 5 or above untouched. Unlike the other helpers, an exception from the resolver is not caught
     * here.
     */
    public synchronized static void markAllFinished(Context context) {
        Context app = context.getApplicationContext();
        ContentValues values = new ContentValues();
        values.put("state", 5);
        String where = "state < ? ";
        String[] whereArgs = new String[]{String.valueOf(5)};
        app.getContentResolver().update(CONTENT_URI, values, where, whereArgs);
    }

    /**
     * Shared by queryAll, queryUnfinished and queryPaused; a null where clause selects every row.
     * Errors are printed, and any rows read before the failure are still returned.
     */
    private static ArrayList<DownloadTask> queryWhere(Context context, String where, String[] whereArgs) {
        Context app = context.getApplicationContext();
        ArrayList<DownloadTask> task = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = app.getContentResolver().query(CONTENT_URI, PROJECTION, where, whereArgs, null);
            while (cursor.moveToNext()) {
                task.add(fromCursor(cursor, DownloadTask.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return task;
    }

    /**
     * Deletes by the same package, version code and URL key that save writes, so the task must
     * carry those three values exactly as they were saved.
     */
    public static synchronized void delete(Context context, DownloadTask task) {
        String where = "pkg = ? and tvc = ? and du = ? ";
        String[] whereArgs = new String[]{String.valueOf(task.packageName), String.valueOf(task.versionCode), task.downloadUrl};
        delete3(context, CONTENT_URI, where, whereArgs);
    }


    /**
     * With isUpdating true, type and doiType are left out, so an update keeps the values stored at
     * insert time.
     */
    public ContentValues toContentValues(boolean isUpdating) {
        ContentValues values = new ContentValues();
        values.put("sId", serverId);
        values.put("tn", taskName);
        values.put("tv", versionName);
        values.put("tvc", versionCode);
        values.put("ts", totalSize);
        values.put("du", downloadUrl);
        values.put("dt", downloadTime);
        values.put("iu", iconUrl);
        values.put("state", state);
        values.put("pkg", packageName);
        if (!isUpdating) { // insert
            values.put("type", type);
            values.put("doiType", doiType);
        }
        values.put("c32", crc32);
        values.put("mimeType", mimeType);
        values.put("pageId", pageId);
        values.put("fromId", fromId);
        values.put("subjectId", subjectId);
        values.put("position", position);
        values.put("folderId", folderId);
        values.put("searchSrc", searchSrc);
        values.put("searchWord", searchWord);
        values.put("extraId", extraId);

        values.put("gameid", gameId);
        values.put("adid", adId);
        // adPlaceType must be non-null here. readFromCursor turns this stored number back into a
        // constant by indexing PlaceType.values(), so the code written here has to equal that
        // constant's position for the round trip to hold.
        values.put("adtype", adPlaceType.getCode());

        return values;
    }

    /**
     * Reads the 26 columns by position in PROJECTION order, so the cursor must come from a query
     * using PROJECTION; a cursor with other columns would shift every field.
     */
    public DownloadTask readFromCursor(Cursor cursor) {
        int index = 0;
        this.rowId = cursor.getLong(index++);
        this.serverId = cursor.getString(index++);
        this.taskName = cursor.getString(index++);
        this.versionName = cursor.getString(index++);
        this.versionCode = cursor.getInt(index++);
        this.totalSize = cursor.getLong(index++);
        this.downloadUrl = cursor.getString(index++);
        this.downloadTime = cursor.getLong(index++);
        this.iconUrl = cursor.getString(index++);
        this.state = cursor.getInt(index++);
        this.packageName = cursor.getString(index++);
        this.type = cursor.getInt(index++);
        this.crc32 = cursor.getString(index++);
        this.mimeType = cursor.getInt(index++);
        this.pageId = cursor.getLong(index++);
        this.fromId = cursor.getLong(index++);
        this.subjectId = cursor.getString(index++);
        this.doiType = cursor.getInt(index++);
        this.position = cursor.getInt(index++);
        this.folderId = cursor.getInt(index++);
        this.searchSrc = cursor.getInt(index++);
        this.searchWord = cursor.getString(index++);
        this.extraId = cursor.getString(index++);
        this.gameId = cursor.getString(index++);
        this.adId = cursor.getString(index++);
        this.adPlaceType = AdItem.PlaceType.values()[cursor.getInt(index++)];
        return this;

    }

    /**
     * Reads in the exact order of writeToParcel. rowId is not in the parcel, so an unparcelled
     * task has rowId 0. The last int indexes PlaceType.values(), just as in readFromCursor.
     */
    private DownloadTask(Parcel source){
        this.serverId = source.readString();
        this.taskName = source.readString();
        this.versionName = source.readString();
        this.versionCode = source.readInt();
        this.totalSize = source.readLong();
        this.downloadUrl = source.readString();
        this.downloadTime = source.readLong();
        this.iconUrl = source.readString();
        this.state = source.readInt();
        this.packageName = source.readString();
        this.type = source.readInt();
        this.crc32 = source.readString();
        this.mimeType = source.readInt();
        this.pageId = source.readLong();
        this.fromId = source.readLong();
        this.subjectId = source.readString();
        this.doiType = source.readInt();
        this.position = source.readInt();
        this.folderId = source.readInt();
        this.searchSrc = source.readInt();
        this.searchWord = source.readString();
        this.lastModified = source.readLong();
        // Any nonzero int reads as true; writeToParcel only writes 1 or 0.
        this.hidden = source.readInt() == 0 ? false : true;
        this.extraId = source.readString();
        this.lastUpdate = source.readLong();
        this.gameId = source.readString();
        this.adId = source.readString();
        this.adPlaceType = AdItem.PlaceType.values()[source.readInt()];
    }

    @Override
    public String getDownsId() {
        // Concatenating with an empty string yields the text "null" instead of a null reference
        // when serverId is unset; getDownSubjectId does the same.
        return "" + serverId;
    }

    @Override
    public int getDownVersionCode() {
        return versionCode;
    }

    @Override
    public String getDownPackageName() {
        return packageName;
    }

    @Override
    public long getDownFromId() {
        return fromId;
    }

    @Override
    public long getDownPageId() {
        return pageId;
    }

    @Override
    public String getDownSubjectId() {
        return "" + subjectId;
    }

    @Override
    public String getDownGameId() {
        return gameId;
    }

    @Override
    public String getDownAdId() {
        return adId;
    }

    @Override
    public AdItem.PlaceType getDownAdPlaceType() {
        return adPlaceType;
    }

    @Override
    public String getDownCrc32() {
        return crc32;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + type;
        result = 31 * result + packageName.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverId);
        dest.writeString(this.taskName);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeLong(this.totalSize);
        dest.writeString(downloadUrl);
        dest.writeLong(downloadTime);
        dest.writeString(iconUrl);
        dest.writeInt(state);
        dest.writeString(packageName);
        dest.writeInt(this.type);
        dest.writeString(this.crc32);
        dest.writeInt(this.mimeType);
        dest.writeLong(this.pageId);
        dest.writeLong(this.fromId);
        dest.writeString(this.subjectId);
        dest.writeInt(this.doiType);
        dest.writeInt(this.position);
        dest.writeInt(this.folderId);
        dest.writeInt(this.searchSrc);
        dest.writeString(this.searchWord);
        dest.writeLong(this.lastModified);
        dest.writeInt(this.hidden ? 1 : 0);
        dest.writeString(this.extraId);
        dest.writeLong(this.lastUpdate);
        dest.writeString(this.gameId);
        dest.writeString(this.adId);
        dest.writeInt(this.adPlaceType.getCode());
    }

}
