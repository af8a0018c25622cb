// A plain stand-in for the outside database-authority library: the helper that names the provider authorities.
package com.dalrarel.databaseauthoritylib;

public interface IAuthorityHelper {

    String getGameDataBaseAuthority();

    String getDownloadDataBaseAuthority();
}
