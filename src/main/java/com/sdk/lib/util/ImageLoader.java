package com.sdk.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.g.a.t;
import com.sdk.lib.task.CircleTransform;
import com.sdk.lib.util.transform.RoundedTransform;

/**
 * Utility class used to load and decode images from URLs.
 */
public class ImageLoader {

    private Context appContext;

    private ImageLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    private static ImageLoader instance;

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
        t.a(appContext).a(url).a(imageView);
    }

    public void displayRounded(String url, ImageView imageView, int radius) {
        t.a(appContext)
                .a(url)
                .a(new RoundedTransform(appContext, radius))
                .a(imageView);
    }

    public void displayWithTransform(String url, ImageView imageView) {
        t.a(appContext)
                .a(url)
                .a(new CircleTransform())
                .a(imageView);
    }
}
