/*
 * Runs the Mine screen and the screens its cards open under Robolectric, with the shadow package
 * manager holding one installed package, PKG at version code 5 with a launcher activity. Each test
 * starts home through StoreHost.homeWithRecommended, then may download apps from the recommend
 * dialog before reaching Mine through home's settings action. open taps a labelled card by
 * climbing to its first clickable ancestor and builds the screen it starts. Results are read back
 * from DownloadTask, AppInfo and the StubServer's store, and StoreHost.newProcess runs both before
 * and after every test.
 */
package com.galtator.store;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.install.LockManager;
import com.ddmnq.store.R;
import com.galtator.store.activity.FileExplorer;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.bean.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mine and what its cards open (download manager, updates, installed apps, settings,
 * feedback), reached from home's settings button, with Castle Guard 5 installed while the
 * catalogue has 7.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Used for the installed PackageInfo, the download lookups and the uninstall URI check.
     */
    private static final String PKG = "com.stubgames.castleguard";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // newProcess runs before the server and device are set up here and again in tearDown,
        // bracketing each test.
        StoreHost.newProcess();
        server = StoreHost.startServer();
        StoreHost.device();
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Version 5 named 2.0 is older than the catalogue's entry, so Castle Guard is the one
        // pending update the tests expect, shown as 2.0→3.1.
        info.versionCode = 5;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Castle Guard";
        pm.installPackage(info);
        // An activity with a MAIN and LAUNCHER filter lets queries for launchable activities find
        // the package.
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @After
    public void tearDown() {
        StoreHost.newProcess();
    }

    @Test
    public void mineCountsMatchTheDownloadAndUpdateTables() throws Exception {
        GameCenterActivity home = StoreHost.homeWithRecommended();
        // One finished download and the one pending update make both Mine counts 1.
        downloadRecommended(home, 1);
        Activity mine = mine(home);
        int downloads = DownloadTask.getAllTasks(app).size();
        assertEquals(1, downloads);
        assertEquals(1, AppInfo.getAllUpdateAppListFromDb(true).size());
        List<String> texts = StoreHost.texts(mine);
        // Each count is taken as the text right after its card label in the depth-first texts
        // order.
        assertEquals(String.valueOf(downloads), texts.get(texts.indexOf("Download manager") + 1));
        assertEquals("1", texts.get(texts.indexOf("Updates") + 1));
        assertTrue(StoreHost.texts(open(mine, "Updates")).contains("App updates"));
    }

    @Test
    public void managerDeletesTwoDownloadedApps() throws Exception {
        GameCenterActivity home = StoreHost.homeWithRecommended();
        downloadRecommended(home, 2);
        List<File> files = new ArrayList<>();
        // Each finished task's APK path comes from StorageUtils, so the files can be checked
        // before and after the delete.
        for (DownloadTask task : DownloadTask.getAllTasks(app)) {
            files.add(new File(com.dalrarel.sdk.install.StorageUtils.getDownloadFilePath(app, task)));
        }
        assertEquals(2, files.size());
        assertTrue(files.get(0).exists() && files.get(1).exists());

        Activity manager = open(mine(home), "Download manager");
        assertTrue(StoreHost.texts(manager).contains("2 apps"));
        // Batch mode shows a checkbox per row; only the shown cb_download boxes are ticked before
        // delete.
        manager.findViewById(R.id.tv_download_batch_process).performClick();
        StoreHost.run(300);
        for (View box : StoreHost.views(manager.getWindow().getDecorView(), CheckBox.class)) {
            if (box.getId() == R.id.cb_download && box.isShown()) box.performClick();
        }
        // The delete button is found from the window's decor view, and 500 ms lets the deletion
        // run before files and tasks are checked.
        manager.getWindow().getDecorView().findViewById(R.id.btn_delete).performClick();
        StoreHost.run(500);
        assertFalse(files.get(0).exists() || files.get(1).exists());
        assertEquals(0, DownloadTask.getAllTasks(app).size());
        assertTrue(StoreHost.texts(manager).contains("No finished downloads"));
    }

    @Test
    public void downloadingTabShowsProgressAndCancelsTheDownload() throws Exception {
        // A file rate of 60 keeps the download running when the progress bar is read; finally
        // resets the rate to 0 even if an assertion fails.
        server.setFileRate(60);
        try {
            GameCenterActivity home = StoreHost.homeWithRecommended();
            DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("recommend_dialog");
            dialog.getDialog().getWindow().getDecorView().findViewById(R.id.recommend_install).performClick();
            // The same lookup by package with type argument 0 is used again after cancelling to
            // show the task is gone.
            assertTrue(StoreHost.runUntil(5000, () -> DownloadTask.findByPackageAndType(app, 0, PKG) != null));
            Activity manager = open(mine(home), "Download manager");
            View cancel = manager.findViewById(R.id.v_cancel);
            assertTrue(cancel.isShown());
            ProgressBar bar = manager.findViewById(R.id.pb_download_speed);
            // Progress strictly between 0 and 100 means the transfer has started but not finished.
            assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
            // The task is kept before cancelling because its downloadUrl is needed afterwards to
            // locate the temp file.
            DownloadTask task = DownloadTask.findByPackageAndType(app, 0, PKG);
            cancel.performClick();
            StoreHost.run(300);
            // The cancel is confirmed through the snackbar's action; after it the task and its
            // temp file must both be gone.
            manager.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
            StoreHost.run(500);
            assertEquals(null, DownloadTask.findByPackageAndType(app, 0, PKG));
            assertFalse(new File(com.dalrarel.sdk.install.StorageUtils.getTempFilePath(app, task.downloadUrl)).exists());
            assertTrue(StoreHost.texts(manager).contains("Nothing is downloading"));
        } finally {
            server.setFileRate(0);
        }
    }

    @Test
    public void updatesListNamesTheOlderInstalledAppAndUpdatesIt() throws Exception {
        Activity updates = open(mine(StoreHost.homeWithRecommended()), "Updates");
        List<String> texts = StoreHost.texts(updates);
        assertTrue(texts.contains("Castle Guard"));
        assertTrue(texts.contains("Current version:2.0→3.1"));
        StoreHost.findText(updates.getWindow().getDecorView(), "Update").performClick();
        assertTrue(StoreHost.runUntil(10000, () -> {
            DownloadTask task = DownloadTask.findByPackageAndType(app, 0, PKG);
            // Waits for the same task state, 6, that downloadRecommended waits for on every task.
            return task != null && task.state == 6;
        }));
    }

    @Test
    public void installedAppsOfferUninstall() throws Exception {
        Activity installed = open(mine(StoreHost.homeWithRecommended()), "App manager");
        assertTrue(StoreHost.texts(installed).contains("Castle Guard"));
        StoreHost.findText(installed.getWindow().getDecorView(), "Uninstall").performClick();
        // Uninstall is handed to the system as ACTION_DELETE with a package: URI naming PKG.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + PKG, uninstall.getDataString());
    }

    @Test
    public void settingsKeepToggleClearApkCacheAndOpenTheExplorer() throws Exception {
        GameCenterActivity home = StoreHost.homeWithRecommended();
        Activity mine = mine(home);
        Activity settings = open(mine, "Settings");
        // Flow save starts checked; a tap on its row clears it, and a Settings screen reopened
        // from Mine still shows it cleared, so the change outlives the finished activity.
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_flow_save)).isChecked());
        settings.findViewById(R.id.rl_flow_save).performClick();
        settings.finish();
        settings = open(mine, "Settings");
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_flow_save)).isChecked());

        File cached = new File(LockManager.getInstance(app).getApkPath(), "left.apk");
        // Copying an APK into LockManager's APK directory gives clear-cache a file to remove; the
        // test waits up to 3 s for it to disappear.
        Files.copy(new File("stubs/data/files/com.stubgames.tankarena.apk").toPath(), cached.toPath());
        settings.findViewById(R.id.rl_clear_cache).performClick();
        StoreHost.run(300);
        settings.getWindow().getDecorView().findViewById(R.id.btn_delete).performClick();
        assertTrue(StoreHost.runUntil(3000, () -> !cached.exists()));

        settings.findViewById(R.id.rl_pkg_position).performClick();
        assertEquals(FileExplorer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsCheckShowsTheCataloguesStoreVersion() throws Exception {
        Activity settings = open(mine(StoreHost.homeWithRecommended()), "Settings");
        // The dialog count is taken before the tap, so the wait sees a newly shown dialog and not
        // an earlier one.
        int shown = ShadowDialog.getShownDialogs().size();
        settings.findViewById(R.id.rl_check_update).performClick();
        assertTrue(StoreHost.runUntil(5000, () -> ShadowDialog.getShownDialogs().size() > shown));
        assertTrue(StoreHost.textsUnder(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Version 1.1"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyFieldRefused() throws Exception {
        Activity feedback = open(mine(StoreHost.homeWithRecommended()), "Feedback");
        View send = feedback.findViewById(R.id.btn_feedback_submit);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("  ");
        // Content of only spaces counts as empty: after the tap send is disabled and the server
        // has received no feedback.
        send.performClick();
        StoreHost.run(500);
        assertFalse(send.isEnabled());
        assertEquals(0, server.getStore().getFeedback().size());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("More puzzle games");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("me@example.com");
        send.performClick();
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(feedback).contains("Feedback sent, thank you")));
        JSONObject sent = server.getStore().getFeedback().get(0);
        assertEquals("More puzzle games", sent.getString("content"));
        assertEquals("me@example.com", sent.getString("contact"));
        // Clearing the server's feedback list keeps this entry from being read as get(0) by a
        // later test.
        server.getStore().getFeedback().clear();
    }

    /** Installs the first recommended apps from the dialog shown at start and waits for their APKs. */
    private void downloadRecommended(GameCenterActivity home, int count) throws Exception {
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("recommend_dialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        List<View> icons = StoreHost.views(root, com.galtator.store.view.AppIconView.class);
        // The loop taps the icons after the first one: count 1 taps none, count 2 taps only icon
        // 1, and the wait then expects that many tasks.
        for (int i = 1; i < count; i++) icons.get(i).performClick();
        root.findViewById(R.id.recommend_install).performClick();
        assertTrue(StoreHost.runUntil(15000, () -> {
            List<DownloadTask> tasks = DownloadTask.getAllTasks(app);
            // Any task not yet in state 6 keeps the wait going, and the total must equal count, so
            // an extra or missing task fails.
            for (DownloadTask task : tasks) if (task.state != 6) return false;
            return tasks.size() == count;
        }));
    }

    private Activity mine(GameCenterActivity home) {
        home.findViewById(R.id.action_settings).performClick();
        // The settings action on home opens Mine, built from the started intent with 1000 ms to
        // settle.
        return StoreHost.startNext(1000);
    }

    /** Taps the card or row with this text and returns the screen it opens. */
    private Activity open(Activity from, String text) {
        View view = StoreHost.findText(from.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        return StoreHost.startNext(1000);
    }
}
