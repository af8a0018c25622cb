/*
 * Loads images into ImageViews through Glide, with one method for each source or look. Every
 * method builds the same base options: cache the fetched source data on disk, bypass the memory
 * cache, center-crop, and turn off the fade animation. Some methods then add a decode format or a
 * transformation. Glide.with(context) ties each request to that context's lifecycle.
 */
package com.galtator.store.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalrarel.lib.util.Util;

public class GlideImageLoader {
    public static void loadResId(Context context, int resId, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.skipMemoryCache(true);
        options.centerCrop();
        options.dontAnimate();
        Glide
                .with(context)
                .load(Integer.valueOf(resId))
                .apply(options)
                .into(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.skipMemoryCache(true);
        options.centerCrop();
        options.dontAnimate();
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadUrlRgb565(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.skipMemoryCache(true);
        options.centerCrop();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha; it is only a
        // preference, which Glide may ignore for images with transparency.
        options.format(DecodeFormat.PREFER_RGB_565);
        options.dontAnimate();
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadUrlRounded(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.skipMemoryCache(true);
        options.centerCrop();
        // This transform replaces the earlier centerCrop option, so the crop runs inside the
        // MultiTransformation before the corners are rounded with the radius from
        // Util.getImageRound.
        options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(Util.getImageRound(context))));
        options.dontAnimate();
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Uses the same options and request as loadUrl.
     */
    public static void loadUrlPlain(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.skipMemoryCache(true);
        options.centerCrop();
        options.dontAnimate();
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
