/*
 * A video cover built in code: a background image stretched to the given size, with a play icon
 * centered on top. Both are exposed through getters so callers can set their images.
 */
package com.sdk.cloud.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VideoCoverView extends RelativeLayout {

    private ImageView videoBg;
    private ImageView playIcon;

    public ImageView getPlayIcon() {
        return playIcon;
    }

    public ImageView getVideoBg() {
        return videoBg;
    }

    public VideoCoverView(Context context, int width, int height, boolean isGrid) {
        super(context);
        init(context, width, height, isGrid);
    }

    public void init(Context context, int width, int height, boolean isGrid) {

        // 视频播放点击view
        if (this.getLayoutParams() == null) {
            // Supplies WRAP_CONTENT RecyclerView params only when none are set.
            this.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        if (height < 0) {
            // A negative height means half the width, e.g. a width of 600 gives 300.
            height = width / 2;
        }

        LayoutParams layoutParams = new LayoutParams(width, height);
        videoBg = new ImageView(context);
        videoBg.setScaleType(ImageView.ScaleType.FIT_XY);
        videoBg.setLayoutParams(layoutParams);

        playIcon = new ImageView(context);
        playIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams cp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        playIcon.setLayoutParams(cp);

        this.addView(videoBg);
        // The icon is added after the background, so it draws over it; each init call adds two
        // more children.
        this.addView(playIcon);
    }
}
