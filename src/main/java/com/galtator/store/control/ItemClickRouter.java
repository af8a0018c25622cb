/*
 * Turns a tapped list item into the screen it should open. routeItemClick checks the item's class
 * first: components and screenshots go straight to their screens, and cards pick a manager or
 * advice screen by open type. Every other item is dispatched by open type and, for some types, by
 * target type. App detail screens go through openComponentDetail, which stores the icon's screen
 * position and size on the item before starting the activity; getTargetKind supplies the default
 * tab for components.
 */
package com.galtator.store.control;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.ddmnq.store.R;
import com.galtator.store.App;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.activity.ClassifyDetailActivity;
import com.galtator.store.activity.GCSAdviseActivity;
import com.galtator.store.activity.ImagePreview;
import com.galtator.store.activity.ManagerActivity;
import com.galtator.store.activity.SearchActivity;
import com.galtator.store.activity.SubjectDetailActivity;
import com.galtator.store.activity.VideoPlayActivity;
import com.galtator.store.activity.WebH5Activity;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.CardInfo;
import com.galtator.store.bean.ComponentInfo;
import com.galtator.store.bean.ScreenShotInfo;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.util.DensityUtils;

/**
 * 应用/组件等条目点击的统一路由：打开 AppDetailActivity、SubjectDetailActivity 等
 */
public class ItemClickRouter {

    /**
     * Maps a component's target type to a detail-page tab: 1 or 2 give 2, 4 gives 1, and anything
     * else, or any non-component item, gives 0.
     */
    private static int getTargetKind(BaseInfo info) {
        if (info instanceof ComponentInfo) {
            switch (info.getTargetType()) {
                default:
                    return 0;
                case 1:
                case 2:
                    return 2;
                case 4:
                    return 1;
            }
        }
        return 0;
    }

