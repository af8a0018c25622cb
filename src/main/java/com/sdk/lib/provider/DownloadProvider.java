/*
 * Exposes one SQLite table, t_dt, through a ContentProvider that accepts two URI shapes: the whole
 * table, and one row by numeric id. onCreate rebuilds the authority from the host package name and
 * registers both shapes, and every operation then uses one lazily opened, process-wide database.
 * Row URIs turn their id into an _id condition that is ANDed with the caller's selection. Writes
 * send change notifications, queries watch the root URI, and applyBatch runs a whole batch in one
 * transaction. The nested helper creates the schema and migrates older databases by adding missing
 * columns.
 */
package com.sdk.lib.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public class DownloadProvider extends ContentProvider {

    // Replaced in onCreate with the host package name followed by ".database.sdk.download", so
    // each app that embeds this code gets its own authority.
    public static String authority = "com.sdk.lib.download.database.sdk.download";

    private static final String[] tableNames = {"t_dt"};

    // Match codes are 0 for the table and 1 for a single row; callers index tableNames with match
    // >> 8, which is 0 for both codes.
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Shared by every provider call and opened only once, under the class lock in getDatabase.
    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase getDatabase(final Context context) {
        if (null != database)
            return database;
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        return database;
    }

    // For example, id 5 with selection "state=1" gives "_id=5 AND (state=1)", and an empty
    // selection gives just "_id=5". The parentheses stop an OR inside the caller's selection from
    // escaping the id condition.
    private String buildSelection(long id, String selection) {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("_id").append("=").append(id);
        if (!TextUtils.isEmpty(selection)) {
            buffer.append(" AND (");
            buffer.append(selection);
            buffer.append(')');
        }
        return buffer.toString();
    }

    // Must run after onCreate sets authority, because UriMatcher keeps the authority string passed
    // here.
    public void registerUris() {
        uriMatcher.addURI(authority, "t_dt", 0);
        uriMatcher.addURI(authority, "t_dt/#", 1);
    }

    protected void notifyChange2(Uri uri, ContentObserver observer) {
        getContext().getContentResolver().notifyChange(uri, observer);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] result;
        SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            notifyChange2(DownloadContract.CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // Shifting by 8 maps both match codes to table index 0; an unknown URI reaches default and
        // throws before tableNames is indexed.
        int what = match >> 8;
        String table, where;
        SQLiteDatabase db = getDatabase(getContext());
        switch (match) {
            case 0: {
                table = tableNames[what];
                where = selection;
                break;
            }
            case 1: {
                long id = ContentUris.parseId(uri);
                table = tableNames[what];
                where = buildSelection(id, selection);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.delete(table, where, selectionArgs);
        // Notification is skipped inside a batch transaction, because applyBatch sends one for the
        // whole batch.
        if (count > 0 && !db.inTransaction()) {
            List<String> list = uri.getPathSegments();
            String collectionId = list.get(0);
            // The first path segment is the table name, so deletes through both .../t_dt and
            // .../t_dt/5 notify the .../t_dt URI.
            Uri changed = Uri.parse(DownloadContract.CONTENT_URI + "/" + collectionId);
            notifyChange2(changed, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/t_dt";
            case 1:
                return "vnd.android.cursor.item/t_dt";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        Uri result;
        int match = uriMatcher.match(url);
        SQLiteDatabase db = getDatabase(getContext());
        int what = match >> 8;
        // Only the table URI accepts inserts; a row URI throws.
        switch (match) {
            case 0: {
                long id = db.insert(tableNames[what], null, values);
                // SQLiteDatabase.insert returns -1 on failure, which gives a URI ending in /-1,
                // and the change notification below is sent either way.
                result = ContentUris.withAppendedId(url, id);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }
        notifyChange2(url, null);
        return result;
    }

    @Override
    public boolean onCreate() {
        authority = getContext().getPackageName() + ".database.sdk.download";
        registerUris();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table, where;
        int match = uriMatcher.match(uri);
        int what = match >> 8;
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        Uri notificationUri = DownloadContract.CONTENT_URI;
        switch (match) {
            case 0: {
                where = selection;
                table = tableNames[what];
                break;
            }
            case 1: {
                long id = ContentUris.parseId(uri);
                table = tableNames[what];
                where = buildSelection(id, selection);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Cursor cursor = db.query(table, projection, where, selectionArgs, null, null, sortOrder);
        // Every returned cursor watches the root URI, so changes to any row refresh it.
        if (cursor != null) {
            ContentResolver r = context.getContentResolver();
            cursor.setNotificationUri(r, notificationUri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where, table;
        int match = uriMatcher.match(uri);
        int what = match >> 8;
        SQLiteDatabase db = getDatabase(getContext());
        switch (match) {
            case 0: {
                table = tableNames[what];
                where = selection;
                break;
            }
            case 1: {
                long id = ContentUris.parseId(uri);
                table = tableNames[what];
                where = buildSelection(id, selection);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Unlike delete, this notifies the URI that was passed in, and does so even inside a batch
        // transaction.
        int count = db.update(table, values, where, selectionArgs);
        if (count > 0) {
            notifyChange2(uri, null);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising this runs onUpgrade on existing databases, and onUpgrade must add any new
         * columns that createTable declares.
         */
        private static final int DATABASE_VERSION = 3;
        private static final String DATABASE_NAME = "downloadsdk_cloud.db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Reads the live column list first, so on a table that already has gameid this does
         * nothing; errors are printed and ignored.
         */
        private void addGameIdColumn(SQLiteDatabase db) {
            try {
                String[] added = new String[]{"gameid"};
                List<String> columns = listColumns(db, "t_dt");
                if (!columns.containsAll(Arrays.asList(added))) {
                    db.execSQL("alter table t_dt add gameid TEXT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void createIndex(SQLiteDatabase db, String table, String column) {
            // For table t_dt and column pkg, the index is named t_dt_pkg.
            String index = table + "_" + column;
            String sql = "create index " + index + " on " + table + " (" + column + ");";
            db.execSQL(sql);
        }

        /**
         * Only adid is checked, and when it is missing both adid and adtype are added together.
         */
        private void addAdColumns(SQLiteDatabase db) {
            try {
                String[] added = new String[]{"adid"};
                List<String> columns = listColumns(db, "t_dt");
                if (!columns.containsAll(Arrays.asList(added))) {
                    db.execSQL("alter table t_dt add adid TEXT");
                    db.execSQL("alter table t_dt add adtype INTEGER default 0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void createTables(SQLiteDatabase db) {
            createTable(db);
        }

        private void createTable(SQLiteDatabase db) {
            // A fresh database gets every column here, including gameid, adid and adtype, so
            // onCreate needs no migration steps. Any column added later must appear both here and
            // in onUpgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "t_dt" + "("
                    + "_id INTEGER PRIMARY KEY autoincrement, "
                    + "sId TEXT, "
                    + "tn TEXT, "
                    + "tv TEXT, "
                    + "tvc INTEGER default 0, "
                    + "ts INTEGER default 0, "
                    + "du TEXT, "
                    + "dt INTEGER default 0, "
                    + "iu TEXT, "
                    + "state INTEGER default 0, "
                    + "pkg TEXT, "
                    + "type INTEGER default 0 , "
                    + "c32 TEXT, "
                    + "mimeType INTEGER default 0, "
                    + "pageId INTEGER default 0, "
                    + "fromId INTEGER default 0, "
                    + "subjectId TEXT default 0, "
                    + "doiType INTEGER default 1, "
                    + "position INTEGER default 0, "
                    + "folderId INTEGER default 0, "
                    + "searchSrc INTEGER default -1, "
                    + "searchWord TEXT default 0, "
                    + "extraId TEXT, "
                    + "gameid TEXT, "

                    + "adid TEXT, "
                    + "adtype INTEGER default 0"
                    + ")"
            );
            createIndex(db, "t_dt", "type");
            createIndex(db, "t_dt", "pkg");
        }

        public List<String> listColumns(SQLiteDatabase db, String tableName) {
            List<String> columns = new ArrayList<String>();
            String sql = "pragma table_info(" + tableName + ");";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                columns.add(name);
            }
            cursor.close();
            return columns;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldV, final int newV) {
            // Only a downgrade to version 3 is handled: the table is dropped and recreated, which
            // discards all stored tasks.
            if (newV == 3) {
                db.execSQL("DROP TABLE IF EXISTS t_dt");
                createTables(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // The steps add up: a version 1 database gets gameid and then the ad columns, while a
            // version 2 database gets only the ad columns.
            if (oldVersion <= 1) {
                addGameIdColumn(db);
            }
            if (oldVersion <= 2) {
                addAdColumns(db);
            }
        }
    }

}
