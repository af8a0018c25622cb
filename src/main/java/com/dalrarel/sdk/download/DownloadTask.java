/*
 * Download task record stored as a row of a content-provider table and passed between components
 * as a Parcelable. Synchronized static helpers query, insert, update and delete rows, mostly keyed
 * on package name, version code and download URL. The numeric state column drives the queries:
 * values below 5 count as in progress, 5 is what markUnfinishedAsStopped assigns, and 6 marks
 * tasks awaiting install. fillFromCursor reads columns by position, so every query uses the
 * COLUMNS projection. Static methods lock the class object, while updateDownloadState and
 * updateState lock the instance.
 */
package com.dalrarel.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.dalrarel.sdk.model.AppInfoSource;
import com.dalrarel.sdk.database.DbEntity;
import com.dalrarel.sdk.install.BroadcastSender;
import com.dalrarel.sdk.install.PackageUtils;

import java.util.ArrayList;

/**
 * 下载任务
 *
 */
public class DownloadTask extends DbEntity implements Parcelable {
	private static String TAG = "DownloadTask";
	
	/**
	 * Every query, insert, update and delete in this class targets this table URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/t_dt");
	
	/**
	 * Projection for every query. fillFromCursor reads by index in this exact order: 0 is _id into
	 * rowId2, 9 is state, 23 is sigMd5. Reordering here means reordering there.
	 */
	private static final String[] COLUMNS = new String[] {
		"_id",
		"sId",
		"tn",
		"tv",
		"tvc",
		"ts",
		"du",
		"dt",
		"iu",
		"state",
		"pkg",
		"type",
		"c32",
		"mimeType",
		"pageId",
		"fromId",
		"subjectId",
		"doiType",
		"position",
		"folderId",
		"searchSrc",
		"searchWord",
		"extraId",
		"sigMd5"
	};

	public String downloadUrl;
	public String sourceId;
	public String title;
	public String versionName;
	public String imageUrl;
	public int versionCode;
	/**
	 * 1 is below 5, so a new task counts as in progress; save also forces this value.
	 */
	public int state = 1;
	public String packageName;
	public int type;
	public String crc32;
	public int mimeType;

	/**
	 * Filled from the _id column on read; toContentValues never writes it, so the provider assigns
	 * it.
	 */
	public long rowId2;
	public long totalSize;
	public long pageId;
	public long fromId;
	public long subjectId;
	public int doiType;
	public int position;
	public int folderId;
	public int searchSrc;
	public String searchWord;
	/**
	 * extraCount, extraFlag and extraTime have no column; they survive only through the Parcel.
	 * downloadedSize is neither stored nor parceled.
	 */
	public long extraCount;
	public long downloadedSize;
	public boolean extraFlag;
	public String extraId;
	public long extraTime;
	public String sigMd5;
	public long createTime;

	public DownloadTask() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; one mismatch shifts every later
	 * field. extraFlag travels as an int, where any nonzero value means true.
	 */
	private DownloadTask(Parcel in) {
		sourceId = in.readString();
		title = in.readString();
		versionName = in.readString();
		versionCode = in.readInt();
		totalSize = in.readLong();
		downloadUrl = in.readString();
		createTime = in.readLong();
		imageUrl = in.readString();
		state = in.readInt();
		packageName = in.readString();
		type = in.readInt();
		crc32 = in.readString();
		mimeType = in.readInt();
		pageId = in.readLong();
		fromId = in.readLong();
		subjectId = in.readLong();
		doiType = in.readInt();
		position = in.readInt();
		folderId = in.readInt();
		searchSrc = in.readInt();
		searchWord = in.readString();
		extraCount = in.readLong();
		extraFlag = in.readInt() != 0;
		extraId = in.readString();
		extraTime = in.readLong();
		sigMd5 = in.readString();
	}

