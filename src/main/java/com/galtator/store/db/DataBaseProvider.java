/*
 * Serves four SQLite tables of one shared database through a content provider. A URI match code
 * carries the table index in its high byte and a single-row flag in its low bit. Delete, query and
 * update shift the code right by eight to pick the table name and, for row URIs, narrow the
 * selection to the parsed _id. The database is opened once through GameDatabaseHelper and kept in
 * a static field for later calls. Writes notify observers through the content resolver, and
 * applyBatch runs a whole batch inside one transaction with one notification at the end.
 */
package com.galtator.store.db;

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

import com.dalrarel.databaseauthoritylib.AuthorityManager;
import com.dalrarel.sdk.database.DbEntity;

import java.util.ArrayList;

public class DataBaseProvider extends ContentProvider {
    /**
     * Read from AuthorityManager when the class loads, and used for every URI pattern registered
     * below.
     */
    public static final String gameAuthority = AuthorityManager.getGameDataBaseAuthority();
    private static final UriMatcher uriMatcher;
    /**
     * Set lazily by getDatabase and not closed or reset in this class, so every call here reuses
     * one writable connection.
     */
    private static SQLiteDatabase sharedDatabase;
    // Indexed by the high byte of the URI match code
    private static final String[] tableNames = {
        "gift_list", "favourite_list", "uapp_list", "ual"
    };
    static {
        // Each code is 256 times the index in tableNames, plus 0 for the whole table or 1 for a
        // single row. For example, uapp_list/42 matches 513, and 513 >> 8 is 2, which picks
        // uapp_list. An unmatched URI gives NO_MATCH (-1), and each method rejects it before
        // indexing tableNames.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(gameAuthority, "gift_list", 0);
        uriMatcher.addURI(gameAuthority, "gift_list/#", 1);
        uriMatcher.addURI(gameAuthority, "favourite_list", 256);
        uriMatcher.addURI(gameAuthority, "favourite_list/#", 257);
        uriMatcher.addURI(gameAuthority, "uapp_list", 512);
        uriMatcher.addURI(gameAuthority, "uapp_list/#", 513);
        uriMatcher.addURI(gameAuthority, "ual", 768);
        uriMatcher.addURI(gameAuthority, "ual/#", 769);
    }

    /**
     * Synchronized so two first callers cannot both build a helper. The first call's context opens
     * the file, and later calls ignore their argument.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (sharedDatabase != null) {
            return sharedDatabase;
        }
        GameDatabaseHelper helper = new GameDatabaseHelper(context);
        sharedDatabase = helper.getWritableDatabase();
        return sharedDatabase;
    }

    private static class GameDatabaseHelper extends SQLiteOpenHelper {
        public GameDatabaseHelper(Context context) {
            // Version 528 decides which callback SQLiteOpenHelper runs: onCreate for a new
            // games.db, onUpgrade when the stored version is lower.
            super(context, "games.db", null, 528);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Cleanup must run before creation because dropLegacyTables also drops ual, which
            // createTables then makes again.
            LegacyDbCleaner.deleteLegacyDatabases();
            LegacyDbCleaner.dropLegacyTables(db);
            createTables(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // DbUpgrader.upgrade drops ual among the legacy tables, so each branch below recreates
            // it. Below version 50, every table is created if missing; otherwise only ual is
            // created.
            DbUpgrader.upgrade(db, oldVersion, newVersion);
            if (oldVersion < 50) {
                createTables(db);
            } else if (oldVersion < 528) {
                createUalTable(db);
            }
            // Since onUpgrade only runs below 528, uapp_list is always rebuilt empty here. For
            // example, from version 300 the steps are: legacy drop, create ual, drop uapp_list,
            // create uapp_list.
            if (oldVersion < 528) {
                db.execSQL("DROP TABLE IF EXISTS uapp_list");
                createUappListTable(db);
            }
        }

        private void createTables(SQLiteDatabase db) {
            createGiftListTable(db);
            createFavouriteListTable(db);
            createUappListTable(db);
            createUalTable(db);
        }

        /**
         * Index names join table and column with an underscore, e.g. gift_list_base_appid. The
         * statement has no IF NOT EXISTS, so it fails when an index of that name already exists.
         */
        private void createIndex(SQLiteDatabase db, String tableName, String column) {
            db.execSQL("create index " + tableName + "_" + column + " on " + tableName + " (" + column + ");");
        }

