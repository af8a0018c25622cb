/*
 * Shows a status panel with a progress bar and a message for loading, no data, not logged in or no
 * network, driven by an int state. setState redraws without force, while a tap on the panel
 * redraws with force. With force, the no-data state calls the refresh listener and the no-network
 * state opens the network settings.
 */
package com.sdk.lib.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.util.StorageUtils;
import com.sdk.lib.ui.listener.Callback2;

public class LoadingView extends LinearLayout implements View.OnClickListener {


    TextView nameView;
    ProgressBar progressBar;

    /**
     * 0 is hidden, 1 loading, 2 no data, 3 not logged in and 4 no network; other values leave the
     * view unchanged.
     */
    private int state = 0;

    private Callback2 refreshListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), PlayerResources.ResLayout.layout_fpsdk_view_loading, this);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        progressBar = (ProgressBar) findViewById(PlayerResources.ResId.progressBar);
        nameView = (TextView) findViewById(PlayerResources.ResId.name);
        this.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this.getContext(), PlayerResources.ResColor.color_fpsdk_background));
        this.setOnClickListener(this);
    }

    public void updateState(boolean force){
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                nameView.setText("");
                this.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                nameView.setText(PlayerResources.ResString.string_fpsdk_title_loading_loading);
                this.setVisibility(View.VISIBLE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                // With force and a listener, onDone runs instead of setting the no-data text, so
                // whatever text was shown before the tap stays. Without a listener, a tap just
                // redraws the no-data text.
                if(force) {
                    if (refreshListener != null) {
                        refreshListener.onDone();
                        this.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                nameView.setText(PlayerResources.ResString.string_fpsdk_title_loading_nodata);
                this.setVisibility(View.VISIBLE);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                nameView.setText(PlayerResources.ResString.string_fpsdk_title_loading_nologin);
                this.setVisibility(View.VISIBLE);
                break;
            case 4:
                progressBar.setVisibility(View.GONE);
                // A forced redraw opens the system network settings instead of setting the text,
                // so the earlier message stays on screen.
                if(force) {
                    StorageUtils.openNetworkSettings(getContext());
                }else {
                    nameView.setText(PlayerResources.ResString.string_fpsdk_title_loading_nonet);
                }
                this.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Refreshes the network state and maps it to a state code: 4 when refreshNetworkState returns
     * false; otherwise 5 when isEmpty is true and 1 when it is false.
     */
    public static int getStateForNetwork(Context context, boolean isEmpty) {
        boolean netResult = NetworkUtil.refreshNetworkState(context.getApplicationContext());
        if (!netResult) {
            return 4;
        }else{
            return isEmpty ? 5 : 1;
        }
    }

    @Override
    public void onClick(View views){
        // Every tap, in any state, redraws with force set; only states 2 and 4 behave differently
        // under force.
        updateState(true);
    }

    public void setOnRefreshListener(Callback2 listener){
        refreshListener = listener;
    }


    public void setState(int status) {
        this.state = status;
        updateState(false);
    }
}
