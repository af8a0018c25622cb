package com.sdk.lib.ui.listener;

import android.support.v4.view.ViewPager;

/**
 * ViewPager页面切换回调接口.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
