package com.sdk.lib.download.manager;

import android.content.Context;
import android.util.Log;

import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.download.DownloadWorker;
import com.sdk.lib.download.ResumableDownloadTask;
import com.sdk.lib.method.Method;
import com.sdk.lib.net.request.RequestBuilder;
import com.sdk.lib.request.HttpRequest;
import com.sdk.lib.ui.request.RequestManager;

public class DownloadManager {

    private static String TAG = "a";

    private static DownloadManager instance;

    private Context context;

    public DownloadManager(Context context){
        this.context = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        if(instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private static DownloadWorker downloader;

    public DownloadWorker createTask(Context s, DownloadTask task, String downloadUrl, DownloadWorker.DownloaderListener infoListener){
        DownloadWorker task1 = null;
        try{
            // file download url
            Log.d(TAG, "downloadFile downloadUrl = " + downloadUrl);
            downloadUrl = downloadUrl.replaceAll("%", "%25");
            downloadUrl = downloadUrl.replaceAll(" ", "%20");

            if(downloader != null) {
                task1 = downloader.create(s, downloadUrl, task, infoListener);
            }else {
                RequestManager requestManager = RequestManager.getInstance(context);
                HttpRequest builder = RequestBuilder.create(requestManager)
                        .setMethod(Method.DOWNLOAD)
                        .setUrl(downloadUrl);
                task1 = new ResumableDownloadTask(s, task, requestManager, builder, infoListener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return task1;
    }
}
