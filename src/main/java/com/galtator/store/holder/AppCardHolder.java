/*
 * Builds a discover card from a banner image, two description texts, an optional app row with an
 * icon and a download button, and a type tag over the banner. bind reads the item's related list.
 * It passes the last AppInfo in that list to bindAppInfo for the app row and the last other item
 * to showTag, then sizes the card through fitToPager. initViews must run before bind, because
 * every bind step writes to the views it looks up. onInfoChanged refreshes only the download
 * button, and onDetached starts an icon animation chosen by the app's animation type.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.bean.SubjectInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.view.AppIconView;
import com.galtator.store.view.VideoCardView;
import com.galtator.store.widget.RecyclerViewPager;

import java.util.List;

public class AppCardHolder extends BaseHolder {
    /**
     * Display height in pixels, read in initViews and used for the banner height and the
     * description line count.
     */
    int             screenHeight;
    View            rootView;
    VideoCardView   videoCard;
    AppIconView     appIcon;
    TextView        tagView;
    TextView        titleView;
    TextView        descriptView;
    TextView        bottomTitle;
    TextView        downloadView;

    public AppCardHolder(View itemView, BaseListAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
    }

    /**
     * Sizes the card to one page only when the list is a RecyclerViewPager; other lists keep the
     * layout's own size. A horizontally scrolling layout manager gets full parent width; otherwise
     * the height becomes the full display height in pixels, so each card fills a vertical page.
     */
    private void fitToPager() {
        RecyclerView recyclerView = adapter.getRecyclerView();
        if (recyclerView instanceof RecyclerViewPager) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params == null) {
                // With no params yet, both dimensions fill the parent and the canScrollHorizontally() check is
                // skipped.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params = rootView.getLayoutParams();
                if (recyclerView.getLayoutManager().canScrollHorizontally()) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    params.height = rootView.getResources().getDisplayMetrics().heightPixels;
                }
            }
            // The size takes effect only through setLayoutParams, including the newly created
            // params in the null case.
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Binds the app row; the click listener gets the AppInfo back through the view tag on both the
     * icon and the download button. The icon loads only when the URL is not empty, while the title
     * and the button depend only on info being non-null, so an app with no icon URL still shows
     * its title and button.
     */
    private void bindAppInfo(AppInfo info, View.OnClickListener clickListener) {
        if (info != null && !TextUtils.isEmpty(info.getImageUrl())) {
            appIcon.setAppTag(info);
            appIcon.setNetUrlImg(info.getImageUrl());
            appIcon.setTag(info);
            appIcon.setOnClickListener(clickListener);
        } else {
            // With no app or no icon URL, the icon is cleared. With no app the download button is
            // hidden.
            appIcon.setImageDrawable(null);
            appIcon.setTag(null);
            appIcon.setOnClickListener(null);
        }
        titleView.setText(info == null ? "" : info.getTitle());
        if (info != null) {
            downloadView.setVisibility(View.VISIBLE);
            // DownloadHelper sets the button's text and state from the app's download state;
            // onInfoChanged repeats this call later.
            DownloadHelper.bindState(info, downloadView, null);
            downloadView.setTag(info);
            downloadView.setOnClickListener(clickListener);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            downloadView.setVisibility(View.INVISIBLE);
            downloadView.setTag(null);
            downloadView.setOnClickListener(null);
        }
        
    }

    /**
     * Chooses the tag text and the play icon from the item's class. The play icon is hidden first
     * and shown only for video items: an HtmlInfo with open type 3, which returns early, or one
     * with target type 3. Target types 1 and 2 share one label; any other target type, or a class
     * not listed here, leaves tagView's text as it was.
     */
    private void showTag(BaseInfo info) {
        videoCard.getPlayIcon().setVisibility(View.INVISIBLE);
        if (info == null) {
            tagView.setText(R.string.photo_tag);
        } else if (info instanceof SubjectInfo) {
            tagView.setText(R.string.sub_tag);
        } else if (info instanceof HtmlInfo) {
            if (info.getOpenType() == 3) {
                videoCard.getPlayIcon().setVisibility(View.VISIBLE);
                tagView.setText(R.string.video_tag);
                return;
            }
            switch (info.getTargetType()) {
                case 1:
                    tagView.setText(R.string.fl_tag);
                    break;
                case 2:
                    tagView.setText(R.string.fl_tag);
                    break;
                case 3:
                    videoCard.getPlayIcon().setVisibility(View.VISIBLE);
                    tagView.setText(R.string.video_tag);
                    break;
                default:
                    break;
            }
        } else if (info instanceof AppInfo) {
            tagView.setText(R.string.app_tag);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
    }

    /**
     * The banner and both texts are set before the related list is read, so they appear even when
     * that list is empty.
     */
    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener clickListener) {
        GlideImageLoader.loadUrl(context, info.getSubBannerImgUrl(), videoCard.getVideoBg());
        descriptView.setText(info.getBaseDescript());
        bottomTitle.setText(info.getBaseShortDescript());
        List<BaseInfo> related = info.getInfoList();
        // With no related items the app and tag views are cleared and pager sizing is skipped.
        if (related == null || related.size() == 0) {
            bindAppInfo(null, clickListener);
            showTag(null);
            videoCard.setTag(null);
            videoCard.setOnClickListener(null);
            return;
        }
        AppInfo appInfo = null;
        BaseInfo tagInfo = null;
        // Later entries overwrite earlier ones and null entries are skipped. Example: [HtmlInfo,
        // null, AppInfo] gives tagInfo the HtmlInfo and appInfo the AppInfo; two AppInfo entries
        // leave the second.
        for (BaseInfo rel : related) {
            if (rel == null) {
                continue;
            }
            if (rel instanceof AppInfo) {
                appInfo = (AppInfo) rel;
            } else {
                tagInfo = rel;
            }
        }
        bindAppInfo(appInfo, clickListener);
        showTag(tagInfo);
        // A click on the banner hands tagInfo to clickListener through the view tag; with no tag
        // item the banner is not clickable.
        if (tagInfo != null) {
            videoCard.setTag(tagInfo);
            videoCard.setOnClickListener(clickListener);
        } else {
            videoCard.setTag(null);
            videoCard.setOnClickListener(null);
        }
        fitToPager();
    }

    @Override
    protected void initViews(View itemView, Object... params) {
        screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
        rootView = itemView;
        videoCard = (VideoCardView) itemView.findViewById(R.id.discover_header_icon);
        // The banner is screenHeight * 3 / 9 pixels tall, so a 1920-pixel display gives 640.
        videoCard.initVideoView(itemView.getContext(), screenWidth, screenHeight * 3 / 9, false);
        // The play icon is a 46dp square, converted to pixels for this display.
        int whiteSize = DensityUtils.dp2px(itemView.getContext(), 46.0F);
        videoCard.setPlayIconSize(whiteSize, whiteSize);
        tagView = (TextView) itemView.findViewById(R.id.discover_header_tag);
        appIcon = (AppIconView) itemView.findViewById(R.id.iv_appicon);
        titleView = (TextView) itemView.findViewById(R.id.discover_title);
        descriptView = (TextView) itemView.findViewById(R.id.discover_app_discript);
        // Only a display exactly 1920 pixels tall gets 5 description lines; every other height
        // gets 4.
        descriptView.setMaxLines(screenHeight == 1920 ? 5 : 4);
        bottomTitle = (TextView) itemView.findViewById(R.id.bottom_title);
        downloadView = (TextView) itemView.findViewById(R.id.download);

    }

    /**
     * Only the download button follows info changes; the texts and images stay as last bound.
     */
    @Override
    public void onInfoChanged(BaseInfo info) {
        super.onInfoChanged(info);
        if (info != null) {
            DownloadHelper.bindState(info, downloadView, null);
        }
    }
    @Override
    public void reset() {

    }

    /**
     * Looks up the bound item by adapter position and, as bind does, takes the last AppInfo in its
     * related list. Type 1 runs a 600 ms animation on the icon, type 2 a scale animation over 800
     * ms, and type 3 a float animation. Other types, or a list with no app, start nothing.
     */
    @Override
    public void onDetached() {
        int pos = getAdapterPosition();
        BaseInfo item = adapter.getItem(pos);
        List<BaseInfo> list = item.getInfoList();
        if (list == null || list.size() == 0) {
            return;
        }
        AppInfo appInfo = null;
        for (BaseInfo rel : list) {
            if (rel == null) {
                continue;
            }
            if (rel instanceof AppInfo) {
                appInfo = (AppInfo) rel;
            }
        }
        if (appInfo == null) {
            return;
        }
        switch (appInfo.getAnimaType()) {
            case 1:
                DensityUtils.startDurationAnimation(appIcon, 600L, null);
                break;
            case 2:
                DensityUtils.startScaleAnimation(appIcon, 800L, false, 1.0F, 0.8F, 1.0F, 0.8F);
                break;
            case 3:
                DensityUtils.startFloatAnimation(appIcon, 1.0F, null);
                break;
            default:
                break;
        }
    }
}
