/*
 * Robolectric tests of a game download run by the cloud SDK's own download service, checked
 * against the file the stub server serves. One test drives the detail screen's download button
 * through progress, pause, resume and install, then deletes the task from the SDK's download list.
 * The other seeds a partial temp file, has the fetch refused, then restarts the task to show that
 * only the missing bytes are fetched.
 */
package com.galtator.store;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.PlayerResources;
import com.sdk.lib.ad.model.AdItem;
import com.sdk.lib.download.DownloadService2;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.download.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: cloud game downloads through the SDK's own engine, and the SDK's local download list. */
@RunWith(RobolectricTestRunner.class)
public class CloudDownloadTest {
    /**
     * The package of the game whose apk the stub server serves as PKG + ".apk".
     */
    private static final String PKG = "com.stubgames.rallystorm";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        StoreHost.newProcess();
        server = StoreHost.startServer();
        StoreHost.device();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so a throttle or refusal set here does not reach the
        // next test.
        server.setFileRate(0);
        server.refuseFile(PKG + ".apk", false);
    }

    @Test
    public void detailDownloadShowsProgressPausesResumesInstallsAndTheLocalListDeletesIt() throws Exception {
        // A non-zero rate throttles the served file, keeping the download running long enough to
        // show a percentage and to be paused.
        server.setFileRate(300);
        final Activity list = CloudGamesTest.openCloudList();
        RecyclerView recycler = (RecyclerView) StoreHost.shownViews(list.getWindow().getDecorView(), RecyclerView.class).get(0);
        // The game sits at the end of the list, and scrolling there makes its card bind.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(list).contains("Rally Storm")));
        StoreHost.clickText(list, "Rally Storm");
        Activity detail = StoreHost.startNext(500);
        final TextView button = (TextView) detail.findViewById(PlayerResources.ResId.download);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // While running, the button shows progress as text ending in %.
        assertTrue(StoreHost.runUntil(10000, () -> button.getText().toString().endsWith("%")));
        // A second tap pauses, a third resumes from the partial file
        button.performClick();
        assertTrue(StoreHost.runUntil(5000, () -> "Resume".equals(button.getText().toString())));
        button.performClick();
        // The resumed download completes and fires the package installer intent, after which the
        // button reads Install.
        installIntent();
        assertTrue(StoreHost.runUntil(3000, () -> "Install".equals(button.getText().toString())));
        File apk = new File(StorageManager.getTaskFilePath(app, DownloadTask.queryByPackage(app, PKG).get(0)));
        // The file must equal the stub file byte for byte, which shows that pausing and resuming
        // neither lost nor repeated data.
        assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));

        // The toolbar's manager icon opens the SDK's own download list, whose delete confirm drops task and file
        StoreHost.shownViews(detail.getWindow().getDecorView(), View.class).stream()
                .filter(v -> v.getId() == PlayerResources.ResId.iv_opt).findFirst().get().performClick();
        final Activity downloads = StoreHost.startNext(500);
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(downloads).contains("Rally Storm")));
        // The row's checkbox area brings up the delete confirmation.
        downloads.findViewById(PlayerResources.ResId.layout_checkbox).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && text(confirm, "Delete this download?").isShown());
        text(confirm, "OK").performClick();
        assertTrue(StoreHost.runUntil(5000, () -> !StoreHost.texts(downloads).contains("Rally Storm")));
        // Confirming removes the list row, the apk on disk and every stored task.
        assertFalse(apk.exists());
        assertTrue(DownloadTask.queryAll(app).isEmpty());
    }

    @Test
    public void aRefusedFetchFailsThenARestartFetchesOnlyTheRestOfThePartialFile() throws Exception {
        // The SDK started as its main screen starts it
        CloudSdk sdk = CloudSdk.getInstance();
        sdk.init(app, sdk, sdk, false);
        DownloadTask task = new DownloadTask();
        task.packageName = PKG;
        task.versionCode = 6;
        task.downloadUrl = "http://store.example/files/" + PKG + ".apk";
        task.adPlaceType = AdItem.PlaceType.SPLASHAD;
        // An earlier fetch stopped after 200 bytes; marked bytes show that they are kept, not fetched again
        byte[] head = new byte[200];
        Arrays.fill(head, (byte) 'x');
        // The temp path is derived from the download URL, so the seeded bytes sit where the
        // service looks for a partial file.
        File temp = new File(StorageManager.getTempFilePath(app, task.downloadUrl));
        Files.write(temp.toPath(), head);

        server.refuseFile(PKG + ".apk", true);
        DownloadService2.enqueueTask(app, 0, task);
        // With the file refused, the task's state becomes 2, the seeded 200 bytes stay as they
        // were, no final file is made and no installer starts.
        assertTrue(StoreHost.runUntil(5000, () -> state() == 2));
        assertEquals(200, temp.length());
        assertFalse(new File(StorageManager.getTaskFilePath(app, task)).exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        server.refuseFile(PKG + ".apk", false);
        DownloadService2.restartTask(app, 0, task);
        installIntent();
        byte[] expected = served();
        // The expected file is the served one with its first 200 bytes replaced by 'x'. Had the
        // whole file been fetched again, those bytes would match the server instead.
        System.arraycopy(head, 0, expected, 0, head.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(StorageManager.getTaskFilePath(app, task)).toPath()));
        // On completion no temp file remains, and the state reads 6.
        assertFalse(temp.exists());
        assertEquals(6, state());
    }

    /** The install intent that the finished download starts. */
    private void installIntent() throws Exception {
        // Polls with peek, which leaves the intent recorded, then consumes it with get so it does
        // not linger for later checks.
        assertTrue(StoreHost.runUntil(10000, () -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    private int state() {
        java.util.List<DownloadTask> tasks = DownloadTask.queryByPackage(app, PKG);
        // -1 when no task for the package is stored.
        return tasks.isEmpty() ? -1 : tasks.get(0).state;
    }

    private static TextView text(Dialog dialog, String text) {
        TextView view = (TextView) StoreHost.findText(dialog.getWindow().getDecorView(), text);
        // The searched text becomes the failure message when no view shows it.
        assertNotNull(text, view);
        return view;
    }

    private static byte[] served() throws Exception {
        // Read from the stub data folder relative to the working directory: these are the bytes
        // the server hands out.
        return Files.readAllBytes(new File("stubs/data/files/" + PKG + ".apk").toPath());
    }
}
