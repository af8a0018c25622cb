/*
 * Sets up a web view for store pages, with JavaScript and DOM storage on and the bridge exposed to
 * page scripts. A WebViewClient passes page start, finish and error to the optional load listener
 * and decides which links leave the app. Page parameters and teardown go to the bridge. Download
 * progress from the bridge is pushed back into the page as a script call on the handler the bridge
 * supplies.
 */
package com.galtator.store.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on and a WebAppBridge attached as "MJSInerface", through which pages
 * download and open apps. Download progress goes back to the page as
 * onDownloadProgress(appId, progress, state) while the view is enabled.
 */
public class MWebView extends WebView implements WebAppBridge.Callback2 {

    /**
     * Both listeners are optional: with no load listener the load events are ignored, and with no
     * URL listener links follow the host rule below.
     */
    private WebLoadListener loadListener;
    private WebUrlListener urlListener;
    private WebAppBridge bridge;

    public MWebView(Context context) {
        this(context, null);
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        bridge = new WebAppBridge(context, this);
        addJavascriptInterface(bridge, "MJSInerface");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadListener != null) {
                    loadListener.onLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadListener != null) {
                    loadListener.onLoadFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (loadListener != null) {
                    loadListener.onLoadError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When a URL listener is set, it alone decides every link, and the host rule below
                // is skipped.
                if (urlListener != null) return urlListener.shouldOverrideUrl(view, url);
                // A page of another site opens in the browser, so the bridge serves only this site.
                Uri uri = Uri.parse(url);
                // The link stays in this view (false) when it has no host, when no page is loaded
                // yet, or when its host matches the current page; a link from host a to host b
                // goes to the browser instead.
                if (uri.getHost() == null || view.getUrl() == null || uri.getHost().equals(Uri.parse(view.getUrl()).getHost())) return false;
                // NEW_TASK because the view's context need not be an activity.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        });
    }

    public void setLoadUrlListener(WebLoadListener listener) {
        this.loadListener = listener;
    }

    public void setOverrideUrlHelper(WebUrlListener listener) {
        this.urlListener = listener;
    }

    /**
     * Both setters pass the same three values to the bridge, so whichever is called last wins.
     */
    public void setReportInfo(int fromPage, long sid, long fatherId) {
        bridge.setPageParams(fromPage, sid, fatherId);
    }

    public void setPageInfo(int type, long sid, long fatherId) {
        bridge.setPageParams(type, sid, fatherId);
    }

    @Override
    public void onProgress(final long appId, final int progress, final int state, Handler handler) {
        // Without a handler the progress update is dropped.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that loadUrl runs on the handler's thread; appId 42, progress 50 and
                // state 1 become javascript:onDownloadProgress(42,50,1).
                loadUrl("javascript:onDownloadProgress(" + appId + "," + progress + "," + state + ")");
            }
        });
    }

    @Override
    public void destroy() {
        // The bridge is released before the WebView itself is torn down.
        bridge.release();
        super.destroy();
    }
}
