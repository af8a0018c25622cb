/*
 * Empty interface with no members; BaseRecyclerFragment implements it.
 */
package com.sdk.lib.ui.listener;

public interface Marker {
}
