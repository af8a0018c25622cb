// A plain stand-in for the outside database-authority library: hands out the authorities of the app's helper.
package com.dalrarel.databaseauthoritylib;

public class AuthorityManager {

    // The providers read the authorities in static initialisers, before the application starts,
    // so without a helper set the app's own one is loaded by name.
    private static final String DEFAULT_HELPER = "com.galtator.store.db.GameAuthorityHelper";

    private static IAuthorityHelper helper;

    public static synchronized void setAuthorityHelper(IAuthorityHelper authorityHelper) {
        helper = authorityHelper;
    }

    private static synchronized IAuthorityHelper getHelper() {
        if (helper == null) {
            try {
                helper = (IAuthorityHelper) Class.forName(DEFAULT_HELPER).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no authority helper", e);
            }
        }
        return helper;
    }

    public static String getGameDataBaseAuthority() {
        return getHelper().getGameDataBaseAuthority();
    }

    public static String getDownloadDataBaseAuthority() {
        return getHelper().getDownloadDataBaseAuthority();
    }
}
