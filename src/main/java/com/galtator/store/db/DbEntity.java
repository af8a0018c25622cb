/*
 * Base for records kept through the provider: subclasses supply the projection, the values to
 * write and the way to read a row back. The static helpers wrap ContentResolver calls for
 * counting, updating, deleting and querying. An entity starts with mId at -1 and gets a row id
 * from save, or from getContent when it is read from a cursor.
 */
package com.galtator.store.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class DbEntity {

    /**
     * Row id marker for an entity not yet written; isSaved compares mId against it.
     */
    private static final int NOT_SAVED = -1;
    public static final String RECORD_ID = "_id";
    public static final String AUTHORITY = DataBaseProvider.gameAuthority;
    /**
     * Root URI of the authority, with no table segment.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String COLUMN_ID = "base_sid";
    public static final String COLUMN_APPID = "base_appid";
    public static final String COLUMN_NAME = "base_name";
    public static final String COLUMN_DES = "base_des";
    public static final String COLUMN_SHORTDES = "base_sortdes";
    public static final String COLUMN_PKG = "base_pkg";
    public static final String COLUMN_IMGURL = "base_imgurl";
    public static final String COLUMN_SHOWTYPE = "base_showtype";
    public static final String COLUMN_OPENTYPE = "base_opentype";
    public static final String COLUMN_DELETE = "base_delete";

    public static final String COLUMN_APP_CRC32 = "app_crc32";
    public static final String COLUMN_APP_VERNAME = "app_vername";
    public static final String COLUMN_APP_APKURL = "app_apkurl";
    public static final String COLUMN_APP_SIZE = "app_size";
    public static final String COLUMN_APP_VERCODE = "app_vercode";
    public static final String COLUMN_APP_DOWNTYPE = "app_downtype";
    public static final String COLUMN_APP_UIGNORE = "app_uigneore";
    public static final String COLUMN_APP_AUTO = "app_auto";

    public static final String COLUMN_HTML_TYPE = "html_type";
    public static final String COLUMN_HTML_ADDRESS = "html_address";
    public static final String COLUMN_HTML_CREATETIME = "html_createtime";

    public static final String COLUMN_GIFT_NUM = "gift_num";
    public static final String COLUMN_GIFT_EXPIREDATE = "gift_expiredate";
    public static final String COLUMN_GIFT_STATE = "gift_state";
    public static final String COLUMN_GIFT_CODE = "gift_code";
    public static final String COLUMN_GIFT_TOTALDATE = "gift_totaldate";

    public static final String COLUMN_OLD_UAPP_STATE = "o";
    public static final String COLUMN_OLD_UAPP_IGNORE = "igneore ";

    public long mId = NOT_SAVED;

    public abstract String[] getContentProjection();

    public abstract ContentValues toContentValues();

    public abstract <T extends DbEntity> T restore(Cursor cursor);

    public boolean isSaved() {
        return mId != NOT_SAVED;
    }

    /**
     * Saving twice throws, so one object maps to at most one inserted row. The new id is parsed
     * from the last segment of the returned URI.
     */
    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri uri = context.getContentResolver().insert(CONTENT_URI, toContentValues());
        mId = ContentUris.parseId(uri);
        return uri;
    }

    /**
     * Queries the single column count(*) and reads it from the first row. Any failure, including a
     * null cursor whose moveToFirst throws, is caught and gives 0, so a result of 0 does not prove
     * the table is empty.
     */
    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String[] projection = {"count(*)"};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

    /**
     * Appending the id lets the provider match the row pattern and limit the update to that _id.
     */
    public static int update(Context context, Uri uri, long id, ContentValues values) {
        Uri un = ContentUris.withAppendedId(uri, id);
        return context.getContentResolver().update(un, values, null, null);
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String
            selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * cls needs a public no-argument constructor, and column 0 of the cursor must be _id. The
     * method returns whatever restore returns, or null if reflection fails.
     */
    public static <T extends DbEntity> T getContent(Cursor cursor, Class<T> cls) {

        try {
            T result = cls.newInstance();
            result.mId = cursor.getLong(0);
            return result.restore(cursor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
