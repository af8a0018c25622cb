/*
 * A TextView subclass with only the XML constructor and no behavior of its own.
 */
package com.sdk.cloud.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 下载按钮对应的自定义View
 * 
 */

public class DownloadView extends TextView {

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
