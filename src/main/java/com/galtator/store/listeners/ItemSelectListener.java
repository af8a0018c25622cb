/*
 * Reports selection changes carrying a BaseFragment, and a separate dismissal.
 */
package com.galtator.store.listeners;

import com.galtator.store.fragment.BaseFragment;

public interface ItemSelectListener {

    void onItemSelected(boolean selected, BaseFragment listener);

    void onDismiss();
}
