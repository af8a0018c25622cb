package com.galtator.store.helper;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.c.b_2;
import com.b.a.c.d.a.t;
import com.b.a.c_2;
import com.dalrarel.lib.util.Util;

/**
 * Each loader builds a new options object per call, so a setting added in one method never affects
 * requests made by another.
 */
public class GlideImageLoader {
    /**
     * resId is boxed to an Integer before it is passed as the load source.
     */
    public static void loadResId(Context context, int resId, ImageView imageView) {
        com.b.a.g.e options = new com.b.a.g.e();
        options.b(com.b.a.c.b.i.c);
        options.b(true);
        options.f();
        options.h();
        c_2
                .b(context)
                .a(Integer.valueOf(resId))
                .a(options)
                .a(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        com.b.a.g.e options = new com.b.a.g.e();
        options.b(com.b.a.c.b.i.c);
        options.b(true);
        options.f();
        options.h();
        c_2
                .b(context)
                .a(url)
                .a(options)
                .a(imageView);
    }

    public static void loadUrlRgb565(Context context, String url, ImageView imageView) {
        com.b.a.g.e options = new com.b.a.g.e();
        options.b(com.b.a.c.b.i.c);
        options.b(true);
        options.f();
        // This is the only loader that adds PREFER_RGB_565. The other option calls match loadUrl.
        options.a(b_2.PREFER_RGB_565);
        options.h();
        c_2
                .b(context)
                .a(url)
                .a(options)
                .a(imageView);
    }

    public static void loadUrlRounded(Context context, String url, ImageView imageView) {
        com.b.a.g.e options = new com.b.a.g.e();
        options.b(com.b.a.c.b.i.c);
        options.b(true);
        options.f();
        // The corner size comes from Util.getImageRound(context) and is read again on every call.
        options.a(com.b.a.g.e.a(new t(Util.getImageRound(context))));
        options.h();
        c_2
                .b(context)
                .a(url)
                .a(options)
                .a(imageView);
    }

    /**
     * Issues exactly the same option calls as loadUrl.
     */
    public static void loadUrlPlain(Context context, String url, ImageView imageView) {
        com.b.a.g.e options = new com.b.a.g.e();
        options.b(com.b.a.c.b.i.c);
        options.b(true);
        options.f();
        options.h();
        c_2
                .b(context)
                .a(url)
                .a(options)
                .a(imageView);
    }
}
