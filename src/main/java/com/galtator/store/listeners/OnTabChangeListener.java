package com.galtator.store.listeners;

import android.support.design.widget.TabLayout;

/**
 * Adds no members of its own; only gives TabLayout.b a type in this package.
 */
public interface OnTabChangeListener extends TabLayout.b {

}
