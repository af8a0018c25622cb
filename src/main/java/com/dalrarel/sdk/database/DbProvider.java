/*
 * Content provider over a single SQLite table, t_dt, backed by one process-wide database that
 * getDatabase opens lazily. A static UriMatcher turns each URI into a code made from the table
 * index and whether the URI names the whole table or one row. Delete, update and query turn a row
 * URI into an _id condition joined with the caller's selection. Writes notify observers, and
 * applyBatch wraps the inherited batch in one transaction and sends a single notification on the
 * base URI.
 */
package com.dalrarel.sdk.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalrarel.databaseauthoritylib.AuthorityManager;

import java.util.ArrayList;

public class DbProvider extends ContentProvider {

	public static final String authority = AuthorityManager
			.getDownloadDataBaseAuthority();

	/**
	 * Shared by every provider instance and by direct callers of getDatabase; it is opened once
	 * and kept open.
	 */
	private static SQLiteDatabase database;

	private static final UriMatcher uriMatcher;

	private static final String[] tableNames = new String[] {
			"t_dt", };

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		int i = 0;
		// match code: table index in the high bits, 0 for the table, 1 for a row
		for (String name : tableNames) {
			uriMatcher.addURI(authority, name, ((i << 8) + 0));
			uriMatcher.addURI(authority, name + "/#", ((i << 8) + 1));
			i++;
		}
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "downloadsdk.db";

		/**
		 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases; lowering it
		 * runs onDowngrade.
		 */
		private static final int DB_VERSION = 2;

