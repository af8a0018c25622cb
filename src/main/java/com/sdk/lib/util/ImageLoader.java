/*
 * Loads images from URLs into ImageViews through Picasso, either as-is, with a rounded-corner
 * transform or with a circle transform. One lazily created instance holds only the application
 * context.
 */
package com.sdk.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.sdk.lib.task.CircleTransform;
import com.sdk.lib.util.transform.RoundedTransform;

/**
 * Utility class used to load and decode images from URLs.
 */
public class ImageLoader {

    private Context appContext;

    private ImageLoader(Context context) {
        // Keeping the application context means an Activity passed in is not retained by the
        // singleton.
        appContext = context.getApplicationContext();
    }

    private static volatile ImageLoader instance;

    /**
     * Double-checked locking on the volatile field. A context passed on later calls is ignored.
     */
    public static ImageLoader getInstance(Context context) {

        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }


    public void display(String url, ImageView imageView) {
        Picasso.with(appContext).load(url).into(imageView);
    }

    /**
     * Creates a new transform object on every call.
     */
    public void displayRounded(String url, ImageView imageView, int radius) {
        Picasso.with(appContext)
                .load(url)
                .transform(new RoundedTransform(appContext, radius))
                .into(imageView);
    }

    public void displayWithTransform(String url, ImageView imageView) {
        Picasso.with(appContext)
                .load(url)
                .transform(new CircleTransform())
                .into(imageView);
    }
}
