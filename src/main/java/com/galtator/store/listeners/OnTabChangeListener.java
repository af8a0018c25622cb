package com.galtator.store.listeners;

import android.support.design.widget.TabLayout;

/**
 * Adds no members of its own; only gives TabLayout.OnTabSelectedListener a type in this package.
 */
public interface OnTabChangeListener extends TabLayout.OnTabSelectedListener {

}
