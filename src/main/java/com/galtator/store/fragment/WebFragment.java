/*
 * Loads the page address carried by the BaseInfo argument into an MWebView and drives the load
 * view from the web view's callbacks. The address is loaded from onResume on the first pass, from
 * showData and from delayedRefresh, each only when it is non-empty. onLoadStart, onLoadFinish and
 * onLoadError share the loaded flag, which decides whether an error may change the load view. The
 * timer set in onActivityCreated applies the finished state regardless of that flag.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.support.LoadInfoFactory;
import com.galtator.store.web.MWebView;
import com.galtator.store.web.WebLoadListener;

import java.util.ArrayList;
import java.util.List;

public class WebFragment extends BaseListFragment implements WebLoadListener {

    private MWebView webView;
    /**
     * True from onLoadFinish until the next onLoadStart.
     */
    private boolean loaded = false;
    /**
     * Stays null when no baseInfo was passed; in that case none of the load paths calls loadUrl.
     */
    private String url;// 网页地址
    private BaseInfo baseInfo;
    private int from, type;

    public static Bundle buildArguments(int from, int type, BaseInfo sourceInfo) {
        Bundle arg = new Bundle();
        arg.putInt("from", from);
        arg.putInt("type", type);
        arg.putParcelable("baseInfo", sourceInfo);
        return arg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_inserttab, container, false);
    }

    @Override
    protected List<? extends BaseInfo> fetchData(boolean fromRefresh) {
        // Wraps the single argument info in a list; showData does not read the list contents.
        List<BaseInfo> infoList = new ArrayList<>();
        infoList.add(baseInfo);
        return infoList;
    }

    @Override
    protected void showData(List<? extends BaseInfo> data, boolean append) {
        // data and append are ignored; every call reloads the same address.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        // from defaults to 614 and type to 0 when missing.
        from = getArguments().getInt("from", 614);
        type = getArguments().getInt("type", 0);
        baseInfo = getArguments().getParcelable("baseInfo");
        if (baseInfo != null) {
            url = baseInfo.getHtmlAddress();
        }
        webView = (MWebView) getView().findViewById(R.id.webview);
        webView.setLoadUrlListener(this);
        // The page type and ids are handed to the web view before any load.
        webView.setPageInfo(type, baseInfo.getsId(), baseInfo.getFatherId());
        // Five seconds after setup, the load view is set to state 4, the same state onLoadFinish
        // uses.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LoadInfoFactory.setState(getLoadView(), 4);
            }
        }, 5000);
    }

    @Override
    public void onLoadStart() {
        loaded = false;
    }


    @Override
    public void onLoadFinish() {
        loaded = true;
        LoadInfoFactory.setState(getLoadView(), 4);
    }


    @Override
    public void onLoadError() {
        // Once a load has finished (state 4), later errors leave that state alone until
        // onLoadStart clears loaded.
        if (!loaded) {
            LoadInfoFactory.setState(getLoadView(), 3);
        }
    }

    @Override
    public void onLoadEmpty() {
        super.onLoadEmpty();
        try {
            View loadView = getView();
            if (null != loadView) {
                // Stretches the root view to the full screen height; any exception is only
                // printed.
                loadView.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
                loadView.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // hasResumed is tested before super.onResume() is called, so the page loads here only on the
        // first pass.
        if (!hasResumed && !TextUtils.isEmpty(url))
            webView.loadUrl(url);
        super.onResume();
    }


    @Override
    public void delayedRefresh() {
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }


    @Override
    protected void refreshData() {
    }
}
