package com.galtator.store;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrarel.lib.network.NetworkMonitor;
import com.dalrarel.sdk.database.DbProvider;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.dalrarel.sdk.install.LockManager;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.db.DataBaseProvider;
import com.galtator.store.download.GameApkMonitor;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.view.AppIconView;
import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.helper.DownloadHelper;
import com.sdk.cloud.helper.DownloadObserver;
import com.sdk.lib.download.DownloadManager;
import com.sdk.lib.download.storage.StorageManager;
import com.sdk.lib.log.LogConfig;
import com.sdk.lib.network.NetworkUtil;
import com.sdk.lib.provider.DownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part of a device for the start class and the tests: the server stand-in behind the proxy setting, mounted storage, a running main looper and started services. */
public final class StoreHost {
    private static StubServer server;

    private StoreHost() {
    }

    /** Starts the server stand-in once per JVM and points the JVM's HTTP and HTTPS proxies at it. */
    public static StubServer startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            int port = server.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            // The log hosts are https: the device trusts the stand-in's certificate.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(port));
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        }
        return server;
    }

    /** The device's part: external storage mounted, Wi-Fi connected (no mobile data), the storage permissions granted by the user. */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.DISCONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // A device creates the manifest's content providers when the process starts (Robolectric only on first use)
        try {
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A new process: FileProvider keeps no folders of an earlier test's application
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** Lets the main looper, background threads and started services run for about this long, as a device would. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until the condition holds or the time is out; returns the condition's last value. */
    public static boolean runUntil(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(100);
            if (condition.call()) {
                return true;
            }
        }
        return condition.call();
    }

    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The device's installer for an install intent: copies the APK that the intent's FileProvider
     * URI names (as the system keeps its own copy), installs the package parsed from it and delivers
     * PACKAGE_ADDED. Returns the package name.
     */
    public static String install(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("installed", ".apk");
        // The file behind the FileProvider URI, found as the provider's openFile finds it
        Object paths = ReflectionHelpers.callStaticMethod(android.support.v4.content.FileProvider.class, "getPathStrategy",
                ReflectionHelpers.ClassParameter.from(Context.class, app),
                ReflectionHelpers.ClassParameter.from(String.class, intent.getData().getAuthority()));
        File file = ReflectionHelpers.callInstanceMethod(paths, "getFileForUri", ReflectionHelpers.ClassParameter.from(android.net.Uri.class, intent.getData()));
        java.nio.file.Files.copy(file.toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Robolectric registers manifest receivers by their actions alone, which no package: intent
        // matches, so the system's delivery to the receivers that the manifest resolves is done here
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + info.packageName));
        for (android.content.pm.ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
        }
        return info.packageName;
    }

    /** The texts of the shown text views under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Each test is a new process: no singleton, open database or path cache of an earlier test's
     * application is left, and the download engine has the monitor that App.onCreate registers.
     * The engine is replaced only when it is missing or kept an earlier application: the one that
     * this test's App.onCreate made already has the monitor.
     */
    public static void newProcess() {
        for (Class<?> c : new Class<?>[]{AppPrefs.class, LockManager.class, NetworkStateHelper.class, NetworkMonitor.class,
                CloudSdk.class, DownloadHelper.class, DownloadObserver.class, DownloadManager.class, StorageManager.class, NetworkUtil.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(LogConfig.class, "sScreenReceiver", null);
        ReflectionHelpers.setStaticField(DbProvider.class, "database", null);
        ReflectionHelpers.setStaticField(DataBaseProvider.class, "sharedDatabase", null);
        ReflectionHelpers.setStaticField(DownloadProvider.class, "database", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        Application app = RuntimeEnvironment.getApplication();
        Object engine = ReflectionHelpers.getStaticField(DownloadTaskManager.class, "instance");
        if (engine == null || ReflectionHelpers.getField(engine, "context") != app) {
            ReflectionHelpers.setStaticField(DownloadTaskManager.class, "instance", null);
            GameApkMonitor.register();
        }
    }

    /** Starts the program and waits for home with the catalogue's apps and the recommended apps' dialog. */
    public static GameCenterActivity homeWithRecommended() throws Exception {
        GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        assertTrue(runUntil(30000, () -> texts(activity).contains("Castle Guard") && recommendedIcons(activity) > 1));
        return activity;
    }

    private static int recommendedIcons(GameCenterActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("recommend_dialog");
        return dialog == null || dialog.getDialog() == null ? 0 : views(dialog.getDialog().getWindow().getDecorView(), AppIconView.class).size();
    }

    /** Builds the activity that the app started last (its next started intent) and lets it run this long. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(long millis) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            run(millis);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first shown text view under the view whose text is exactly this, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text with exactly this text in the activity's window, as a user would. */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        click(view);
    }

    /** Clicks the view's nearest parent (or itself) that has a click listener, as a tap on the view would. */
    public static void click(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue(view != null && view.performClick());
    }

    /** The views of this class under the view, shown or not, in layout order. */
    public static List<View> views(View view, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    /** The shown views of this class under the view, in layout order. */
    public static List<View> shownViews(View view, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (type.isInstance(view)) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(shownViews(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    /** The texts of all text views under the view, shown or not, as they are set. */
    public static List<String> textsUnder(View view) {
        List<String> out = new ArrayList<>();
        for (View v : views(view, TextView.class)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
