/*
 * Base class for row objects stored through DownloadProvider, plus static helpers that run update,
 * delete, query and count calls through the context's ContentResolver. Subclasses supply
 * parseCursor. fromCursor creates an instance by reflection, sets its id from column 0 and lets
 * parseCursor fill in the rest.
 */
package com.sdk.lib.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class DownloadContract {

    public final static String AUTHORITY = DownloadProvider.authority;

    /**
     * Built once when this class is initialized, so it holds whatever value
     * DownloadProvider.authority had at that moment.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Stays -1 until fromCursor sets it from column 0.
     */
    public long id = -1;

    public static int update2(Context context, Uri uri, ContentValues values, String where, String[] whereArgs) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.update(uri, values, where, whereArgs);
    }

    public static int delete3(Context context, Uri uri, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(uri, selection, selectionArgs);
    }

    public static Cursor query2(Context context, Uri uri, String[] projection,
                                String where, String[] whereArgs, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, where, whereArgs, sortOrder);
    }

    public abstract <T extends DownloadContract> T parseCursor(final Cursor cursor);

    /**
     * Needs a public no-argument constructor on clzz and the row id as the cursor's first column;
     * if reflection fails, the error is printed and null is returned.
     */
    public static <T extends DownloadContract> T fromCursor(final Cursor cursor, Class<T> clzz) {
        try {
            T descriptor = clzz.newInstance();
            descriptor.id = cursor.getLong(0);
            return descriptor.parseCursor(cursor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when no row comes back or the query fails; a null cursor throws inside the try, is
     * caught, and closeCursor then skips it.
     */
    public static int count2(Context context, Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        String[] projection = new String[]{"count(*)"};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        try {
            if (!cursor.moveToFirst())
                return result;
            result = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public static void closeCursor(Cursor cursor) {
        if (null != cursor)
            cursor.close();
    }

}
