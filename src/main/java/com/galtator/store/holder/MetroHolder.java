/*
 * Shows a grid of tiles with no section header. In the constructor it applies the span lookup and
 * adds a decoration that puts a margin on the top and left of each tile, except that show type 202
 * tiles get no left margin. bindItem loads the tile's image, or fills the background with the next
 * colour from CardColorPicker when there is no URL, then sizes the tile from the width and the
 * show type and tags the root with its item for the click listener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.decoration.CallbackItemDecoration;
import com.galtator.store.decoration.OffsetCallback;
import com.galtator.store.helper.CardColorPicker;
import com.galtator.store.helper.GlideImageLoader;

public class MetroHolder extends SubjectHolder {

    View rootView;
    ImageView bgView;
    TextView titleView4;
    /**
     * 8 dp in pixels, used both in the decoration offsets and in the tile size formulas.
     */
    int marginPx;

    public MetroHolder(View itemView, int type, int screenWidth, BaseListAdapter adapter) {
        super(itemView, type, screenWidth, adapter);
        applySpanLookup();
        marginPx = DensityUtils.dpToPx(itemView.getContext(), 8);
        addItemDecoration(new CallbackItemDecoration(0, adapter3, new OffsetCallback() {
            @Override
            public void computeOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
                // The item is read for every position, so getItem must return an item for each
                // position in range.
                BaseInfo curInfo = adapter3.getItem(position);
                outRect.left = outRect.top = marginPx;
                if (curInfo.getShowType() == 202) {
                    outRect.left = 0;
                }
            }
        }));
    }

    @Override
    protected void initItems(View view) {
        rootView = view;
        bgView = view.findViewById(R.id.metro_bg);
        titleView4 = view.findViewById(R.id.metro_title);
    }

    @Override
    protected void bindHeader(BaseInfo info, TextView headerView, TextView footerView, ImageView iconView) {
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    @Override
    protected View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.layout_item_discovermetro, parent, false);
    }

    @Override
    protected void bindItem(Context context, BaseInfo info, View.OnClickListener itemClickListener) {
        // background
        if (!TextUtils.isEmpty(info.getImageUrl())) {
            GlideImageLoader.loadUrl(context, info.getImageUrl(), bgView);
        } else {
            // Each tile without an image takes the next colour from the picker in turn. The
            // drawable is cleared first so a recycled tile does not show an old image over the
            // colour.
            int color = CardColorPicker.nextCardColor();
            bgView.setImageDrawable(null);
            bgView.setBackgroundColor(color);
        }
        // title
        titleView4.setText(info.getTitle());

        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        // Assuming a 1080 px width and 24 px margin: type 200 is 810 - 48 = 762 by 381 px; type
        // 201 is (810 - 72) / 2 = 369 wide by 738 * 52 / 100 = 383 high; type 202 is a 246 px
        // square. Other show types keep whatever size the view already had.
        switch (info.getShowType()) {
            case 200:
                bgParams.width = 3 * screenWidth3 / 4 - 2 * marginPx;
                bgParams.height = bgParams.width / 2;
                titleView4.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.half_transparent));
                break;
            case 201:
                bgParams.width = (3 * screenWidth3 / 4 - 3 * marginPx) / 2;
                bgParams.height = (3 * screenWidth3 / 4 - 3 * marginPx) * 52 / 100;
                titleView4.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.transparent));
                break;
            case 202:
                bgParams.width = screenWidth3 / 4 - marginPx;
                bgParams.height = screenWidth3 / 4 - marginPx;
                titleView4.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.transparent));
                break;
        }
        bgView.setLayoutParams(bgParams);
        rootView.setTag(info);
        rootView.setOnClickListener(itemClickListener);

    }

    @Override
    public void onDetached() {
        // Passes the root view, a 600 value and a null third argument to
        // DensityUtils.setClickDelay when the holder is detached.
        DensityUtils.setClickDelay(rootView, 600, null);
    }
}
