/*
 * Binds a banner row sized to the screen width. The row shows a background image and, when the
 * banner has child entries, an app strip for the first one. initViews fixes the row height at 37%
 * of the screen width and centers the strip vertically. bind loads images, text and download
 * state, and tags clicks with the app rather than the banner.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.util.DensityUtils;

public class BannerViewHolder extends BaseHolder  {
    View itemView;
    TextView title;
    TextView description;
    TextView download;
    ImageView background;
    ImageView icon;
    View bannerApp;
    int bannerHeight ;

    public BannerViewHolder(View itemView, Object... objects) {
        super(itemView, objects);
    }
    @Override
    protected void initViews(View view, Object... objects) {
        // A 1080 px screen gives 1080 × 0.37 = 399.6, cast down to 399 px.
        bannerHeight = (int)(screenWidth*0.37);
        itemView = view;
        bannerApp = view.findViewById(R.id.banner_app);
        background = (ImageView) view.findViewById(R.id.banner_bg);
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        title = (TextView) view.findViewById(R.id.iv_name);
        description = (TextView) view.findViewById(R.id.iv_description);
        download = (TextView) view.findViewById(R.id.download);

        ViewGroup.LayoutParams l = itemView.getLayoutParams();
        l.width = screenWidth;
        l.height = bannerHeight;
        itemView.setLayoutParams(l);

        int appHeight = view.getResources().getDimensionPixelSize(R.dimen.banner_app_icon_size);
        // Top offset that centers the strip. With a 399 px banner and a 200 px icon size, (399 −
        // 200) / 2 = 99, and the strip is placed at y 89 after the extra 10 px lift.
        int randomHeight = (bannerHeight-appHeight)/2;
        ViewGroup.MarginLayoutParams appLayoutParams = (ViewGroup.MarginLayoutParams) bannerApp.getLayoutParams();
        appLayoutParams.leftMargin=DensityUtils.dp2px(view.getContext(),20);
        appLayoutParams.rightMargin=DensityUtils.dp2px(view.getContext(),20);
        bannerApp.setLayoutParams(appLayoutParams);
        bannerApp.setY(randomHeight-10);
    }

    @Override
    public void onInfoChanged(BaseInfo info) {
        super.onInfoChanged(info);
        // Only the download button is refreshed on info changes.
        if (info != null) {
            DownloadHelper.bindState(info, this.download, adapter);
        }
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener l) {
        BaseInfo appinfo = null;
        // Only the first entry of the info list is shown. A null or empty list leaves appinfo
        // null, and the app strip with its title, icon and description is hidden.
        if(info.getInfoList() != null && info.getInfoList().size() != 0){
            appinfo = (BaseInfo) info.getInfoList().get(0);
        }
        // INVISIBLE keeps the strip's layout space, so the banner keeps its shape without an app.
        bannerApp.setVisibility(appinfo != null ? View.VISIBLE : View.INVISIBLE);
        DownloadHelper.bindState(appinfo,download,adapter);
        GlideImageLoader.loadUrl(context,info.getImageUrl(),background);
        if(appinfo != null){
            GlideImageLoader.loadUrl(context,appinfo.getImageUrl(),icon);
            title.setText(appinfo.getTitle());
            description.setText(appinfo.getBaseShortDescript());
        }
        // The tags carry the app entry, not the banner, so the click listener receives the first
        // app or null.
        itemView.setTag(appinfo);
        itemView.setOnClickListener(l);

        download.setTag(appinfo);
        download.setOnClickListener(l);
    }

    @Override
    public void reset() {
    }
}
