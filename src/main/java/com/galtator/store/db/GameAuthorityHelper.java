/*
 * Supplies IAuthorityHelper with fixed authority strings for the game database provider and the
 * download database.
 */
package com.galtator.store.db;

import com.dalrarel.databaseauthoritylib.IAuthorityHelper;

public class GameAuthorityHelper implements IAuthorityHelper {
    @Override
    public String getGameDataBaseAuthority() {
        return "com.galtator.store.test.database";
    }

    @Override
    public String getDownloadDataBaseAuthority() {
        return "com.galtator.store.test.downloadsdk.database";
    }
}
