package com.galtator.store;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dalrarel.sdk.download.DownloadTask;
import com.ddmnq.store.R;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.service.CommonService;
import com.galtator.store.view.AppIconView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's own update (at start and in the background) and the recommended apps offered at start. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    /**
     * Package name used by store() to pick the store's own task out of every download task.
     */
    private static final String STORE = "com.ddmnq.store";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting singletons and databases comes first, so the server, device and application
        // set up below belong only to this test.
        StoreHost.newProcess();
        StoreHost.startServer();
        StoreHost.device();
        // Fetched after the reset so every assertion reads this test's application.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Reset again so no later test class inherits this test's singletons, databases or
        // download engine.
        StoreHost.newProcess();
    }

    @Test
    public void startOffersTheCataloguesStoreVersionAndItsButtonDownloadsIt() throws Exception {
        // Returns only after the catalogue's "Castle Guard" shows and the recommend dialog holds
        // more than one app icon.
        StoreHost.homeWithRecommended();
        Dialog update = null;
        // If several shown dialogs contain "Update now", the last one in the shown order is kept;
        // textsUnder also counts hidden text views.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (StoreHost.textsUnder(dialog.getWindow().getDecorView()).contains("Update now")) update = dialog;
        }
        assertNotNull(update);
        assertTrue(StoreHost.textsUnder(update.getWindow().getDecorView()).contains("Version 1.1"));
        // find returns null when no text view matches, so a missing button fails here with a
        // NullPointerException.
        find(update.getWindow().getDecorView(), "Update now").performClick();
        assertTrue(StoreHost.runUntil(10000, () -> {
            Intent started;
            // Each poll drains the queue of started activities, so intents checked in one round
            // are gone by the next.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if ("application/vnd.android.package-archive".equals(started.getType())) return true;
            }
            return false;
        }));
        // store() returns null if no task carries the store's package, which would fail here with
        // a NullPointerException rather than an assertion.
        assertEquals(3, store().doiType);
        assertEquals(6, store().state);
    }

    @Test
    public void backgroundCheckDownloadsTheStoreUpdateAndNotifies() throws Exception {
        // The service start is queued and is run by runStartedServices inside runUntil's rounds.
        CommonService.startAction(app, "game_net_connectivity");
        assertTrue(StoreHost.runUntil(10000, () -> {
            DownloadTask task = store();
            return task != null && task.state == 6;
        }));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected, and its content text must be the catalogue's
        // version string.
        assertEquals(1, shown.size());
        assertEquals("Version 1.1", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void backgroundUpdateIsNotAnnouncedWithTheUpdatePromptSwitchedOff() throws Exception {
        // Written before the service action so the background check reads the switched-off value.
        AppPrefs.getInstance().put("softUpdatePrompt", false);
        CommonService.startAction(app, "game_net_connectivity");
        assertTrue(StoreHost.runUntil(10000, () -> {
            DownloadTask task = store();
            return task != null && task.state == 6;
        }));
        // Extra 300 ms after the task reaches state 6, so a notification posted late would still
        // be counted.
        StoreHost.run(300);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void recommendedAppsCheckedAtStartAreDownloaded() throws Exception {
        GameCenterActivity home = StoreHost.homeWithRecommended();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("recommend_dialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        // Before any tap the dialog counts one preselected app.
        assertEquals("Install 1 apps", ((TextView) root.findViewById(R.id.recommend_install)).getText().toString());
        List<View> icons = StoreHost.views(root, AppIconView.class);
        // homeWithRecommended guarantees more than one icon, so index 1 exists; tapping it raises
        // the count from 1 to 2.
        icons.get(1).performClick();
        assertEquals("Install 2 apps", ((TextView) root.findViewById(R.id.recommend_install)).getText().toString());
        root.findViewById(R.id.recommend_install).performClick();
        assertTrue(StoreHost.runUntil(15000, () -> {
            List<String> done = new ArrayList<>();
            for (DownloadTask task : DownloadTask.getAllTasks(app)) if (task.state == 6) done.add(task.packageName);
            // Requires exactly two tasks at state 6, so no other package, the store's own
            // included, may reach that state within the wait.
            return done.contains("com.stubgames.castleguard") && done.contains("com.stubgames.tankarena") && done.size() == 2;
        }));
        // Pressing install must also remove the dialog fragment from the manager.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("recommend_dialog") == null);
    }

    private DownloadTask store() {
        // Linear scan that returns the first matching task, or null when none exists.
        for (DownloadTask task : DownloadTask.getAllTasks(app)) if (STORE.equals(task.packageName)) return task;
        return null;
    }

    private static View find(View view, String text) {
        // Depth-first through every text view, hidden ones included, so the first exact match in
        // layout order wins.
        for (View v : StoreHost.views(view, TextView.class)) if (text.equals(((TextView) v).getText().toString())) return v;
        return null;
    }
}
