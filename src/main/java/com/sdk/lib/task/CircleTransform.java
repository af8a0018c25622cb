/*
 * Implements Picasso's Transformation to turn a bitmap into a circle cut from its centred square.
 * transform returns a new bitmap and recycles the input, and key returns the class name, which
 * Picasso uses to keep this result apart in its cache from other transformations of the same
 * image.
 */
package com.sdk.lib.task;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 圆形图片
 */
public class CircleTransform implements Transformation {

    private static Bitmap circleCrop(Bitmap source) {
        // For a 200x100 source, length is 100, x is 50 and y is 0; shifting the shader by (-50, 0)
        // puts the centre square on the 100x100 output, and drawOval in a square rect draws a
        // circle.
        final int length = Math.min(source.getWidth(), source.getHeight());
        final int x = (source.getWidth() - length) / 2;
        final int y = (source.getHeight() - length) / 2;
        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap output = Bitmap.createBitmap(length, length,
                source.getConfig());
        Canvas canvas = new Canvas(output);
        canvas.drawOval(new RectF(0, 0, length, length), paint);
        // Recycled because a new bitmap is returned, as Picasso requires of a transformation; the
        // source must not be used after this.
        source.recycle();
        return output;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return circleCrop(bitmap);
    }

    @Override
    public String key() {
        return getClass().getName();
    }
}
