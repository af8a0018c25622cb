/*
 * Getters a downloadable item supplies: CRC32 string, package name, version code, ad placement
 * type, and the game, page, ad, subject, downs and from ids.
 */
package com.sdk.lib.download3;

import com.sdk.lib.ad.model.AdItem;

public interface DownloadInfo {
    String getDownCrc32();
    String getDownPackageName();
    int getDownVersionCode();
    String getDownGameId();
    long getDownPageId();
    String getDownAdId();
    AdItem.PlaceType getDownAdPlaceType();
    String getDownSubjectId();
    String getDownsId();
    long getDownFromId();
}
