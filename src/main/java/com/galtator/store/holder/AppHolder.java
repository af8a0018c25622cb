/*
 * Shows one app row: its icon, title, size, download progress and download button. The row comes
 * in two layouts chosen by the first initViews parameter, where 1 means compact. Compact rows size
 * a square icon from the screen width and the item's span count, and have no bottom divider. bind
 * uses the adapter to look at the next item when deciding on the divider, and sets the item as the
 * tag on the row, download button and cancel view so one shared click listener can tell which item
 * was clicked. onInfoChanged refreshes only the download progress, and reset clears the icon for
 * reuse.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.GlideImageLoader;

/**
 * Holder for an app row; it calls initViews with its params, then bind for each item.
 */
public class AppHolder extends BaseHolder {


    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    TextView downloadView;
    TextView progressText;
    View cancelView;
    View rootView;
    View dividerView;
    ProgressBar progressBar;

    /**
     * 1 selects the compact layout. Any other value, including the default 0 when no params are
     * passed, selects the full row.
     */
    int viewType;
    /**
     * Copied from the item on each bind. It is read by updateLayout, including when reset calls it
     * before the next bind.
     */
    int spanCount;

    public AppHolder(View itemView, int screenWidth, BaseListAdapter adapter) {
        super(itemView, screenWidth);
        this.adapter = adapter;
    }

    @Override
    protected void initViews(View view, Object... params) {
        // The first param must be an Integer when present, or the cast throws ClassCastException.
        viewType = params != null && params.length > 0 ? (int) params[0] : 0;
        rootView = view;
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.iv_name);
        sizeView = (TextView) view.findViewById(R.id.iv_size);
        downloadView = (TextView) view.findViewById(R.id.download);
        progressText = (TextView) view.findViewById(R.id.current_size);
        cancelView = view.findViewById(R.id.v_cancel);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download_speed);
        // Only the full layout looks up the divider, so dividerView stays null in compact rows and
        // bind touches it only outside compact mode.
        if (!isCompact()) {
            dividerView = view.findViewById(R.id.iv_bottom_divide);
        }
    }

    private boolean isCompact() {
        return viewType == 1;
    }

    private void updateLayout() {
        if (isCompact()) {
            // Integer division, then a 32 dp inset. For example, with a 1080 px screen, span count
            // 4 and 32 dp converting to 96 px, the icon is 1080/4 - 96 = 174 px on each side.
            int itemWidth = screenWidth / spanCount - DensityUtils.dpToPx(itemView.getContext(), 32);
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            iconParams.width = itemWidth;
            iconParams.height = iconParams.width;
            iconView.setLayoutParams(iconParams);
            // With more than 4 columns the tile shows only the icon, and the name, size and
            // download views are hidden.
            nameView.setVisibility(spanCount > 4 ? View.GONE : View.VISIBLE);
            sizeView.setVisibility(spanCount > 4 ? View.GONE : View.VISIBLE);
            downloadView.setVisibility(spanCount > 4 ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener itemClickListener) {
        DownloadHelper.bindProgress(info, progressBar, progressText, downloadView, adapter);

        // Read before updateLayout runs at the end of bind, so the icon is sized for this item's
        // span count.
        spanCount = info.getItemSpanCount();
        // 图标
        if (!TextUtils.isEmpty(info.getImageUrl())) {
            GlideImageLoader.loadUrl(context, info.getImageUrl(), this.iconView);
        } else {
            // With no image URL the icon gets a fixed background instead of a loaded image.
            this.iconView.setBackgroundResource(R.drawable.bg_downloading);
        }
        // app name
        this.nameView.setText(info.getTitle());
        // app size
        this.sizeView.setText((isCompact() ? "" : "  ") + CommonUtils.formatBytes((float) info.getSize()));

        String downloadProgress = info.getDownloadProgress();
        if (!TextUtils.isEmpty(downloadProgress)) {
            // The percent sign is removed before parsing. For example, "45%" on a 200 MB app gives
            // 90 MB of progress text and a bar value of 45. Text that is not a number after the %
            // is removed makes Float.valueOf throw NumberFormatException.
            float p = Float.valueOf(downloadProgress.replace("%", ""));
            this.progressText.setText(CommonUtils.formatBytes(info.getSize() * p / 100));
            this.progressBar.setProgress((int) p);
        } else {
            // An empty or null progress string shows zero progress, so a recycled row does not
            // keep the previous item's values.
            this.progressText.setText("0MB");
            this.progressBar.setProgress(0);
        }

        if (!isCompact()) {
            int index = getAdapterPosition();
            BaseInfo nextItem = adapter.getItem(index + 1);
            // The divider is visible when the next item is another AppInfo or getItem returns
            // null, and it is hidden (still taking up space) when a different kind of item
            // follows.
            if (nextItem == null || (nextItem instanceof AppInfo)) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.INVISIBLE);
            }
        }
        updateLayout();

        // The same listener serves the row, the download button and the cancel view, and each
        // view's tag carries the item.
        rootView.setTag(info);
        rootView.setOnClickListener(itemClickListener);

        downloadView.setTag(info);
        downloadView.setOnClickListener(itemClickListener);

        cancelView.setTag(info);
        cancelView.setOnClickListener(itemClickListener);

    }

    @Override
    public void onInfoChanged(BaseInfo baseInfo) {
        // Only the download state is refreshed here; the icon, title and layout are left as the
        // last bind set them.
        super.onInfoChanged(baseInfo);

        if (baseInfo != null) {
            DownloadHelper.bindProgress(baseInfo, progressBar, progressText, downloadView, adapter);
        }
    }

    @Override
    public void reset() {
        // The icon is cleared so a recycled row does not show the old image while the next one
        // loads.
        iconView.setImageDrawable(null);
        updateLayout();
    }
}
