/*
 * Keeps the ual table in step with the app list behind AppInfo.CONTENT_URI, through a single
 * shared instance. syncRows counts both through the provider, then either appends rows built by
 * toContentValues, with o and igneore at 0, or deletes the highest ids.
 */
package com.galtator.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galtator.store.App;
import com.galtator.store.bean.AppInfo;

public class UalRecord extends DbEntity {
    private static UalRecord instance;
    public static final Uri UAL_URI = Uri.parse(CONTENT_URI + "/" + "ual");

    public static synchronized UalRecord getInstance() {
        if (instance == null) {
            instance = new UalRecord();
        }
        return instance;
    }

    // Keeps the ual table at the same row count as the app list
    public void syncRows() {
        synchronized (this) {
            Context context = App.getInstance().getApplicationContext();
            try {
                // Example: 10 apps and 7 ual rows give i = 3, so three rows are inserted. With 5
                // apps and 8 rows, i is -3, then 5, and rows with _id above 5 are deleted. This
                // leaves 5 rows only when the ids run from 1 to 8 without gaps.
                int nALCache = count(context, AppInfo.CONTENT_URI, null, null);
                int ualCache = count(context, UAL_URI, null, null);
                int i = nALCache - ualCache;
                if (i == 0) {
                    return;
                }
                if (i > 0) {
                    while (i > 0) {
                        context.getContentResolver().insert(UAL_URI, toContentValues());
                        i--;
                    }
                } else {
                    i += ualCache;
                    String where = RECORD_ID + " > ?";
                    String[] values = {String.valueOf(i)};
                    delete(context, UAL_URI, where, values);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String[] getContentProjection() {
        return new String[0];
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_OLD_UAPP_STATE, 0);
        values.put(COLUMN_OLD_UAPP_IGNORE, 0);
        return values;
    }

    @Override
    public <T extends DbEntity> T restore(Cursor cursor) {
        return null;
    }
}
