/*
 * Tests downloading from three entry points. The first is the Download button on a home row,
 * through progress, pause, network loss, refusal, install and Open. The second is
 * DownloadControllerService, driven through its binder the way the play SDK calls it. The third is
 * the download engine, enqueued directly to check resuming and checksums. The server serves the
 * apk from stubs/data/files at a set rate or refuses it, and records statistics requests.
 * installIntent drains started activities until the package installer intent appears, which marks
 * a finished download. tearDown resets the locale, the file rate and the refusal that tests
 * change.
 */
package com.galtator.store;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalrarel.gamebridge.DownloadStateCallback;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.dalrarel.sdk.install.StorageUtils;
import com.ddmnq.store.R;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.activity.ManagerActivity;
import com.galtator.store.api.ConnectionReceiver;
import com.galtator.store.api.NetworkListener;
import com.galtator.store.service.DownloadControllerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download buttons on home, the install and the background events after it, the
 * play SDK's bound download service, and the engine's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {
    /**
     * Row title the home screen shows for the test package; rows are found by text ending with it.
     */
    private static final String APP = "Dragon Cards";
    private static final String PKG = "com.stubgames.dragoncards";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StoreHost.startServer();
        StoreHost.device();
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, after the server and device setup.
        StoreHost.newProcess();
    }

    @After
    public void tearDown() {
        // One test makes GERMANY the JVM default, so the default is set back here for later tests.
        Locale.setDefault(Locale.US);
        server.setFileRate(0);
        server.refuseFile(PKG + ".apk", false);
    }

    @Test
    public void downloadShowsProgressThenInstallsAndTheRowOpens() throws Exception {
        // A slow rate keeps the download in progress long enough to read a percentage.
        server.setFileRate(200);
        // A locale that writes decimals with a comma still shows the progress made.
        Locale.setDefault(Locale.GERMANY);
        GameCenterActivity activity = home();
        assertEquals("Download", button(activity).getText().toString());
        button(activity).performClick();
        // The regex needs a leading digit 1-9 and a trailing %. It accepts "37%" or "12,5%" but
        // not "0%", so some progress must have been made.
        assertTrue(StoreHost.runUntil(10000, () -> button(activity).getText().toString().matches("[1-9].*%")));
        // The installer intent appears only once the file is complete, and it must carry the apk
        // MIME type.
        Intent install = installIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(StoreHost.runUntil(3000, () -> "Install".equals(button(activity).getText().toString())));

        // StoreHost.install returns the package name it installed from the intent.
        assertEquals(PKG, StoreHost.install(install));
        assertTrue(StoreHost.runUntil(10000, () -> "Open".equals(button(activity).getText().toString())));
        // The added task and the install both reached addAppStatistics
        assertTrue(StoreHost.runUntil(5000, () -> reported(1) && reported(2)));
        // After the install, no type-0 task remains stored for the package.
        assertEquals(null, DownloadTask.findByPackageAndType(app, 0, PKG));
    }

    @Test
    public void pauseAndResumeCompleteWithTheWholeFile() throws Exception {
        server.setFileRate(100);
        GameCenterActivity activity = home();
        button(activity).performClick();
        assertTrue(StoreHost.runUntil(10000, () -> button(activity).getText().toString().endsWith("%")));
        // 900 ms more so that part of the file is on disk before the pause.
        StoreHost.run(900);
        button(activity).performClick();
        assertTrue(StoreHost.runUntil(5000, () -> "Resume".equals(button(activity).getText().toString())));
        DownloadTask paused = DownloadTask.findByPackageAndType(app, 0, PKG);
        // A paused task has state 5 while the button reads Resume.
        assertEquals(5, paused.state);
        // The temp path is derived from the download URL. A length strictly between 0 and the full
        // size shows that a partial file was kept.
        long partial = new File(StorageUtils.getTempFilePath(app, paused.downloadUrl)).length();
        assertTrue(partial > 0 && partial < apkBytes().length);

        StoreHost.run(900);
        // The second click resumes, and installIntent waits for the download to finish.
        button(activity).performClick();
        installIntent();
        DownloadTask done = DownloadTask.findByPackageAndType(app, 0, PKG);
        assertEquals(6, done.state);
        // State 6 and byte-equal content show that the resumed part was joined to the kept part
        // without gaps or repeats.
        assertArrayEquals(apkBytes(), Files.readAllBytes(new File(StorageUtils.getDownloadFilePath(app, done)).toPath()));
    }

    @Test
    public void refusedDownloadShowsRetry() throws Exception {
        server.refuseFile(PKG + ".apk", true);
        GameCenterActivity activity = home();
        button(activity).performClick();
        assertTrue(StoreHost.runUntil(10000, () -> "Retry".equals(button(activity).getText().toString())));
        // A refused file leaves the task in state 2 and the button on Retry.
        assertEquals(2, DownloadTask.findByPackageAndType(app, 0, PKG).state);
    }

    @Test
    public void networkLossPausesTheDownloadAndItsReturnResumesIt() throws Exception {
        server.setFileRate(100);
        GameCenterActivity activity = home();
        // The one-element array lets the lambda record the latest state the listener heard.
        final int[] heard = {0};
        NetworkListener listener = state -> heard[0] = state;
        ConnectionReceiver.addListener(listener);
        button(activity).performClick();
        assertTrue(StoreHost.runUntil(10000, () -> button(activity).getText().toString().endsWith("%")));

        // A null active network plus the connectivity broadcast makes the app see no network. The
        // listener hears -1 and the download pauses.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StoreHost.runUntil(5000, () -> "Resume".equals(button(activity).getText().toString())));
        assertEquals(-1, heard[0]);

        // After device() the broadcast brings the listener 1, and the download finishes without
        // any click.
        StoreHost.device();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        installIntent();
        assertEquals(1, heard[0]);
        assertEquals(6, DownloadTask.findByPackageAndType(app, 0, PKG).state);
        // The listener is added through a static method, so it is removed again here.
        ConnectionReceiver.removeListener(listener);
    }

    @Test
    public void boundPlaySdkClientStartsADownloadFollowsItAndOpensTheManager() throws Exception {
        // The play SDK binds the service and calls it through binder transactions
        Intent bind = new Intent().setClassName(app, DownloadControllerService.class.getName());
        // onBind is called directly on the created service, and the returned binder is driven with
        // transact as a remote client would.
        IBinder service = Robolectric.buildService(DownloadControllerService.class, bind).create().get().onBind(bind);
        final List<Integer> states = new CopyOnWriteArrayList<>();
        // Records every state the service reports. The list is copy-on-write so the test can read
        // it while callbacks still add to it.
        DownloadStateCallback.Stub callback = new DownloadStateCallback.Stub() {
            @Override
            public void refreshDownloadState(int state, String info) {
                states.add(state);
            }
        };
        // Code 3 registers the callback for the package. No task exists yet, so it hears -1 at
        // once.
        transact(service, 3, data -> {
            data.writeString(PKG);
            data.writeStrongBinder(callback);
        });
        assertEquals(Arrays.asList(-1), states);

        final long size = apkBytes().length;
        // Code 1's arguments are written in the order and types the service reads them; any change
        // breaks the unmarshalling. size is the real apk length, so the size matches the served
        // file.
        transact(service, 1, data -> {
            data.writeInt(1);
            data.writeLong(13);
            data.writeString(APP);
            data.writeInt(4);
            data.writeString("1.8");
            data.writeLong(size);
            data.writeString("http://store.example/files/" + PKG + ".apk");
            data.writeString("http://store.example/files/icon_red.png");
            data.writeString(PKG);
            data.writeString(null);
            data.writeLong(-6001);
            data.writeLong(-6001);
            data.writeInt(0);
        });
        // The callback must see 3 along the way and 6 as its last state once the installer is
        // started.
        installIntent();
        assertTrue(states.contains(3));
        assertEquals(6, (int) states.get(states.size() - 1));

        // Code 2 with 1 opens ManagerActivity with type 400, as asserted below.
        transact(service, 2, data -> data.writeInt(1));
        Intent manager = shadowOf(app).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals(400, manager.getIntExtra("type", 0));
    }

    /**
     * Sends one synchronous call (flags 0). The interface token must match the descriptor that the
     * binder stub checks.
     */
    private static void transact(IBinder binder, int code, java.util.function.Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.dalrarel.gamebridge.IPlaySDKDownloadController");
        args.accept(data);
        // Rewinds both parcels so the service reads the arguments from the start and readException
        // reads the reply from the start.
        data.setDataPosition(0);
        // transact returns false when the binder does not handle the code.
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        // Rethrows any exception the service wrote into the reply, so a failure fails the test
        // here.
        reply.readException();
    }

    @Test
    public void engineResumesFromThePartialFile() throws Exception {
        DownloadTask task = task();
        byte[] apk = apkBytes();
        // A partial file whose bytes differ from the server's shows that they are kept
        File temp = new File(StorageUtils.getTempFilePath(app, task.downloadUrl));
        // 100 bytes of 7, which will not match the server's file.
        byte[] kept = new byte[100];
        Arrays.fill(kept, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(kept);
        }
        // Enqueued directly on the engine, with no screen involved.
        DownloadTaskManager.getInstance(app).enqueue(task);
        assertTrue(StoreHost.runUntil(10000, () -> stateOf(task) == 6));
        byte[] got = Files.readAllBytes(new File(StorageUtils.getDownloadFilePath(app, task)).toPath());
        assertEquals(apk.length, got.length);
        // The first 100 bytes are still the 7s, and the rest equals the server's bytes from offset
        // 100. The engine continued at the partial length instead of starting over.
        assertArrayEquals(kept, Arrays.copyOf(got, 100));
        assertArrayEquals(Arrays.copyOfRange(apk, 100, apk.length), Arrays.copyOfRange(got, 100, got.length));
        // The temp file is gone once the finished file is in place.
        assertFalse(temp.exists());
    }

    @Test
    public void checksumMismatchFailsAndDropsTheFile() throws Exception {
        DownloadTask task = task();
        // A crc32 that won't match the served file; the task must end in state 2 with neither the
        // temp file nor the download file left.
        task.crc32 = "1234abcd";
        DownloadTaskManager.getInstance(app).enqueue(task);
        assertTrue(StoreHost.runUntil(10000, () -> stateOf(task) == 2));
        assertFalse(new File(StorageUtils.getTempFilePath(app, task.downloadUrl)).exists());
        assertFalse(new File(StorageUtils.getDownloadFilePath(app, task)).exists());
    }

    private GameCenterActivity home() throws Exception {
        GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Waits up to 15 s for the row title to show before any button is read.
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(activity).contains(APP)));
        return activity;
    }

    /** The download button of the app's row on the screen. */
    private static TextView button(GameCenterActivity activity) {
        // Asserts the button exists so a missing row fails here and not with a null later.
        TextView found = find(activity.getWindow().getDecorView());
        assertNotNull(found);
        return found;
    }

    private static TextView find(View view) {
        // Hidden subtrees are skipped, so only a shown button is returned.
        if (!view.isShown()) {
            return null;
        }
        // A row is a direct child of a RecyclerView with a text ending in APP. Its R.id.download
        // view is used only if it is a shown TextView; otherwise the search goes on into its
        // children.
        if (view.getParent() instanceof RecyclerView && hasText(view)) {
            View download = view.findViewById(R.id.download);
            if (download instanceof TextView && download.isShown()) {
                return (TextView) download;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view) {
        if (view instanceof TextView) {
            // endsWith lets a title with a prefix before the app name still match.
            return ((TextView) view).getText().toString().endsWith(APP);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs until the app starts the package installer, and returns its intent. */
    private Intent installIntent() throws Exception {
        // The one-element array carries the found intent out of the lambda.
        final Intent[] found = new Intent[1];
        assertTrue(StoreHost.runUntil(15000, () -> {
            Intent next;
            // Each poll drains every started activity and keeps the last installer intent seen.
            // Other intents are dropped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction()) && "application/vnd.android.package-archive".equals(next.getType())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * True if a statistics request for the package has this operateType; the home test waits for 1
     * and 2.
     */
    private boolean reported(int operateType) {
        for (JSONObject request : server.getStore().getStatistics()) {
            if (PKG.equals(request.getString("packageName")) && request.getIntValue("operateType") == operateType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Minimal task with no crc32 set; one test sets a crc32 before enqueueing.
     */
    private DownloadTask task() {
        DownloadTask task = new DownloadTask();
        task.packageName = PKG;
        task.versionCode = 4;
        task.title = APP;
        task.downloadUrl = "http://store.example/files/" + PKG + ".apk";
        return task;
    }

    private int stateOf(DownloadTask task) {
        DownloadTask stored = DownloadTask.findByPackageAndType(app, 0, task.packageName);
        // 0 when no task is stored, so waits for 6 or 2 keep polling until the task is saved.
        return stored == null ? 0 : stored.state;
    }

    private static byte[] apkBytes() throws Exception {
        // Read relative to the working directory: the same file the server serves, used as the
        // expected content.
        return Files.readAllBytes(new File("stubs/data/files/" + PKG + ".apk").toPath());
    }
}
