/*
 * Shows a three-dot loading animation plus a text tip chosen from the network type, visible only
 * while the state is nonzero. A Runnable posted on a Handler advances a four-step frame counter
 * every 500 ms and re-posts itself, so the animation runs until stopFrames clears the handler.
 * Attaching to a window starts the loop and detaching stops it. setState shows or hides the view
 * and starts the loop only when the view is already attached.
 */
package com.sdk.lib.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.ui.listener.Callback2;

public class LoadingPlayView extends RelativeLayout implements View.OnClickListener {

    private ImageView loading1;
    private ImageView loading2;
    private ImageView loading3;

    private TextView netTipView;

    /**
     * 0 means hidden, and 1 to 4 mean shown and animating; other values leave the view as it is.
     */
    private int state = 0;

    private Callback2 refreshListener;

    /**
     * Current animation step, 0 to 3, read by updateDots.
     */
    private int frame;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the view.
     */
    private Handler handler = new Handler();

    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter wraps after 3, giving 0, 1, 2, 3, 0. Starting from 0, the first tick
            // shows two dots.
            frame++;
            if (frame >= 4) frame = 0;
            updateDots();
            scheduleFrame();
        }
    };

    public LoadingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), PlayerResources.ResLayout.layout_fpsdk_view_loading_play, this);
        loading1 = (ImageView) findViewById(PlayerResources.ResId.loading_1);
        loading2 = (ImageView) findViewById(PlayerResources.ResId.loading_2);
        loading3 = (ImageView) findViewById(PlayerResources.ResId.loading_3);
        netTipView = (TextView) findViewById(PlayerResources.ResId.tv_net_tip);
        updateNetTip();
    }

    /**
     * Maps the network type code to a tip: 1 uses the wifi string, 2 to 4 use the 2G, 3G and 4G
     * strings, and anything else uses the default string. It runs only from init, so the tip
     * reflects the network when the view was built. An exception is printed and leaves the tip
     * unset.
     */
    private void updateNetTip(){
        try {
            switch (NetworkUtil.getInstance(getContext()).getNetworkType()) {
                case 1:
                    netTipView.setText(PlayerResources.ResString.string_fpsdk_play_net_wifi);
                    break;
                case 2:
                    netTipView.setText(PlayerResources.ResString.string_fpsdk_play_net_2g);
                    break;
                case 3:
                    netTipView.setText(PlayerResources.ResString.string_fpsdk_play_net_3g);
                    break;
                case 4:
                    netTipView.setText(PlayerResources.ResString.string_fpsdk_play_net_4g);
                    break;
                default:
                    netTipView.setText(PlayerResources.ResString.string_fpsdk_play_net_default);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void updateDots(){
        // Step 0 shows one dot, 1 shows two, 2 shows all three and 3 shows none, so the dots grow
        // and then blank out once per cycle.
        switch (frame){
            case 0:
                loading1.setVisibility(VISIBLE);
                loading2.setVisibility(INVISIBLE);
                loading3.setVisibility(INVISIBLE);
                break;
            case 1:
                loading1.setVisibility(VISIBLE);
                loading2.setVisibility(VISIBLE);
                loading3.setVisibility(INVISIBLE);
                break;
            case 2:
                loading1.setVisibility(VISIBLE);
                loading2.setVisibility(VISIBLE);
                loading3.setVisibility(VISIBLE);
                break;
            case 3:
                loading1.setVisibility(INVISIBLE);
                loading2.setVisibility(INVISIBLE);
                loading3.setVisibility(INVISIBLE);
                break;
        }
    }

    public void scheduleFrame(){
        if (handler != null) {
            if (frameRunnable != null) {
                // Removing any pending post first keeps repeated calls from stacking extra loops.
                handler.removeCallbacks(frameRunnable);
            }
            //每隔500毫秒刷新
            handler.postDelayed(frameRunnable, 500);
        }
    }

    public void updateVisibility(boolean recursive){
        switch (state) {
            case 0:
                stopFrames();
                this.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                this.setVisibility(View.VISIBLE);
                // Without a window token the loop is not started here; onAttachedToWindow starts
                // it once the view is attached.
                if (getWindowToken() != null) {
                    scheduleFrame();
                }
                break;
        }
    }

    public void stopFrames() {
        if(handler != null) {
            handler.removeCallbacks(frameRunnable);
            // Also clears any other callbacks and messages posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleFrame();
    }

    @Override
    public void onClick(View v){
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFrames();
    }

    public void setOnRefreshListener(Callback2 listener){
        refreshListener = listener;
    }

    public void setState(int status) {
        this.state = status;
        updateVisibility(false);
    }
}
