/*
 * Routes a click on a list item. Only CloudItem items react: a VideoCoverView opens an image
 * preview, and any other view opens the detail screen.
 */
package com.sdk.cloud.helper;

import android.content.Context;
import android.view.View;

import com.sdk.cloud.PlayerResources.ResId;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.ui.AppDetailActivity;
import com.sdk.cloud.ui.ImagePreview;
import com.sdk.cloud.widgets.VideoCoverView;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.contract.ListContract;

public class ItemClickHandler {
    private static long lastClickTime = 0;

    private static int getPosition(final ListItem item) {
        int position = 0;
        return position;
    }

    /**
     * Returns silently for a null context and swallows any exception from starting the detail
     * screen, so a failed launch leaves the click without effect.
     */
    private static void openDetail(final Context context, View view, ListItem item, final int sourceurce,  int viewType) {
        if (context == null) return;
        try {
            AppDetailActivity.start(context, -12001, viewType, sourceurce, item);
        } catch (Exception e) {
        }
    }

    public static void onItemClick(View view, ListContract.ListView2 listView, String tag, ListItem item, int viewType) {
        final Context context = view.getContext();
        if (item instanceof CloudItem) {
            if (view instanceof VideoCoverView) {
                // The tab index is read from the view's tag under id_fpsdk_tag_tab and cast to
                // Integer.
                ImagePreview.start(context, item, (Integer) view.getTag(ResId.id_fpsdk_tag_tab));
            } else {
                openDetail(context, view, item, getPosition(item), viewType);
            }
        }
    }
}
