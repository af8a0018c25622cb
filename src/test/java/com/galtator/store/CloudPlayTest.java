/*
 * Drives cloud play against the server's cloud service, from a game's play button to the end of
 * the session. start finds the game's DownloadView on the cloud list, clicks it, and builds the
 * play screen from the intent it started; play also waits for the touch view to show. The tests
 * work that screen's touch button, menu popup, dialogs and back key while time is advanced by
 * StoreHost.run/runUntil and, for long sessions, by idling the main looper. The server's recorded
 * cloud requests (read by last and count) and its granted-device map show what the app asked for
 * and whether the device was given back.
 */
package com.galtator.store;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ddmnq.store.R;
import com.dalrarel.playsdk.PlaySDKActivity;
import com.galtator.store.activity.GameCenterActivity;
import com.play.core.PlaySDKManager;
import com.play.core.view.PlayerView;
import com.sdk.cloud.PlayerResources.ResId;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.play.ui.PlayActivity;
import com.sdk.lib.play.widgets.TouchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: cloud play from a game card's play button on the streaming stand-in, to the end of the session. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StoreHost.startServer();
        StoreHost.device();
        // The application's shadow records started activities and popups, which the tests read
        // instead of real navigation.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void playButtonPlaysCountsDownAndMenuExitFreesTheDevice() throws Exception {
        final GameCenterActivity home = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Waits up to 15 s for the floating button to exist and be shown before clicking it.
        assertTrue(StoreHost.runUntil(15000, () -> home.findViewById(R.id.floating_btn) != null && home.findViewById(R.id.floating_btn).isShown()));
        home.findViewById(R.id.floating_btn).performClick();
        // Under Robolectric the click only records the intent, so the list activity is built from
        // it here.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(PlaySDKActivity.class, next).setup().get();
        PlayActivity play = play(list, "cg-castle-guard");
        // The granted map keyed by PlaySDKManager.padCode shows that a device is held for this
        // session.
        assertTrue(server.getCloud().getGranted().containsKey(PlaySDKManager.padCode));
        TouchView touch = (TouchView) play.findViewById(ResId.touch);
        // The touch view's last child is tapped; the latest popup afterwards is the menu.
        tap(touch.getChildAt(touch.getChildCount() - 1));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        TextView time = (TextView) menu.getContentView().findViewById(ResId.time);
        // The time text is read after 1.5 s and again 2 s later. A change between the two readings
        // shows the countdown is ticking.
        StoreHost.run(1500);
        String before = time.getText().toString();
        StoreHost.run(2000);
        assertNotEquals(before, time.getText().toString());
        assertEquals("Castle Guard", ((TextView) menu.getContentView().findViewById(ResId.name)).getText().toString());
        // Low quality takes the third stream the server offered (stubs/data/cloud.json)
        menu.getContentView().findViewById(ResId.btn_low).performClick();
        // Picking a quality closes the menu and stores that stream's bitrate and resolution level
        // in PlaySDKManager's static fields.
        assertFalse(menu.isShowing());
        assertEquals(1200, PlaySDKManager.bitrate);
        assertEquals(PlaySDKManager.ResolutionLevel.LEVEL_368_652, PlaySDKManager.resolutionLevel);
        // While time remains, the back key opens the menu instead of leaving
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back shows a fresh popup, so the latest one is fetched again.
        menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Exit finishes the activity at once, but the device is released later, so the granted map
        // is polled until it is empty.
        menu.getContentView().findViewById(ResId.layout_exit).performClick();
        assertTrue(play.isFinishing());
        assertTrue(StoreHost.runUntil(5000, () -> server.getCloud().getGranted().isEmpty()));
    }

    @Test
    public void paidGameAsksUserTypeBeatsAndEndsWithTheDownloadDialog() throws Exception {
        // Built without an intent, unlike the list in the first test.
        Activity list = Robolectric.buildActivity(PlaySDKActivity.class).setup().get();
        PlayActivity play = start(list, "cg-tank-arena");
        StoreHost.run(1500);
        // After 1.5 s the latest dialog is the question shown before play, and its positive button
        // is clicked. The later playdevice request must then carry usertype 1.
        ShadowDialog.getLatestDialog().findViewById(ResId.layout_positive).performClick();
        final TouchView touch = (TouchView) play.findViewById(ResId.touch);
        assertTrue(StoreHost.runUntil(8000, () -> touch.getVisibility() == View.VISIBLE));
        // The game's 300 s, with the player touching the screen now and then
        View player = find(play.getWindow().getDecorView(), PlayerView.class);
        // Eleven rounds of 30 s make 330 s, which passes the game's 300 s. idleFor moves the
        // looper clock and runs due tasks, and run(100) lets follow-up work run.
        for (int i = 0; i < 11; i++) {
            tap(player);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            StoreHost.run(100);
        }
        assertEquals("1", last("playdevice").getString("usertype"));
        assertEquals("1", last("playstate").getString("status"));
        // The end dialog shows while the activity is still alive. Its download button finishes the
        // activity and adds the download task.
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        assertFalse(play.isFinishing());
        end.findViewById(ResId.layout_download).performClick();
        assertTrue(play.isFinishing());
        assertTrue(StoreHost.runUntil(5000, () -> server.getCloud().getGranted().isEmpty()));
        // The first stored download task must be the game's package.
        assertEquals("com.stubgames.tankarena", DownloadTask.queryAll(app).get(0).packageName);
    }

    @Test
    public void queuedPlayerWaitsThenPlays() throws Exception {
        Activity list = Robolectric.buildActivity(PlaySDKActivity.class).setup().get();
        // setDevices with no arguments empties the device pool, so the app has to wait for a
        // device.
        server.getCloud().setDevices();
        try {
            final PlayActivity play = start(list, "cg-dragon-cards");
            // 4.5 s lets the first request and its refusal run until the wait dialog is up.
            StoreHost.run(4500);
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            // The wait dialog asks again every "interval" seconds
            int asked = count("playdevice");
            // A higher playdevice count after 3.5 s shows the dialog asked again.
            StoreHost.run(3500);
            assertTrue(count("playdevice") > asked);
            // With devices back, a later request gets one, the touch view shows and the wait
            // dialog closes.
            server.getCloud().setDevices("pad-01", "pad-02");
            final TouchView touch = (TouchView) play.findViewById(ResId.touch);
            assertTrue(StoreHost.runUntil(8000, () -> touch.getVisibility() == View.VISIBLE));
            assertFalse(wait.isShowing());
            assertNotNull(PlaySDKManager.getInstance().getPlayer());
            play.finish();
            // Waits for the device to be released so later tests start with an empty granted map.
            // The result is not asserted.
            StoreHost.runUntil(5000, () -> server.getCloud().getGranted().isEmpty());
        } finally {
            // Restores the pool even if an assertion fails.
            server.getCloud().setDevices("pad-01", "pad-02");
        }
    }

    /** Taps the game's play button on the cloud list and brings up the play screen it starts. */
    private PlayActivity start(Activity list, String game) throws Exception {
        // Waits for "Castle Guard" whatever game is asked for, as a sign that the list has loaded.
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(list).contains("Castle Guard")));
        RecyclerView recycler = find(list.getWindow().getDecorView(), RecyclerView.class);
        DownloadView button = null;
        // RecyclerView binds only rows near the screen, so each position is scrolled to and given
        // 200 ms before the search. The loop stops at the first match; if no row matches, button
        // stays null and performClick throws.
        for (int i = 0; button == null && i < recycler.getAdapter().getItemCount(); i++) {
            recycler.scrollToPosition(i);
            StoreHost.run(200);
            button = button(recycler, game);
        }
        button.performClick();
        StoreHost.run(300);
        // The play screen is built from the intent the click recorded.
        return Robolectric.buildActivity(PlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Starts the game and waits until it plays: the loading view gone, the touch button shown. */
    private PlayActivity play(Activity list, String game) throws Exception {
        PlayActivity play = start(list, game);
        final TouchView touch = (TouchView) play.findViewById(ResId.touch);
        assertTrue(StoreHost.runUntil(8000, () -> touch.getVisibility() == View.VISIBLE));
        return play;
    }

    /**
     * Scans the requests from the end, so the newest request with this action wins. Returns null
     * if none has it. A copy is scanned so that concurrent additions don't affect it.
     */
    private JSONObject last(String action) {
        List<JSONObject> requests = new ArrayList<>(server.getCloud().getRequests());
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (action.equals(requests.get(i).getString("action"))) return requests.get(i);
        }
        return null;
    }

    /**
     * Counts requests with this action in a snapshot copy of the list.
     */
    private int count(String action) {
        int n = 0;
        for (JSONObject request : new ArrayList<>(server.getCloud().getRequests())) {
            if (action.equals(request.getString("action"))) n++;
        }
        return n;
    }

    /**
     * Sends DOWN then UP at (10,10), 50 ms apart, with the same down time, so views that react on
     * release see a full tap.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Depth-first search for a DownloadView whose tag is a CloudItem named game; returns null when
     * none is in the tree.
     */
    private static DownloadView button(View root, String game) {
        if (root instanceof DownloadView && root.getTag() instanceof CloudItem && game.equals(((CloudItem) root.getTag()).getName())) return (DownloadView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DownloadView found = button(((ViewGroup) root).getChildAt(i), game);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search returning root itself if it is a cls, else the first match in child
     * order, else null.
     */
    private static <T> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
