/*
 * Draws an image clipped to a rounded rectangle that covers the whole view, with a corner radius
 * that can be changed at runtime.
 */
package com.galtator.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
    private float mRadius = 20f;//圆角矩形的圆角的半径
    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt on every draw from the current width and height, so it follows
        // size changes; clipping before super.onDraw cuts the image's corners.
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
    /**
     * The radius is in pixels; invalidate schedules onDraw so the new corners show at once.
     */
    public void setRadius(float mRadius){
        this.mRadius=mRadius;
        invalidate();
    }
}