        private void createGiftListTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS gift_list(_id INTEGER PRIMARY KEY autoincrement, base_sid INTEGER default 0, base_appid INTEGER default 0, base_name TEXT, base_des TEXT, base_sortdes TEXT, base_pkg TEXT, base_imgurl TEXT, gift_num INTEGER default 0, gift_expiredate INTEGER default 0, gift_state INTEGER default 0, gift_code TEXT, gift_totaldate INTEGER default 0, base_showtype INTEGER default 0, base_opentype INTEGER default 7, base_delete INTEGER default 0)");
            createIndex(db, "gift_list", "base_appid");
            createIndex(db, "gift_list", "base_pkg");
        }

        private void createFavouriteListTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS favourite_list(_id INTEGER PRIMARY KEY autoincrement, base_sid INTEGER default 0, base_appid INTEGER default 0, base_name TEXT, base_des TEXT, base_sortdes TEXT, html_createtime TEXT, base_imgurl TEXT, html_address TEXT, html_type INTEGER default 0, base_showtype INTEGER default 0, base_opentype INTEGER default 5, base_delete INTEGER default 0)");
            createIndex(db, "favourite_list", "base_appid");
            createIndex(db, "favourite_list", "base_sid");
        }

        private void createUappListTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS uapp_list(_id INTEGER PRIMARY KEY autoincrement, base_sid INTEGER default 0, base_appid INTEGER default 0, base_name TEXT, base_des TEXT, base_sortdes TEXT, base_pkg TEXT, base_imgurl TEXT, app_vercode INTEGER default 0, app_vername TEXT, app_size INTEGER default 0, app_apkurl TEXT, app_crc32 TEXT, app_downtype INTEGER default 0, app_uigneore INTEGER default 0, base_showtype INTEGER default 0, base_opentype INTEGER default 2, app_auto INTEGER default 0)");
            createIndex(db, "uapp_list", "base_appid");
            createIndex(db, "uapp_list", "base_pkg");
        }

        private void createUalTable(SQLiteDatabase db) {
            // The o and igneore columns are the ones UalRecord fills through DbEntity's
            // COLUMN_OLD_UAPP_ constants.
            db.execSQL("CREATE TABLE IF NOT EXISTS ual(_id INTEGER PRIMARY KEY autoincrement, o INTEGER default 0, igneore  INTEGER default 0)");
        }
    }

    /**
     * Wraps the caller's selection in parentheses so an OR inside it cannot escape the id test.
     * For example, id 5 with "a=1 OR b=2" gives _id=5 AND (a=1 OR b=2), while a null or empty
     * selection gives just _id=5.
     */
    private String buildIdSelection(long recordId, String selection) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id=").append(recordId);
        if (!TextUtils.isEmpty(selection)) {
            sb.append(" AND (").append(selection).append(')');
        }
        return sb.toString();
    }

    protected void notifyUriChange(Uri uri, ContentObserver contentObserver) {
        getContext().getContentResolver().notifyChange(uri, contentObserver);
    }

    /**
     * super.applyBatch calls this provider's insert, update and delete for each operation, and
     * they use the same shared database, so all of them join the transaction begun here. If any
     * operation throws, setTransactionSuccessful is skipped, endTransaction rolls the batch back,
     * and no notification is sent.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] result;
        SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            notifyUriChange(DbEntity.contentUri, null);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where;
        int code = uriMatcher.match(uri);
        int tableIndex = code >> 8;
        SQLiteDatabase db = getDatabase(getContext());
        switch (code) {
            case 0:
            case 256:
            case 512:
            case 768:
                where = selection;
                break;
            case 1:
            case 257:
            case 513:
            case 769:
                long id = ContentUris.parseId(uri);
                where = buildIdSelection(id, selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.delete(tableNames[tableIndex], where, selectionArgs);
        // Inside a batch transaction the notification is skipped, because applyBatch sends one
        // afterwards. Otherwise observers of DbEntity.contentUri plus the table segment are
        // told, for example ".../gift_list".
        if (count > 0 && !db.inTransaction()) {
            // The first path segment is the table name, since every registered pattern begins with
            // it.
            String tableSegment = uri.getPathSegments().get(0);
            notifyUriChange(Uri.parse(DbEntity.contentUri + "/" + tableSegment), (ContentObserver) null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Whole-table URIs get a dir type and row URIs an item type, with the table name as the
        // subtype.
        int code = uriMatcher.match(uri);
        switch (code) {
            case 0:
                return "vnd.android.cursor.dir/gift_list";
            case 1:
                return "vnd.android.cursor.item/gift_list";
            case 256:
                return "vnd.android.cursor.dir/favourite_list";
            case 257:
                return "vnd.android.cursor.item/favourite_list";
            case 512:
                return "vnd.android.cursor.dir/uapp_list";
            case 513:
                return "vnd.android.cursor.item/uapp_list";
            case 768:
                return "vnd.android.cursor.dir/ual";
            case 769:
                return "vnd.android.cursor.item/ual";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = uriMatcher.match(uri);
        String tableName;
        int tableIndex = code >> 8;
        SQLiteDatabase db = getDatabase(getContext());
        // Only whole-table URIs are accepted; inserting at a row URI throws.
        if (code == 0 || code == 256 || code == 512 || code == 768) {
            tableName = tableNames[tableIndex];
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = db.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, and that value is still appended, e.g.
        // .../gift_list/-1. The notification below is sent either way, even inside a batch.
        Uri resUri = ContentUris.withAppendedId(uri, rowId);
        notifyUriChange(uri, (ContentObserver) null);
        return resUri;
    }

    @Override
    public boolean onCreate() {
        // Does no setup; getDatabase opens the database on the first call that needs it.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where;
        int code = uriMatcher.match(uri);
        int tableIndex = code >> 8;
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        // Cursors from all four tables get this single notification URI rather than the URI that
        // was queried.
        Uri localUri = DbEntity.contentUri;
        String table;
        switch (code) {
            case 0:
            case 256:
            case 512:
            case 768:
                table = tableNames[tableIndex];
                where = selection;
                break;
            case 1:
            case 257:
            case 513:
            case 769:
                long id = ContentUris.parseId(uri);
                table = tableNames[tableIndex];
                where = buildIdSelection(id, selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // No grouping or having is applied; projection and sortOrder pass straight to SQLite.
        Cursor cursor = db.query(table, projection, where, selectionArgs, null, null, sortOrder);
        // The notification URI is attached to every returned cursor.
        if (cursor != null) {
            cursor.setNotificationUri(context.getContentResolver(), localUri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where;
        int code = uriMatcher.match(uri);
        int tableIndex = code >> 8;
        SQLiteDatabase db = getDatabase(getContext());
        switch (code) {
            case 0:
            case 256:
            case 512:
            case 768:
                where = selection;
                break;
            case 1:
            case 257:
            case 513:
            case 769:
                long id = ContentUris.parseId(uri);
                where = buildIdSelection(id, selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.update(tableNames[tableIndex], values, where, selectionArgs);
        // Unlike delete, update notifies even inside a batch transaction, and it uses the URI as
        // called, row id included.
        if (count > 0) {
            notifyUriChange(uri, (ContentObserver) null);
        }
        return count;
    }
}
