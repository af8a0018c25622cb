/*
 * Loader whose start, load and pause calls all use the route ScheduleUtils chooses for the view
 * type. For example, 215 goes to "schlist", 214 to "schdetail", and every other type to
 * "schedule".
 */
package com.sdk.cloud.loader;

import android.content.Context;

import com.sdk.cloud.helper.ScheduleUtils;
import com.sdk.cloud.bean.RequestItem;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.ui.loader.BaseLoader;

public class ScheduleLoader extends BaseLoader {
    @Override
    public void startWithCallback(Context context, int viewType, ResponseHandler requestHandler) {
        requestMessage(context, viewType, ScheduleUtils.getRouteName(viewType), requestHandler);
    }

    @Override
    public void loadCallback(Context context, int viewType, ResponseHandler requestHandler) {
        requestMessage(context, viewType, ScheduleUtils.getRouteName(viewType), requestHandler);
    }

    @Override
    public void pause(Context context, int viewType, ResponseHandler requestHandler) {
        // Unlike the two overrides above, this goes through requestData with RequestItem as the
        // request class.
        requestData(context, RequestItem.class, viewType, ScheduleUtils.getRouteName(viewType), requestHandler);
    }
}