    private static void openComponentDetail(Context context , View view , BaseInfo info ,
                                            int defaultTab , int fromPage) {
        // Any exception thrown while measuring or starting ends the method quietly, so no screen
        // opens.
        try{
            int statusBarHeight;
            int margin;
            // The status bar height is subtracted only below API 19; from API 19 on the offset is
            // 0.
            if (Build.VERSION.SDK_INT < 19) {
                statusBarHeight = DensityUtils.getStatusBarHeight(context);
            } else{
                statusBarHeight = 0;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // The screen centre is the fallback position when there is no view or no iv_icon
            // inside it; getLocationOnScreen overwrites it otherwise.
            int[] location = { screenWidth / 2 , screenHeight / 2 };
            ImageView iconView;
            if (view == null) {
                iconView = null;
            } else{
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
            }
            if (iconView != null) {
                margin = view.getResources().getDimensionPixelSize(R.dimen.item_default_margin);
                iconView.getLocationOnScreen(location);
                info.setIconSize(iconView.getLayoutParams().height);
            } else{
                margin = 0;
            }
            // Example: an icon at (48, 300) with margin 16 and a 50-pixel status bar on an older
            // API gives x = 32 and y = 234. With no icon on a 1080 x 1920 screen on API 19 or
            // later, it gives (540, 960).
            info.setX(location[0] - margin);
            info.setY(location[1] - margin - statusBarHeight);
            // Items that are neither apps nor components pass app id 0.
            long appId = 0L;
            if (info instanceof AppInfo) {
                appId = info.getAppId();
            } else if (info instanceof ComponentInfo) {
                appId = info.getComTargetAppId();
            }
            AppDetailActivity.start(context , info.getTitle() , appId , 600 , fromPage , defaultTab ,
                    info);
        }catch (Exception ignored){}
    }

    /**
     * 根据条目类型分发到对应 Activity（应用详情、专题、分类、视频、截图预览等）
     * @param view  点击视图（用于应用详情取 iv_icon 位置）
     * @param info 条目数据
     * @param fromPage   来源页码
     */
    public static void routeItemClick(View view , BaseInfo info , int fromPage) {
        // Activities are started from the application context; only the search case checks the
        // view's own context.
        Context applicationContext = App.getInstance().getApplicationContext();
        if (info instanceof ComponentInfo) {
            openComponentDetail(applicationContext , view , info , getTargetKind(info) ,
                    fromPage);
            return;
        }
        if (info instanceof ScreenShotInfo) {
            // Screenshot items need a non-null view carrying an Integer under
            // tag_screenshot_index, which selects the picture to open first.
            int screenshotIndex = ((Integer) view.getTag(R.id.tag_screenshot_index)).intValue();
            ImagePreview.start(applicationContext , info.getAppId() , info , screenshotIndex);
            return;
        }
        // Card items never reach the show-type logging or the open-type switch below; card open
        // types not listed here open nothing.
        if (info instanceof CardInfo) {
            CardInfo cardInfo = (CardInfo) info;
            switch (cardInfo.getOpenType()) {
                case 400:
                    int downloadingCount = CommonUtils.getDownloadingTaskList(applicationContext).size();
                    // The flag is 1 when the downloading task list is non-empty and 0 otherwise.
                    int hasDownloading = 1;
                    if (downloadingCount <= 0) {
                        hasDownloading = 0;
                    }
                    ManagerActivity.startWithTab(applicationContext , cardInfo.getTitle() , 400 ,
                            cardInfo.getOpenType() , hasDownloading);
                    return;
                case 302:
                case 303:
                    ManagerActivity.start(applicationContext , cardInfo.getTitle() , cardInfo.getOpenType() ,
                            301);
                    return;
                case 305:
                case 306:
                case 307:
                case 308:
                    GCSAdviseActivity.start(applicationContext , cardInfo.getTitle() , cardInfo.getOpenType() ,
                            301);
                    return;
            }
        } else {
            int tab;
            // Items with show type 218 log a timing event before dispatch, whatever their open
            // type.
            if (info.getShowType() == 218) {
                StatisticsHelper.logTiming(applicationContext , 0 ,
                        201 , info.getsId() , info.getOpenType());
            }
            switch (info.getOpenType()) {
                case 1:
                case 8:
                    SubjectDetailActivity.start(applicationContext , info.getTitle() , info.getsId() ,
                            info.getOpenType() == 8 ? 1301 : 700 , fromPage , info);
                    return;
                case 2:
                    // Only search types 201, 501 and 504 store the search word in the history
                    // before the detail opens.
                    if (info.fromSearchType == 201L
                            || info.fromSearchType == 501L
                            || info.fromSearchType == 504L) {
                        StoreApi.getInstance().saveSearchHistory(info.fromSearchWord);
                    }
                    tab = info.getPushDefaultTab();
                    // A positive pushed tab is honoured; zero or a negative value falls back to
                    // tab 0.
                    if (tab > 0) {
                        openComponentDetail(applicationContext , view , info , tab , fromPage);
                        return;
                    }
                    openComponentDetail(applicationContext , view , info , 0 , fromPage);
                    return;
                case 3: {
                    VideoPlayActivity.start(applicationContext , 0 , fromPage , info.getHtmlAddress() ,
                            info);
                    return;
                }
                case 4:
                    // Inside a search screen the result is shown in place; from anywhere else a
                    // new search screen starts. The view must not be null here.
                    if (view.getContext() instanceof SearchActivity) ((SearchActivity) view.getContext())
                            .showResult(info , fromPage , false);
                    else{
                        SearchActivity.start(applicationContext , 501 , fromPage ,
                                info , true);
                    }
                    return;
                case 5:
                    // Target types 1 and 2 open a web page, and 3 plays the html address with 1
                    // where open type 3 passes 0. Other target types do nothing.
                    switch (info.getTargetType()) {
                        case 1:
                        case 2:
                            WebH5Activity.start(applicationContext , info.getTitle() ,
                                    info.getHtmlAddress() , info.getsId() , fromPage ,
                                    info);
                            return;
                        case 3: {
                            VideoPlayActivity.start(applicationContext , 1 , fromPage ,
                                    info.getHtmlAddress() , info);
                            return;
                        }
                        default:
                            return;
                    }
                case 6:
                    ClassifyDetailActivity.start(applicationContext , info.getTitle() , info.getsId() ,
                            800 , fromPage , 0 , info);
                    return;
                case 7: {
                    // Component items already returned above, so getTargetKind always yields 0
                    // here. Outside page 1400, the item's app id is passed as the subject id.
                    if (fromPage == 1400) {
                        tab = getTargetKind(info);
                        openComponentDetail(applicationContext , view , info , tab , fromPage);
                    } else{
                        SubjectDetailActivity.start(applicationContext , info.getTitle() , info.getAppId() ,
                                1400 , fromPage , info);
                    }
                    return;
                }
                default:
            }
        }
    }
}
