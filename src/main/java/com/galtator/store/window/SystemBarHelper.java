/*
 * Places transparent placeholder views behind a translucent status bar and navigation bar so an
 * activity can color them. On API 19 and up, the constructor treats a bar as translucent when
 * either the theme attribute or the window flag asks for it. It measures the bars with
 * SystemBarConfig from the platform's dimen resources and adds one view to the decor view for each
 * translucent bar. Those views start hidden and transparent; setBarVisible and the background
 * setters then act only on bars that got a view.
 */
package com.galtator.store.window;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 *  设置沉浸式状态栏所需要的帮助类
 *  1、沉浸式效果需要设置默认背景
 *  2、沉浸式效果哟啊设置导航栏背景
 */
public class SystemBarHelper {
    private static boolean isMiui = false;

    /**
     * 初始化是否miui系统
     */
    static {
        // SystemProperties is hidden, so its get method is called reflectively; any failure leaves
        // isMiui false.
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getDeclaredMethod("get", String.class);
            String val = (String) mtd.invoke(clz, "ro.miui.ui.version.name");
            isMiui = "V6".equals(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View statusBarView, navigationBarView;
    private boolean visible, translucentStatus, translucentNavigation; // 透明导航栏

    private final SystemBarConfig config;

    /* 创建帮助类 */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SystemBarHelper(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        // Below API 19 both flags stay false, so no views are added and every setter does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            try {
                // Theme attributes are read first, and window flags can then only turn a flag on,
                // so either source is enough.
                translucentStatus = a.getBoolean(0, false);
                translucentNavigation = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }

            WindowManager.LayoutParams winParams = win.getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0)
                translucentStatus = true;
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0)
                translucentNavigation = true;
        }

        // 获取系统栏的配置信息
        config = new SystemBarConfig(activity, translucentStatus, translucentNavigation);
        // Must run before the views are added, because addStatusBarView reads
        // translucentNavigation to decide its right margin.
        if (!config.hasNavigationBar()) {
            translucentNavigation = false; // 没有导航栏，不需要设置透明
        }

        if (translucentStatus) {
            addStatusBarView(activity, decorView);
        }
        if (translucentNavigation) {
            addNavigationBarView(activity, decorView);
        }
    }

    /* 添加可背景控件，并使状态栏背景透明 */
    private void addStatusBarView(Context context, ViewGroup decorView) {
        // 添加状态栏
        statusBarView = new View(context);
        // 设置布局参数以及高度
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        lp.gravity = Gravity.TOP;
        // 避免导航栏与状态栏重叠
        if (translucentNavigation && !config.isTablet()) {
            // When isTablet is false, the navigation view sits on the right edge with
            // navigationBarWidth, so this margin keeps the status view from covering it.
            lp.rightMargin = config.getNavigationBarWidth();
        }
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(Color.TRANSPARENT); // 设置透明
        // Stays hidden until setBarVisible(true); its color comes later from
        // setStatusBarBackground.
        statusBarView.setVisibility(View.GONE);
        decorView.addView(statusBarView); // 添加到窗口
    }

    /* 添加导航栏背景控件，并是导航栏背景透明 */
    private void addNavigationBarView(Context context, ViewGroup decorView) {
        // 添加导航栏
        navigationBarView = new View(context);
        FrameLayout.LayoutParams lp;
        // 设置布局参数以及高度
        if (config.isTablet()) {
            // isTablet holds in portrait or when the smallest width is at least 600 dp; then the
            // view spans the bottom at the bar height, otherwise it spans the right edge at the
            // bar width.
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, config.getNavigationBarHeight());
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp = new FrameLayout.LayoutParams(config.getNavigationBarWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
        }

        navigationBarView.setLayoutParams(lp);
        navigationBarView.setBackgroundColor(Color.TRANSPARENT);
        navigationBarView.setVisibility(View.GONE);
        decorView.addView(navigationBarView); // 添加到窗口
    }

    /* 设置状态栏（导航栏）背景 */
    public void setBarBackground(int resid) {
        // resid is a resource id, not a color; each setter skips any bar that has no placeholder
        // view.
        setStatusBarBackground(resid);
        setNavigationBarBackground(resid);
    }
    /* 总可见性 */
    public void setBarVisible(boolean visible) {
        // visible is stored, and each bar view is toggled only when it exists.
        this.visible = visible;
        if (translucentStatus) {
            statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (translucentNavigation) {
            navigationBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarBackground(int resid) {
        // The translucent check guards the field, which stays null when the view was never added.
        if (translucentStatus) {
            statusBarView.setBackgroundResource(resid);
        }
    }
    public void setNavigationBarBackground(int resid) {
        if (translucentNavigation) {
            navigationBarView.setBackgroundResource(resid);
        }
    }

    /**
     * 获取系统栏信息
     */
    public static class SystemBarConfig {
        /**
         * Names of platform dimen resources looked up in the android package; a name that is not
         * found yields 0.
         */
        private static final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height"; // 导航栏高度取值资源名
        private static final String NAV_BAR_HEIGHT_LAND_RES_NAME = "navigation_bar_height_landscape";
        private static final String NAV_BAR_WIDTH_RES_NAME = "navigation_bar_width";

        private final boolean isPortrait;
        private final boolean translucentStatus;
        private final boolean translucentNavigation;

        private final boolean hasNavBar;
        private final float smallestWidthDp;
        private final int actionBarHeight, statusBarHeight, navigationBarWidth, navigationBarHeight;

        private SystemBarConfig(Activity activity, boolean translucentStatus, boolean traslucentNavigation) {
            Resources res = activity.getResources();
            // isPortrait must be set before computeNavigationBarHeight, which uses it to pick the
            // portrait or landscape resource.
            this.isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            this.smallestWidthDp = computeSmallestWidthDp(activity);
            this.statusBarHeight = dimensionByName(res, "status_bar_height");
            this.actionBarHeight = computeActionBarHeight(activity);
            this.navigationBarHeight = computeNavigationBarHeight(activity);
            this.navigationBarWidth = computeNavigationBarWidth(activity);
            // A zero height, whether from a permanent menu key, an API level below 14 or a missing
            // resource, means no navigation bar, which turns off its translucency in the helper.
            this.hasNavBar = navigationBarHeight > 0;
            this.translucentStatus = translucentStatus;
            this.translucentNavigation = traslucentNavigation;
        }

        /**
         * Get current smallest width in DP
         */
        @SuppressLint("NewApi")
        private float computeSmallestWidthDp(Activity context) {
            // On API 17 and up getRealMetrics gives the full display size, while older levels use
            // getMetrics. Example: 1080 x 1920 px at density 3.0 gives 360 x 640 dp, so 360 is
            // returned.
            DisplayMetrics sDisplayMetrics = new DisplayMetrics();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context.getWindowManager().getDefaultDisplay().getRealMetrics(sDisplayMetrics);
            } else {
                context.getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);
            }

            //Only interested in minimum lateral size.
            return Math.min(
                    sDisplayMetrics.widthPixels / sDisplayMetrics.density,
                    sDisplayMetrics.heightPixels / sDisplayMetrics.density);
        }

        /**
         * Get action bar height if exists
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeActionBarHeight(Context context) {
            // Before API 14 the attribute is treated as absent and 0 is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return 0;
            }

            TypedValue tv = new TypedValue();
            // With resolveRefs true, tv ends up holding the dimen resource id, which
            // getDimensionPixelSize turns into pixels.
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            return context.getResources().getDimensionPixelSize(tv.resourceId);
        }

        private int dimensionByName(Resources res, String resName) {
            // getIdentifier returns 0 when no such resource exists, so the ternary gives 0 instead
            // of throwing.
            int resId = res.getIdentifier(resName, "dimen", "android");
            return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
        }

        /**
         * Get navigation bar height if exists.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeNavigationBarHeight(Context context) {
            Resources res = context.getResources();
            // A device with a hardware menu key is treated as having no on-screen bar, which gives
            // height 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && !ViewConfiguration.get(context).hasPermanentMenuKey()) {
                return dimensionByName(res, isPortrait ? NAV_BAR_HEIGHT_RES_NAME : NAV_BAR_HEIGHT_LAND_RES_NAME);
            }
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeNavigationBarWidth(Context context) {
            Resources res = context.getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && !ViewConfiguration.get(context).hasPermanentMenuKey()) {
                // Unlike the height, the width uses one resource name for both orientations.
                return dimensionByName(res, NAV_BAR_WIDTH_RES_NAME);
            }
            return 0;
        }

        public boolean isTablet() {
            return smallestWidthDp >= 600 || isPortrait; /* 平板电脑 */
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public boolean hasNavigationBar() {
            return hasNavBar;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public int getNavigationBarWidth() {
            return navigationBarWidth;
        }


    }

}
