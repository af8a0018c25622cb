/*
 * Host-supplied download hooks that DownloadDispatcher fetches from CloudSdk. It forwards download
 * clicks, download-manager openings with a request code, and DownloadView state refreshes to them.
 */
package com.sdk.cloud.callback;

import android.content.Context;

import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;

public interface DownloadActionListener
{
    public void clickDownload(Context context, ListItem listItem);
    public void actionDownloadManager(Context context, int requestCode);
    public void refreshDownloadUIState(Context context, ListItem item, DownloadView view, BaseRecyclerAdapter adapter);
}
