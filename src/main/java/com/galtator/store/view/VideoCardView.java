/*
 * Builds a video thumbnail card: a background image with a play icon centered over it. Only the
 * constructors taking parentWidth call initVideoView. The standard inflation constructors create
 * no children, so the getters return null and setPlayIconSize does nothing until initVideoView
 * runs.
 */
package com.galtator.store.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ddmnq.store.R;

public class VideoCardView extends RelativeLayout {

    private ImageView videoBg;
    private ImageView videoPlay;

    public VideoCardView(Context context) {
        super(context);
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Height is passed as -1, which initVideoView turns into half the width.
     */
    public VideoCardView(Context context, int parentWidth, boolean usingRoundCorner) {
        super(context);
        initVideoView(context, parentWidth, -1, usingRoundCorner);
    }

    public VideoCardView(Context context, int parentWidth, int parentHeight, boolean usingRoundCorner) {
        super(context);
        initVideoView(context, parentWidth, parentHeight, usingRoundCorner);
    }

    public ImageView getPlayIcon() {
        return videoPlay;
    }

    public ImageView getVideoBg() {
        return videoBg;
    }

    /**
     * 设置播放图标的大小
     */
    @SuppressWarnings("WeakerAccess")
    public void setPlayIconSize(int width, int height) {
        // Returns silently when the icon has not been created yet.
        if (videoPlay == null)
            return;
        // The icon's params are the RelativeLayout params set in initVideoView, so the cast holds
        // and the centering rule is kept while only the size changes.
        LayoutParams params = (LayoutParams) videoPlay.getLayoutParams();
        params.width = width;
        params.height = height;
        videoPlay.setLayoutParams(params);
    }

    public void initVideoView(Context context, int parentWidth, int parentHeight, boolean usingRoundCorner) {
        // Default wrap-content RecyclerView.LayoutParams are supplied only when none are set, so
        // the card can be added to a RecyclerView directly.
        if (getLayoutParams() == null)
            setLayoutParams(new RecyclerView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        // A negative height gives a 2:1 landscape box, e.g. width 600 yields 600 by 300; any
        // non-negative height is used as given.
        RelativeLayout.LayoutParams landscapeLp = new RelativeLayout.LayoutParams(
                parentWidth, parentHeight < 0 ? (parentWidth / 2) : parentHeight);
        // Round corners use RoundCornerImageView with its default radius; FIT_XY stretches the
        // thumbnail to fill the box exactly.
        videoBg = usingRoundCorner ? new RoundCornerImageView(context) : new ImageView(context);
        videoBg.setScaleType(ImageView.ScaleType.FIT_XY);
        videoBg.setLayoutParams(landscapeLp);

        videoPlay = new ImageView(context);
        videoPlay.setScaleType(ImageView.ScaleType.FIT_XY);
        videoPlay.setImageResource(R.mipmap.ic_video_play);
        RelativeLayout.LayoutParams pLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoPlay.setLayoutParams(pLp);

        // The background is added first so the play icon draws above it.
        addView(videoBg);
        addView(videoPlay);
    }

}
