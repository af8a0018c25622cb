/*
 * Removes leftovers of older storage. deleteLegacyDatabases deletes fixed database files and their
 * journals from the app's database directory, and dropLegacyTables drops a fixed list of tables
 * from the given database. Both swallow every exception, so callers cannot tell whether anything
 * was removed. DataBaseProvider's helper and DbUpgrader call both before creating tables.
 */
package com.galtator.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtator.store.App;

import java.io.File;

public class LegacyDbCleaner {

    public static void deleteLegacyDatabases() {
        try {
            // getDatabasePath only builds a path without opening anything, and the exists checks
            // skip missing files.
            Context context = App.getInstance().getApplicationContext();
            File allGamesFy22 = context.getDatabasePath("all_games_fy2.2.db");
            File allGamesFy22Journal = context.getDatabasePath("all_games_fy2.2.db-journal");
            File allGamesFy = context.getDatabasePath("all_games_fy.db");
            File allGamesFyJournal = context.getDatabasePath("all_games_fy.db-journal");
            File allGamesFy21 = context.getDatabasePath("all_games_fy2.1.db");
            File allGamesFy21Journal = context.getDatabasePath("all_games_fy2.1.db-journal");
            File gamesFy = context.getDatabasePath("games_fy.db");
            File gamesFyJournal = context.getDatabasePath("games_fy.db-journal");
            File dataFy = context.getDatabasePath("data_fy.db");
            File dataFyJournal = context.getDatabasePath("data_fy.db-journal");
            // Each database file is paired with its -journal file, so no rollback journal is left
            // beside a removed database.
            if (allGamesFy22.exists()) {
                allGamesFy22.delete();
            }
            if (allGamesFy22Journal.exists()) {
                allGamesFy22Journal.delete();
            }
            if (allGamesFy.exists()) {
                allGamesFy.delete();
            }
            if (allGamesFyJournal.exists()) {
                allGamesFyJournal.delete();
            }
            if (allGamesFy21.exists()) {
                allGamesFy21.delete();
            }
            if (allGamesFy21Journal.exists()) {
                allGamesFy21Journal.delete();
            }
            if (gamesFy.exists()) {
                gamesFy.delete();
            }
            if (gamesFyJournal.exists()) {
                gamesFyJournal.delete();
            }
            if (dataFy.exists()) {
                dataFy.delete();
            }
            if (dataFyJournal.exists()) {
                dataFyJournal.delete();
            }
        } catch (Exception e) {
        }
    }

    public static void dropLegacyTables(SQLiteDatabase db) {
        try {
            // All drops share one try block, so the first failing statement stops the rest. The
            // list includes ual, a table DataBaseProvider still serves, so every caller must
            // recreate it afterwards.
            db.execSQL("DROP TABLE IF EXISTS al");
            db.execSQL("DROP TABLE IF EXISTS dt");
            db.execSQL("DROP TABLE IF EXISTS maal");
            db.execSQL("DROP TABLE IF EXISTS statistics");
            db.execSQL("DROP TABLE IF EXISTS offmsg");
            db.execSQL("DROP TABLE IF EXISTS ual");
            db.execSQL("DROP TABLE IF EXISTS apiCache");
            db.execSQL("DROP TABLE IF EXISTS historyRecord");
            db.execSQL("DROP TABLE IF EXISTS screenad");
            db.execSQL("DROP TABLE IF EXISTS secondad");
            db.execSQL("DROP TABLE IF EXISTS updateListCache");
            db.execSQL("DROP TABLE IF EXISTS otaapplist");
            db.execSQL("DROP TABLE IF EXISTS miaoapplist");
            db.execSQL("DROP TABLE IF EXISTS dataArray");
            db.execSQL("DROP TABLE IF EXISTS giftapplist");
            db.execSQL("DROP TABLE IF EXISTS strategylist");
            db.execSQL("DROP TABLE IF EXISTS tableapplist");
            db.execSQL("DROP TABLE IF EXISTS backapplist");
        } catch (Exception e) {
        }
    }
}
