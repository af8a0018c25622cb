/*
 * Runs on each schema upgrade: it deletes old database files, drops legacy tables, resets three
 * preference entries and starts the game_first_start action.
 */
package com.galtator.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtator.store.App;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.service.CommonService;

public class DbUpgrader {

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Context context = App.getInstance();
        LegacyDbCleaner.deleteLegacyDatabases();
        // This drops ual too, so the calling onUpgrade recreates it afterwards.
        LegacyDbCleaner.dropLegacyTables(db);
        AppPrefs.getInstance().put("selfChannel", (Object) "");
        AppPrefs.getInstance().put("showFirstStartPush", Boolean.valueOf(false));
        AppPrefs.getInstance().put("firstEntryGameCenter", Boolean.valueOf(false));
        CommonService.startAction(context.getApplicationContext(), "game_first_start");
    }
}
