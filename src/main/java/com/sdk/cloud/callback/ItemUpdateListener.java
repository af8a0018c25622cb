/*
 * Notified with the ListItem whose contents have been updated.
 */
package com.sdk.cloud.callback;

import com.sdk.lib.ui.abs.model.ListItem;

public interface ItemUpdateListener {
   void onItemUpdated(ListItem announceItem);
}
