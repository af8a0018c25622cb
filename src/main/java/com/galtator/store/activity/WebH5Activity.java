/*
 * Shows a web page or inline HTML for one entry, with a back button and a favourite button.
 * onCreate reads the intent, wires up the web view, reports a page view, and loads the URL or,
 * when the URL is empty, the HTML data. The favourite button shows and toggles whether the entry
 * is stored in the local database. It acts only when the entry is an HtmlInfo.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.web.MWebView;
import com.galtator.store.web.WebLoadListener;

public class WebH5Activity extends BaseActivity implements View.OnClickListener, WebLoadListener {
    private String title;
    private String url;
    private String data;
    private long sid;
    private int fromPage;
    private MWebView webView;
    private View backButton;
    private View favouriteButton;
    private BaseInfo info;

    public static void start(Context context, String title, String url, long sid, int fromPage, BaseInfo info) {
        Intent intent = new Intent(context, WebH5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // This entry point always passes empty data, so a launch without a URL loads an empty
        // page.
        intent.putExtra("data", "");
        intent.putExtra("from", fromPage);
        intent.putExtra("sid", sid);
        intent.putExtra("baseInfo", info);
        // SINGLE_TOP sends a repeat launch to an existing instance at the top instead of creating
        // another. NEW_TASK lets a non-activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Neither this class nor BaseActivity sends handler messages, so there is nothing to handle.
     */
    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    public void onLoadStart() {
        hidden = false;
    }

    @Override
    public void onLoadError() {
        // On error the view is hidden only if a load has finished since the last start. While a
        // load is still in progress, the view is shown.
        webView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoadFinish() {
        hidden = true;
    }

    public void reportPageView() {
        if (info != null) {
            int specialType = info.getSpecialType();

            // A positive special type replaces the default event 900. Without info, event 900 is
            // logged with -1 for both ids.
            StatisticsHelper.logEventText(this,specialType > 0 ? specialType : 900, fromPage, "" + info.getsId(), "" + info.getFatherId());
        } else {
            StatisticsHelper.logEventText(this,900, fromPage, "-1", "-1");
        }
    }

    @Override
    protected BaseFragment getFragment() {
        return null;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return info;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_favourite:
                // Entries that are not HtmlInfo, including a null entry, ignore the favourite
                // button.
                if (!(info instanceof HtmlInfo)) {
                    break;
                }
                // The button's selected state drives the toggle: when selected, the entry is
                // deleted, and otherwise it is added. The state then flips.
                boolean isFavourite = favouriteButton.isSelected();
                if (isFavourite) {
                    HtmlInfo.deleteHtmlFromDb((HtmlInfo) info);
                } else {
                    HtmlInfo.addHtmlToDb((HtmlInfo) info);
                }
                favouriteButton.setSelected(!isFavourite);
                favouriteButton.requestLayout();

                break;
        }
    }

    /**
     * Set to false when a load starts and to true when it finishes. Only onLoadError reads it.
     */
    private boolean hidden = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        data = intent.getStringExtra("data");
        sid = intent.getLongExtra("sid", 0);
        // When extras are missing, the launching page and sid both default to 0.
        fromPage = getIntent().getIntExtra("from", 0);
        info = (BaseInfo) getIntent().getParcelableExtra("baseInfo");
        setContentView(R.layout.layout_activity_webh5);
        webView = (MWebView) findViewById(R.id.webview);
        webView.setLoadUrlListener(this);
        // Without info, the father id passed for reporting is -1.
        webView.setReportInfo(fromPage, sid, info != null ? info.getFatherId() : -1);
        backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        favouriteButton = findViewById(R.id.action_favourite);
        favouriteButton.setOnClickListener(this);
        // The database lookup is posted to run after onCreate returns. It marks the button
        // selected only if the entry is already stored.
        favouriteButton.post(new Runnable() {
            @Override
            public void run() {
                if (info != null && info instanceof HtmlInfo) {
                    if (HtmlInfo.getHtmlFromDb(info, false) != null) {
                        favouriteButton.setSelected(true);
                        favouriteButton.requestLayout();
                    }
                }
            }
        });
        reportPageView();
        if (TextUtils.isEmpty(url)) {
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through web history until the current page is the launch URL, and then it
            // closes the screen.
            if (webView.canGoBack() && !webView.getUrl().equals(url)) {
                webView.goBack();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

}
