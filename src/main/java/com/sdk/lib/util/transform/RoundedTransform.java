/*
 * A Picasso transformation that redraws a bitmap, through a clamped bitmap shader, into a rounded
 * rectangle of the same size. The radius is given in dp and converted to pixels once, at
 * construction.
 */
package com.sdk.lib.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.sdk.lib.util.DisplayUtil;

import com.squareup.picasso.Transformation;

/**
 * 圆角图片, radius in dp.
 */
public class RoundedTransform implements Transformation {

    private final int radius;

    public RoundedTransform(Context context, int radius) {
        this.radius = DisplayUtil.dip2px(context, radius);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // The pixel radius is part of the cache key, so images with different radii are cached
        // apart.
        return getClass().getName() + radius;
    }
}
