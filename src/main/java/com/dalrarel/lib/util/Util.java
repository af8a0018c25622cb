package com.dalrarel.lib.util;

import android.content.Context;

public class Util {

    private static final int IMAGE_ROUND_DP = 6;

    /**
     * Corner radius of the rounded images, in pixels.
     */
    public static int getImageRound(Context context) {
        return (int) (IMAGE_ROUND_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