	// 获取下载中的数量,state < 5
	public synchronized static int getDownloadingCount(Context context) {
		// Counts rows with state below 5. Any exception is logged and yields 0, so 0 can also mean
		// the query failed.
		int count = 0;
		try {
			context = context.getApplicationContext();
			String selection = "state < ? ";
			String[] selectionArgs = new String[] { String.valueOf(5) };
			count = countRecords(context, CONTENT_URI, selection, selectionArgs);
		} catch (Exception e) {
			Log.e(TAG, "getDownloaddingCount", e);
		}
		return count;
	}
	// 根据包名和类型查询下载任务
	public synchronized static DownloadTask findByPackageAndType(Context context, int type, String packageName) {
		// Returns null for a null or empty package without querying. Otherwise it returns the
		// first row matching both package and type, or null.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		} else {
			String selection = "pkg = ? and type = ? ";
			String[] selectionArgs = new String[] { packageName, String.valueOf(type) };
			return queryOne(context, selection, selectionArgs);
		}
	}

	// 从数据库查询一下载任务
	private static DownloadTask queryOne(Context context, String selection, String[] selectionArgs) {
		// Returns only the first matching row. No match, or any exception, gives null, including a
		// null cursor failing on moveToFirst.
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, COLUMNS, selection, selectionArgs, null);
			if (cursor.moveToFirst()) {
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
     * 从应用信息转化成下载任务
     *
     * @param appinfo 应用信息
     */
    public static DownloadTask fromDownloadInfo(AppInfoSource appinfo) {
    	// Any exception from a getter stops the copying, and the partly filled task is still
    	// returned. For example, if getDownType throws, type, crc32 and every later field keep
    	// their defaults, while state was already copied. createTime is the moment of conversion.
    	DownloadTask task = new DownloadTask();
        try {
        	 task.sourceId=String.valueOf( appinfo.getDownsId());
        	 task.title=appinfo.getDownTitle();
        	 task.versionName=appinfo.getDownVersionName();
        	 task.versionCode=appinfo.getDownVersionCode();
        	 task.totalSize=appinfo.getDownSize();
        	 task.downloadUrl=appinfo.getDownApkUrl();
        	 task.createTime=System.currentTimeMillis();
        	 task.imageUrl=appinfo.getDownImageUrl();
        	 task.state=appinfo.getDownState();
        	 task.packageName=appinfo.getDownPackageName();
        	 task.type=appinfo.getDownType();
        	 task.crc32=appinfo.getDownCrc32();
        	 task.mimeType=appinfo.getDownMimeType();
        	 task.pageId=appinfo.getDownPageId();
        	 task.fromId=appinfo.getDownFromId();
        	 task.subjectId=appinfo.getDownSubjectId();
        	 task.doiType=appinfo.getDownDoiType();
        	 task.position=appinfo.getDownPosition();
        	 task.folderId=appinfo.getDownFolderId();
        	 task.searchSrc=appinfo.getDownSearchSrcType();
        	 task.searchWord=appinfo.getDownSearchWord();
        	 task.extraId=appinfo.getDownExtraId();
        	 task.sigMd5=appinfo.getSigMD5();
           
        } catch (Exception e) {
            
        }
        return task;
    }  
	// 根据包名获取下载任务
	public synchronized static ArrayList<DownloadTask> getTasksByPackage(Context context, String packageName) {
		// Returns null for an empty package but an empty list when nothing matches or the query
		// fails, so callers must handle both.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}

		String selection = "pkg = ? ";
		String[] selectionArgs = new String[] { packageName };
		final ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, COLUMNS, selection, selectionArgs, null);
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor, DownloadTask.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	// 根据包名和版本号获取下载
	public synchronized static ArrayList<DownloadTask> getTasksByPackageAndVersion(Context context, String packageName, int versionCode) {
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}

		// The version is matched against the tvc column as a string argument.
		String selection = "pkg = ? and tvc = ? ";
		String[] selectionArgs = new String[] { packageName, String.valueOf(versionCode) };
		final ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, COLUMNS, selection, selectionArgs, null);
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor, DownloadTask.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Shared list loader. With filterInstalled, it skips rows whose package is already installed
	 * at that row's version code. If an exception occurs mid-loop, the rows read so far are still
	 * returned.
	 */
	private static ArrayList<DownloadTask> queryTaskList(Context context, String selection, String[] selectionArgs, boolean filterInstalled) {
		Context appContext = context.getApplicationContext();
		final ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		Cursor cursor = null;
		try {
			cursor = appContext.getContentResolver().query(CONTENT_URI, COLUMNS, selection, selectionArgs, null);
			while (cursor.moveToNext()) {
				DownloadTask info = fromCursor(cursor, DownloadTask.class);
				if (filterInstalled && PackageUtils.isInstalledAtVersion(context, info.packageName, info.versionCode)) {
					continue;
				}
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	// 存储 下载任务信息
	public synchronized static void save(Context context, DownloadTask task) {
		// A task's identity here is package, version code and download URL. String.valueOf turns a
		// null package into the text "null", which is then matched literally.
		Cursor cursor = null;
		boolean found = false;

		String selection = "pkg = ? and tvc = ? and du = ? ";
		String[] selectionArgs = new String[] { String.valueOf(task.packageName), String.valueOf(task.versionCode), task.downloadUrl };
		try {
			cursor = queryRecords(context, CONTENT_URI, COLUMNS, selection, selectionArgs, null);
			// Set before toContentValues, so the written row always has state 1. For example,
			// re-saving a row with state 5 moves it back into getDownloadingCount and
			// getUnfinishedTasks.
			task.state = 1;
			found = cursor.moveToFirst();
			if (found) {
				closeCursor(cursor);
				// With update true, the stored type and doiType are kept. No broadcast is sent for
				// an existing row.
				updateRecords(context, CONTENT_URI, task.toContentValues(true), selection, selectionArgs);
			} else {
				closeCursor(cursor);
				// New rows get every column, including type and doiType, and the provider assigns
				// _id.
				context.getContentResolver().insert(CONTENT_URI, task.toContentValues(false));

				BroadcastSender.sendAppAdded(context, task);
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeCursor(cursor);
			// If the lookup or insert throws, the task is inserted as a new row and the add
			// broadcast is still sent. A row found by the lookup is never inserted again.
			if (!found) {
				context.getContentResolver().insert(CONTENT_URI, task.toContentValues(false));

				BroadcastSender.sendAppAdded(context, task);
			}
		} finally {
			closeCursor(cursor);
		}
	}
	// 获取一条下载任务

	public synchronized static DownloadTask getTaskAt(Context context, int location) {
		// Among rows with state below 5, sorted by state ascending, move(location + 1) from the
		// before-first position lands on zero-based index location. For example, location 0 gives
		// the first row. Out of range, an error, or a row with state 2 all give null.
		Cursor cursor = null;
		String selection = "state < ?";
		String[] selectionArgs = new String[] { String.valueOf(5) };
		DownloadTask task = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, COLUMNS, selection, selectionArgs, "state asc ");
			if (cursor.move(location + 1)) {
				task = fromCursor(cursor, DownloadTask.class);
				if (task.state == 2) {
					task = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return task;
	}
	
	// 获取全部下载任务
	public synchronized static ArrayList<DownloadTask> getAllTasks(Context context) {
		// Applies no filter and no installed-version check.
		return queryTasks(context, null, null);
	}

	// 根据条件从数据库查询下载
	private static ArrayList<DownloadTask> queryTasks(Context context, String selection, String[] selectionArgs) {
		return queryTaskList(context, selection, selectionArgs, false);
	}

	/**删除下载任务
	 * */
	public synchronized static void delete2(Context context, DownloadTask task) {
		// Uses the same key as save and removes every matching row. No broadcast is sent.
		String selection = "pkg = ? and tvc = ? and du = ? ";
		String[] selectionArgs = new String[] { String.valueOf(task.packageName), String.valueOf(task.versionCode), task.downloadUrl };
		deleteRecords(context, CONTENT_URI, selection, selectionArgs);
	}

	/**
	 * 获取已暂停的任务
	 * */
	public synchronized static ArrayList<DownloadTask> getPausedTasks(final Context context) {
		// Matches the value that markUnfinishedAsStopped assigns.
		String selection = "state = ? ";
		String[] selectionArgs = new String[] { String.valueOf(5) };
		return queryTasks(context, selection, selectionArgs);
	}

	/**获取没有完成的任务
	 * */
	public synchronized static ArrayList<DownloadTask> getUnfinishedTasks(final Context context) {
		String selection = "state < ? ";
		String[] selectionArgs = new String[] { String.valueOf(5) };
		return queryTasks(context, selection, selectionArgs);
	}

	/**获取待安装的任务,已安装该版本的除外
	 * */
	public synchronized static ArrayList<DownloadTask> getPendingInstallTasks(final Context context) {
		// Returns state-6 rows, minus those whose package is already installed at the row's
		// version code.
		String selection = "state = ? ";
		String[] selectionArgs = new String[] { String.valueOf(6) };
		return queryTaskList(context, selection, selectionArgs, true);
	}

	/**
	 * 把 state < 5 的任务状态都置为 5
	 * */
	public synchronized static void markUnfinishedAsStopped(Context context) {
		// Afterwards these rows match getPausedTasks and drop out of getDownloadingCount and
		// getUnfinishedTasks.
		context = context.getApplicationContext();
		ContentValues values = new ContentValues();
		values.put("state", 5);
		String selection = "state < ? ";
		String[] selectionArgs = new String[] { String.valueOf(5) };
		// Unlike the query helpers, this has no try block, so provider exceptions reach the
		// caller.
		context.getContentResolver().update(CONTENT_URI, values, selection, selectionArgs);
	}

	/**
	 * 更新下载状态
	 * */
	public synchronized int updateDownloadState(Context context, int state, long size, String url) {
		// Matches on package only, so every row for this package gets the new state, size and URL,
		// whatever its version or old URL. For example, rows for versions 10 and 11 are both
		// rewritten. Only this.state changes on the instance. Returns updateRecords' result.
		this.state = state;
		ContentValues values = new ContentValues();
		values.put("state", state);
		values.put("sId", sourceId);
		values.put("ts", size);
		values.put("du", url);
		String where = "pkg = ? ";
		String[] whereArgs = new String[] { this.packageName };
		return updateRecords(context, CONTENT_URI, values, where, whereArgs);

	}

	/**
	 * Never includes _id or the parcel-only fields. The update flag controls only type and
	 * doiType.
	 */
	public ContentValues toContentValues(boolean update) {
		ContentValues values = new ContentValues();
		values.put("sId", sourceId);
		values.put("tn", title);
		values.put("tv", versionName);
		values.put("tvc", versionCode);
		values.put("ts", totalSize);
		values.put("du", downloadUrl);
		values.put("dt", createTime);
		values.put("iu", imageUrl);
		values.put("state", state);
		values.put("pkg", packageName);
		// 类型字段只在插入时写入
		if (!update) {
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
		values.put("sigMd5", sigMd5);
		return values;
	}

	@Override
	public DbEntity parseCursor(Cursor cursor) {
		// Fills and returns this same instance rather than a new one.
		return fillFromCursor(cursor);
	}

	/**
	 * Matches the full URL, package and version key and writes this.totalSize. Unlike
	 * updateDownloadState, it leaves du untouched and discards the update count.
	 */
	public synchronized void updateState(Context context, final int state) {
		this.state = state;
		ContentValues values = new ContentValues();
		values.put("state", state);
		values.put("sId", sourceId);
		values.put("ts", totalSize);
		String where = "du = ? and pkg = ? and tvc = ? ";
		String[] whereArgs = new String[] { downloadUrl, packageName, String.valueOf(versionCode) };
		updateRecords(context, CONTENT_URI, values, where, whereArgs);
	}

	public DownloadTask fillFromCursor(Cursor cr) {
		// Assumes the cursor was projected with COLUMNS; any other projection puts values into the
		// wrong fields.
		rowId2 = cr.getLong(0);
		sourceId = cr.getString(1);
		title = cr.getString(2);
		versionName = cr.getString(3);
		versionCode = cr.getInt(4);
		totalSize = cr.getLong(5);
		downloadUrl = cr.getString(6);
		createTime = cr.getLong(7);
		imageUrl = cr.getString(8);
		state = cr.getInt(9);
		packageName = cr.getString(10);
		type = cr.getInt(11);
		crc32 = cr.getString(12);
		mimeType = cr.getInt(13);
		pageId = cr.getLong(14);
		fromId = cr.getLong(15);
		subjectId = cr.getLong(16);
		doiType = cr.getInt(17);
		position = cr.getInt(18);
		folderId = cr.getInt(19);
		searchSrc = cr.getInt(20);
		searchWord = cr.getString(21);
		extraId = cr.getString(22);
		sigMd5 = cr.getString(23);

		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int hashCode() {
		// Combines only type and packageName, and a null packageName throws. For type 1: 31 × 17 +
		// 1 = 528, then 31 × 528 = 16368, plus the package name's hash.
		int result = 17;
		result = 31 * result + this.type;
		result = 31 * result + this.packageName.hashCode();
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must mirror the Parcel constructor. rowId2 and downloadedSize are not
		// written, so they arrive as 0.
		dest.writeString(sourceId);
		dest.writeString(title);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeLong(totalSize);
		dest.writeString(downloadUrl);
		dest.writeLong(createTime);
		dest.writeString(imageUrl);
		dest.writeInt(state);
		dest.writeString(packageName);
		dest.writeInt(type);
		dest.writeString(crc32);
		dest.writeInt(mimeType);
		dest.writeLong(pageId);
		dest.writeLong(fromId);
		dest.writeLong(subjectId);
		dest.writeInt(doiType);
		dest.writeInt(position);
		dest.writeInt(folderId);
		dest.writeInt(searchSrc);
		dest.writeString(searchWord);
		dest.writeLong(extraCount);
		dest.writeInt(extraFlag ? 1 : 0);
		dest.writeString(extraId);
		dest.writeLong(extraTime);
		dest.writeString(sigMd5);
	}

	/**
	 * Rebuilds tasks through the private Parcel constructor.
	 */
	public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
		@Override
		public DownloadTask createFromParcel(Parcel in) {
			return new DownloadTask(in);
		}

		@Override
		public DownloadTask[] newArray(int size) {
			return new DownloadTask[size];
		}
	};
}
