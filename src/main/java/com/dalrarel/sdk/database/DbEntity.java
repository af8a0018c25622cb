/*
 * Base type for rows read through the content provider, with static helpers that pass update,
 * delete, query and count calls to the ContentResolver. fromCursor builds an instance by
 * reflection, takes column 0 as the row id and lets the subclass fill the rest through
 * parseCursor. countRecords closes its own cursor, but cursors from queryRecords stay open until
 * the caller releases them with closeCursor.
 */
package com.dalrarel.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class DbEntity {

	/**
	 * -1 marks an entity that was not read from a row; fromCursor overwrites it from column 0.
	 */
	public long rowId = -1;

	public static final String authority = DbProvider.authority;

	/**
	 * Base URI of the provider authority; table URIs append a table name, and DbProvider sets this
	 * as the notification URI of every query cursor.
	 */
	public static final Uri contentUri = Uri.parse("content://" + authority);

	public abstract <T extends DbEntity> T parseCursor(Cursor cursor);

	public static int updateRecords(Context context, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {
		return context.getContentResolver().update(uri, values, selection,
				selectionArgs);
	}

	public static int deleteRecords(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		return context.getContentResolver().delete(uri, selection, selectionArgs);
	}

	public static Cursor queryRecords(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return context.getContentResolver().query(uri, projection, selection,
				selectionArgs, sortOrder);
	}

	public static <T extends DbEntity> T fromCursor(Cursor cursor,
			Class<T> clazz) {
		try {
			// Needs a public no-argument constructor; if it is missing, the exception is printed
			// and null is returned.
			T temp = clazz.newInstance();
			// Assumes the projection puts _id in column 0 and that the cursor already sits on a
			// row.
			temp.rowId = cursor.getLong(0);
			return temp.parseCursor(cursor);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int countRecords(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String sql = "count(*)";
		String[] projection = new String[] { sql };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection,
				selectionArgs, null);
		int count = 0;
		try {
			// An empty result leaves count at 0; a thrown exception, including one from a null
			// cursor, also yields 0.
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

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