		public DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DB_VERSION);
		}

		private void createTables(SQLiteDatabase db) {
			createTable(db);
		}

		private void createIndex(SQLiteDatabase db, String tableName,
				String column) {
			StringBuilder sql = new StringBuilder();
			// Produces e.g. "create index t_dt_type on t_dt (type);". There is no IF NOT EXISTS,
			// so this relies on a freshly created table, as in onCreate and after the drop in
			// onDowngrade.
			sql.append("create index ").append(tableName).append("_")
					.append(column).append(" on ").append(tableName)
					.append(" (").append(column).append(");");
			db.execSQL(sql.toString());
		}

		private void createTable(SQLiteDatabase db) {
			// Creates the full current schema, sigMd5 included, so a fresh database at version 2
			// needs no migration.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_dt(_id INTEGER PRIMARY KEY autoincrement, sId TEXT, tn TEXT, tv TEXT, tvc INTEGER default 0, ts INTEGER default 0, du TEXT, dt INTEGER default 0, iu TEXT, state INTEGER default 0, pkg TEXT, type INTEGER default 0 , c32 TEXT, mimeType INTEGER default 0, pageId INTEGER default 0, fromId INTEGER default 0, subjectId INTEGER default 0, doiType INTEGER default 1, position INTEGER default 0, folderId INTEGER default 0, searchSrc INTEGER default -1, searchWord TEXT default 0, extraId TEXT, sigMd5 TEXT)");

			createIndex(db, "t_dt", "type");

			createIndex(db, "t_dt", "pkg");
		}

		private void migrateToV2(SQLiteDatabase db) {
			// Rows are deleted before the column is added, so upgrading discards every stored
			// task.
			db.execSQL("delete from t_dt");

			String sql = "ALTER TABLE t_dt ADD COLUMN sigMd5 TEXT";
			db.execSQL(sql);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e("ApkInstall", "数据库更新" + newVersion);
			// Only the target version is checked, so any upgrade that ends at version 2 runs
			// migrateToV2.
			if (newVersion == 2) {
				migrateToV2(db);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// A downgrade to version 1 rebuilds the table with the current schema and loses its
			// rows; other targets change nothing.
			if (newVersion == 1) {
				String sql = "DROP TABLE IF EXISTS t_dt";
				db.execSQL(sql);
				createTables(db);
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls open only one database; later calls return the
	 * cached handle whatever context they pass.
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		if (database != null) {
			return database;
		}
		DbOpenHelper helper = new DbOpenHelper(context);
		database = helper.getWritableDatabase();
		return database;
	}

	@Override
	public boolean onCreate() {
		// The database is not opened here; the first request opens it through getDatabase.
		return false;
	}

	private String buildSelection(long rowId, String selection) {
		StringBuilder builder = new StringBuilder(256);
		// For rowId 42 and selection "state=1" this yields "_id=42 AND (state=1)"; the parentheses
		// stop an OR in the caller's selection from escaping the _id condition.
		builder.append("_id=").append(rowId);
		if (!TextUtils.isEmpty(selection)) {
			builder.append(" AND (").append(selection).append(')');
		}
		return builder.toString();
	}

	protected void notifyUri(Uri uri, ContentObserver observer) {
		getContext().getContentResolver().notifyChange(uri, observer);
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = DbProvider.getDatabase(getContext());
		// The inherited applyBatch calls this provider's insert, update and delete for each
		// operation, so they all run inside this transaction.
		db.beginTransaction();
		try {
			ContentProviderResult[] result = super.applyBatch(operations);
			// Reached only if no operation threw; after an exception, endTransaction rolls the
			// whole batch back.
			db.setTransactionSuccessful();
			notifyUri(DbEntity.contentUri, null);
			return result;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		// Shifting drops the low byte, which leaves the table index; NO_MATCH gives -1, but the
		// default case throws before that index is used.
		int database_index = match >> 8;
		SQLiteDatabase db = getDatabase(getContext());
		String tableName = null;

		switch (match) {
		case 0: {
			tableName = tableNames[database_index];
			break;
		}
		case 1: {
			long rowId = ContentUris.parseId(uri);
			tableName = tableNames[database_index];
			selection = buildSelection(rowId, selection);
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}

		int count = db.delete(tableName, selection, selectionArgs);
		if (count > 0 && !db.inTransaction()) {
			String noticeTableName = uri.getPathSegments().get(0);
			Uri noticeUri = Uri.parse(DbEntity.contentUri + "/"
					+ noticeTableName);
			notifyUri(noticeUri, null);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		int match = uriMatcher.match(uri);
		switch (match) {
		// Codes 0 and 1 are the table URI and the row URI of t_dt, matching the encoding built in
		// the static block.
		case ((0 << 8) + 0): {
			return "vnd.android.cursor.dir/t_dt";
		}
		case ((0 << 8) + 1): {
			return "vnd.android.cursor.item/t_dt";
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		int database_index = match >> 8;
		SQLiteDatabase db = getDatabase(getContext());
		int matchIndex;
		switch (match) {
		// Only the table URI is accepted; inserting on a row URI throws.
		case 0: {
			matchIndex = database_index;
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}

		// db.insert returns -1 on failure, and that value is still appended, giving a URI that
		// ends in /-1.
		long rowId = db.insert(tableNames[matchIndex], null, values);
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);

		// Notifies the table URI that was passed in, not the new row URI.
		notifyUri(uri, null);

		return rowUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Uri noticeUri;
		int match = uriMatcher.match(uri);
		int database_index = match >> 8;
		Context context = getContext();
		SQLiteDatabase db = getDatabase(context);
		String tableName = null;
		switch (match) {
		case 0: {
			// Cursors watch the base URI for both cases, and that registration covers descendants,
			// so the table and row notifications sent by insert, update and delete reach them.
			noticeUri = DbEntity.contentUri;
			tableName = tableNames[database_index];
			break;
		}
		case 1: {
			long rowId = ContentUris.parseId(uri);
			tableName = tableNames[database_index];
			selection = buildSelection(rowId, selection);
			noticeUri = DbEntity.contentUri;
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}

		Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null,
				null, sortOrder);
		if (cursor != null) {
			cursor.setNotificationUri(context.getContentResolver(), noticeUri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		int database_index = match >> 8;
		SQLiteDatabase db = getDatabase(getContext());
		String tableName = null;
		switch (match) {
		case 0: {
			tableName = tableNames[database_index];
			break;
		}
		case 1: {
			long rowId = ContentUris.parseId(uri);
			tableName = tableNames[database_index];
			selection = buildSelection(rowId, selection);
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}

		int count = db.update(tableName, values, selection, selectionArgs);
		// Notifies the URI as given, so a row update notifies only the row URI and its ancestors'
		// descendant observers.
		if (count > 0) {
			notifyUri(uri, null);
		}
		return count;
	}
}
