/*
 * Binds a game card from a CloudItem: cover image, title, description with line breaks removed, a
 * play count, a banner, up to three coloured tag chips, and a download button whose state comes
 * from DownloadDispatcher. initView must run first to find the views and size the banner. bindData
 * then calls bindItem, which stores the item's order as itemCount, and only afterwards calls
 * updateVisibility, which reads that count. The root view and the download button carry the item
 * as their tag, so the shared click listener can tell which item was pressed. onDataChanged
 * refreshes only the download state.
 */
package com.sdk.cloud.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.helper.ColorPalette;
import com.sdk.cloud.helper.DownloadDispatcher;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.widgets.BannerView;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.util.DisplayUtil;
import com.sdk.lib.util.FormatUtils;
import com.sdk.lib.util.ImageLoader;

public class CloudGameHolder extends AbsViewHolder {

    ImageView coverIcon;
    ImageView tagIcon;
    TextView titleView;
    TextView descView;
    TextView playCountView;

    DownloadView downloadView;
    View rootView;

    BannerView videoBanner;
    LinearLayout tagLayout;


    int mode;
    int itemCount;

    public CloudGameHolder(View itemView, int itemLayout, BaseRecyclerAdapter viewAdapter) {
        super(itemView, itemLayout);
        this.viewAdapter = viewAdapter;
    }

    /**
     * Mode 0, the default when initView gets no argument, is the compact layout.
     */
    private boolean isCompact(){
        return mode == 0;
    }

    /**
     * In compact mode an item whose order exceeds 4 hides its title and download button, so order
     * 5 hides both and order 4 shows both; other modes never change them here.
     */
    private void updateVisibility(){
        if(isCompact()){
            titleView.setVisibility(itemCount>4?View.GONE:View.VISIBLE);
            downloadView.setVisibility(itemCount>4?View.GONE:View.VISIBLE);
        }
    }

    /**
     * Builds one white, centred chip with 2 dp side padding and 0.5 dp top and bottom padding, a 5
     * dp right margin and a text size taken from the 10sp dimension resource.
     */
    private TextView createTagView(Context context, String tag) {
        final int horzPadding = DisplayUtil.dpToPx(context, 2);
        final int vertPadding = DisplayUtil.dpToPx(context, 0.5f);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.rightMargin = DisplayUtil.dpToPx(itemView.getContext(), 5);
        textView.setLayoutParams(llp);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setText(tag);
        textView.setBackgroundResource(PlayerResources.ResDrawable.bg_fpsdk_appvideo_tag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(PlayerResources.ResDimen.sp_10));
        textView.setPadding(horzPadding, vertPadding, horzPadding, vertPadding);
       return textView;
    }

    private void bindTags(Context context, CloudItem item){
        if(item == null || tagLayout == null){
            return;
        }
        tagLayout.removeAllViews();
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The banner text is split on the first separator it contains, checked in the order comma,
        // full-width comma, space; with none of them, the comma split leaves the whole text as one
        // tag. For example "RPG 3D" gives "RPG" and "3D".
        String tagText = item.getBanner();
        if (!TextUtils.isEmpty(tagText)) {
            tagLayout.setVisibility(View.VISIBLE);
            String[] tags = item.getBanner().split(",");
            if (tagText.contains(",")) {
                tags = item.getBanner().split(",");
            } else if (tagText.contains("，")) {
                tags = item.getBanner().split("，");
            } else if (tagText.contains(" ")) {
                tags = item.getBanner().split(" ");
            }

            if (tags != null && tags.length > 0) {
                // One colour is drawn from the palette per item, so all chips in this row share
                // it.
                String tmpHexColor = ColorPalette.nextColor();
                int color = Color.parseColor(tmpHexColor);

                for (int i = 0; i < tags.length && i < 3; i++) {
                    String tag = tags[i];
                    // An empty part is replaced by the next non-empty one and uses up a slot. For
                    // example, "a,,b" shows "a" and "b", and the loop ends at index 2.
                    while (TextUtils.isEmpty(tag)) {
                        tag = tags[++i];
                    }
                    TextView textView = createTagView(context, tag);
                    // mutate() gives this chip its own drawable state, so setting its colour does
                    // not recolour other views built from the same background resource.
                    GradientDrawable shapeDrawable = (GradientDrawable) textView.getBackground().mutate();
                    shapeDrawable.setColor(color);
                    tagLayout.addView(textView);
                }
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void bindItem(Context context, ListItem item, int layoutRes){
        if(item == null ||(!(item instanceof CloudItem))){
            return;
        }
        CloudItem cloudItem = (CloudItem) item;
        // The item's id is overwritten with the adapter's item layout value.
        cloudItem.setId(layoutRes);
        // The play count line is filled only when the count is positive; zero or below leaves it
        // empty.
        playCountView.setText(cloudItem.getPriority2()>0? context.getResources().getString(PlayerResources.ResString.string_fpsdk_title_cloudgame_playcount,FormatUtils.formatCount(cloudItem.getPriority2())) : "");
        DownloadDispatcher.refreshDownloadState(viewAdapter.getConfig().getContext(), cloudItem, downloadView, viewAdapter, true);

        itemCount = cloudItem.getOrder();

        ImageLoader.getInstance(context).display(cloudItem.getIcon(), coverIcon);
        titleView.setText(cloudItem.getCode());
        // Line breaks are removed. An empty url clears descView.
        if (!TextUtils.isEmpty(cloudItem.getUrl())) {
            descView.setText(cloudItem.getUrl().replaceAll("\n", ""));
        } else {
            descView.setText("");
        }

        videoBanner.setBanner(item, -1, -1);
        bindTags(context,cloudItem);

    }

    @Override
    public void onDataChanged(ListItem dataItem) {
        super.onDataChanged(dataItem);
        if(dataItem!=null) {
            //fresh the download wrapper
            DownloadDispatcher.refreshDownloadState(viewAdapter.getConfig().getContext(), dataItem, downloadView, viewAdapter, true);
        }
    }

    @Override
    public void bindData(Context context, ListItem item, View.OnClickListener listener) {
        bindItem(context,item,viewAdapter.getItemLayout());
        updateVisibility();

        rootView.setTag(item);
        rootView.setOnClickListener(listener);

        downloadView.setTag(item);
        downloadView.setOnClickListener(listener);
    }

    @Override
    protected void initView(View itemView, Object... obj) {
        mode = 0;
        if(obj!=null && obj.length>0){
            mode = (int) obj[0];
        }
        rootView = itemView;
        {
            videoBanner = (BannerView) itemView.findViewById(PlayerResources.ResId.video);
            RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) videoBanner.getLayoutParams();
            // The banner height is 38% of the screen width, so a screen 1080 px wide gives 410 px.
            relativeLp.height = (int) (getScreenWidth() * 0.38F);
        }

        coverIcon = itemView.findViewById(PlayerResources.ResId.icon);
        tagIcon = itemView.findViewById(PlayerResources.ResId.iv_tag);
        titleView = itemView.findViewById(PlayerResources.ResId.name);
        downloadView = itemView.findViewById(PlayerResources.ResId.download);

        playCountView = itemView.findViewById(PlayerResources.ResId.playcount);
        tagLayout = (LinearLayout) itemView.findViewById(PlayerResources.ResId.classify);

        descView = itemView.findViewById(PlayerResources.ResId.desc);

    }

    @Override
    public void refresh() {
        // Clearing the cover drops the previous image before the holder shows another item;
        // visibility is recomputed from the last bound itemCount.
        coverIcon.setImageDrawable(null);
        updateVisibility();
    }
}
