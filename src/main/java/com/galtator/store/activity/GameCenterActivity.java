/*
 * Starts on a welcome fragment and swaps in the home GameFragment through startHome, which also
 * requests the switches, a self-update and the recommendations. Each launch increments the stored
 * start count, and only the first launch logs a new-user event. isWelcomeShowing and onResume work
 * together: a query made while the screen is in the background marks home as pending, and the next
 * resume starts home unless it has already been shown. Launch intents and key presses go to the
 * home fragment once it exists.
 */
package com.galtator.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.ddmnq.store.R;
import com.stats.agent.Analytics;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.dialog.RecommendDialog;
import com.galtator.store.dialog.UpdateDialog;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.GameFragment;
import com.galtator.store.fragment.WelcomeFragment;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.EventNames;
import com.galtator.store.service.CommonService;

import java.util.ArrayList;

/**
 * The launcher screen. It shows the splash page and then the home page, and asks the store for
 * the switches, a store update and the recommended apps once home is shown.
 */
public class GameCenterActivity extends BaseActivity {
    /**
     * Set by startHome; it stops onResume from starting home a second time.
     */
    public boolean welcomeDismissed;
    /**
     * True between onResume and onPause.
     */
    private boolean foreground;
    private boolean homePending;
    private BaseFragment fragment;
    private GameFragment gameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fragment);
        AppPrefs.incrementAppStartTimes();
        CommonService.startAction(this, "game_app_start");
        Analytics.onEvent(this, EventNames.launcherStart);
        // The count was incremented just before, so 1 here means this is the first start.
        if (AppPrefs.getAppStartTimes() == 1) {
            Analytics.onEvent(this, EventNames.newUserLauncher);
        }
        fragment = WelcomeFragment.newInstance(WelcomeFragment.buildArguments(101));
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * The splash stays while this screen is not in the foreground, for example after a tap on the
     * first-screen item; home then follows on the next resume.
     */
    public boolean isWelcomeShowing() {
        if (!foreground) {
            homePending = true;
        }
        return !foreground;
    }

    public void startHome() {
        welcomeDismissed = true;
        gameFragment = GameFragment.newInstance(GameFragment.createArgs(0, 101));
        fragment = gameFragment;
        // commitNow attaches the home fragment synchronously, before its data callback is used and
        // onAvailable is called.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, gameFragment).commitNow();
        infoListener = new DataCallback() {
            @Override
            public void onInfoAdded(BaseInfo info) {
                // A self-update result shows the update dialog and is also passed to the home
                // fragment.
                UpdateDialog.show(GameCenterActivity.this, info);
                if (gameFragment != null) gameFragment.onInfoLoaded(info);
            }

            @Override
            public void onInfoListLoaded(ArrayList<BaseInfo> list) {
                // The dialog is skipped while the activity is finishing.
                if (!isFinishing()) RecommendDialog.show(getSupportFragmentManager(), list);
            }
        };
        StoreApi.getInstance().getSwitches(this, gameFragment.getDataCallback());
        StoreApi.getInstance().checkSelfUpdateAsync(this, infoListener);
        StoreApi.getInstance().getRecommendApps(this, infoListener);
        gameFragment.onAvailable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // For example, a welcome query made while paused sets homePending, the next resume shows
        // home once, and welcomeDismissed then blocks any repeat.
        if (homePending && !welcomeDismissed) {
            startHome();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new launch intent.
        setIntent(intent);
        if (gameFragment != null) {
            gameFragment.handleLaunchIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before home exists, every key goes to the default handling.
        if (gameFragment != null && gameFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return null;
    }
}
