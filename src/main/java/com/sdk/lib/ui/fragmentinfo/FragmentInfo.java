/*
 * Holds a fragment class, a fragment instance and its argument Bundle.
 */
package com.sdk.lib.ui.fragmentinfo;

import android.os.Bundle;

import com.sdk.lib.ui.abs.dialog.BaseFragment;

public class FragmentInfo {
    public Class<?> fragmentClass;
    public BaseFragment presenter;

    public Bundle args;
}
