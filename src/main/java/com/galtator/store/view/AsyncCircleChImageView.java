/*
 * Draws the image view's current bitmap as a circle with a thin white outline, centred in the
 * view. onDraw takes the drawable's bitmap and, if mResize is set, scales it to the view width. It
 * then crops it to a circle through circleBitmap and draws the result. mShowBitmap holds the last
 * rendered circle, and the next onDraw recycles it before making a new one. setImageUrl records
 * the resize flag and then loads the image into this view through GlideImageLoader.
 */
package com.galtator.store.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galtator.store.helper.GlideImageLoader;

public class AsyncCircleChImageView extends AppCompatImageView {
    private static final int COLOR = Color.WHITE;
    /**
     * When false, scaleBitmap returns the source unchanged, so a larger bitmap is cropped to the
     * circle instead of being shrunk.
     */
    private boolean mResize = true;//默认进行图片的resize
    private int mCircleStrokeWidth = 1;
    private Paint mPaint = new Paint();
    private Paint mShadowPaint = new Paint();
    private Bitmap mShowBitmap = null;
    private Context mContext = null;

    public AsyncCircleChImageView(Context context) {
        super(context);
        init(context);
    }

    public AsyncCircleChImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsyncCircleChImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Centres rect in the view. For a 100x80 view and a 94x94 rect, the result is (3, -7, 97, 87).
     */
    private Rect calculateDestRect(Rect rect) {
        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;
        return new Rect(centerX - rect.width() / 2, centerY - rect.height() / 2,
                centerX + rect.width() / 2, centerY + rect.height() / 2);
    }

    private Bitmap circleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The circle is 6px narrower than the view. With a 100px view and a source scaled to
        // 100px, destRect becomes (-3, -3, 97, 97), so the source is centred and 3px are cut from
        // each edge.
        int destSize = this.getWidth() - 6;
        int sourceSize = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(destSize, destSize, Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(output);
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect destRect = new Rect((destSize - sourceSize) / 2 , (destSize - sourceSize) / 2,
                (destSize + sourceSize) / 2, (destSize + sourceSize) / 2);

        mPaint.setAntiAlias(true);
        targetCanvas.drawARGB(0, 0, 0, 0);
        mPaint.setColor(COLOR);
        int centerX = destSize / 2;
        int centerY = destSize / 2;
        int radius = destSize / 2;
        targetCanvas.drawCircle(centerX, centerY, radius, mPaint);

        // SRC_IN keeps the bitmap's pixels only where the white circle was drawn, which gives the
        // circular crop.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        targetCanvas.drawBitmap(bitmap, srcRect, destRect, mPaint);

        // The reset clears the SRC_IN mode, so the outline is drawn normally on top.
        mPaint.reset();
        //外圈描边
        mPaint.setColor(COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleStrokeWidth);
        mPaint.setAntiAlias(true);
        // The outline is centred on radius minus half the stroke. With a stroke of 1, integer
        // division gives 0, so on a 94px bitmap the radius is 47.
        targetCanvas.drawCircle(destSize / 2, destSize / 2, destSize / 2 - mCircleStrokeWidth / 2, mPaint);

        return output;
    }

    private void init(Context context) {
        mContext = context;
    }

    private void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private Bitmap scaleBitmap(Bitmap basic) {
        if (!mResize) {
            return basic;
        }
        float newSize;
        Bitmap scaledBitmap = null;
        int width;
        int height;
        if (basic != null) {
            width = basic.getWidth();
            height = basic.getHeight();

            newSize = this.getWidth();
            // Both axes are scaled to the view width. A 200x100 source in a 100px view is scaled
            // by 0.5 and 1.0, which gives 100x100, so non-square images are stretched square.
            float scaleWidth = (newSize) / width;
            float scaleHeight = (newSize) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            scaledBitmap = Bitmap.createBitmap(basic, 0, 0, width, height, matrix, true);
        }
        return scaledBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mShowBitmap != null) {
            // The previous output is owned by this view and is recycled here, before a new one is
            // built on every draw.
            recycle(mShowBitmap);
        }

        mShadowPaint.setAntiAlias(true);// 设置画笔无锯齿
        mShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap resBitmap = null;
        Drawable drable = getDrawable();
        if (drable != null) {
            // The drawable is cast to BitmapDrawable, so any other drawable type throws
            // ClassCastException here.
            BitmapDrawable bd = (BitmapDrawable) drable;
            resBitmap = bd.getBitmap();
        }

        // With no bitmap, onDraw returns without calling super, so nothing is drawn.
        if (resBitmap == null || scaleBitmap(resBitmap) == null) {
            return;
        } else {
            mShowBitmap = circleBitmap(scaleBitmap(resBitmap));
        }

        Rect rect = new Rect(0, 0, mShowBitmap.getWidth(), mShowBitmap.getHeight());

        mPaint.reset();
        canvas.save();

        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, mShowBitmap.getWidth() / 2
                - 3 + 0, mPaint);

        canvas.drawBitmap(mShowBitmap, rect, calculateDestRect(rect), mPaint);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // The layout request goes to the root view rather than to this view.
        this.getRootView().requestLayout();
    }

    public void setImageUrl(String url, boolean resize) {
        mResize = resize;
        // The resize flag is stored even when the url is null or empty. Such urls start no load,
        // and the current image stays.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        GlideImageLoader.loadUrl(mContext, url, this);
    }
}
