package com.galtator.store;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrarel.sdk.install.LockManager;
import com.ddmnq.store.R;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.activity.VideoPlayActivity;
import com.galtator.store.activity.WebH5Activity;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseListFragment;
import com.galtator.store.fragment.GameFragment;
import com.galtator.store.fragment.PageFragment;
import com.galtator.store.fragment.WebFragment;
import com.galtator.store.web.MWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Favourite pages, web pages and their script bridge, video, the file explorer. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoFilesTest {

    @Before
    public void setUp() throws Exception {
        // Only the server and device are set up here; setUp makes no call to newProcess.
        StoreHost.startServer();
        StoreHost.device();
    }

    @Test
    public void favouriteToggleAddsAndRemovesThePage() throws Exception {
        // Waits until the event title shows on home, so it can be clicked.
        GameCenterActivity home = home("Store weekend event");
        StoreHost.clickText(home, "Store weekend event");
        WebH5Activity page = (WebH5Activity) StoreHost.startNext(300);
        assertEquals("http://store.example/html/604.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        View favourite = page.findViewById(R.id.action_favourite);
        // Marks the open page as a favourite; the same view is clicked again later to remove it.
        favourite.performClick();
        home.findViewById(R.id.action_settings).performClick();
        // Settings opens an intermediate screen whose "Favourite pages" entry starts the list
        // activity.
        StoreHost.clickText(StoreHost.startNext(1000), "Favourite pages");
        final Activity list = StoreHost.startNext(300);
        assertTrue(StoreHost.runUntil(3000, () -> StoreHost.texts(list).contains("Store weekend event")));
        assertTrue(favourite.isSelected());
        StoreHost.clickText(list, "Store weekend event");
        // A list entry must start a page with the favourite's address in its url extra.
        assertEquals("http://store.example/html/604.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        favourite.performClick();
        // The open list must update to its empty text when the page's toggle is cleared.
        assertTrue(StoreHost.runUntil(3000, () -> StoreHost.texts(list).contains("No favourites yet")));
        assertFalse(StoreHost.texts(list).contains("Store weekend event"));
    }

    @Test
    public void pageScriptDownloadsAppAndWebTabShowsItsPage() throws Exception {
        GameCenterActivity home = home("Gift codes for every download");
        // The notices sit in a ViewFlipper; showNext brings the second notice into view, because
        // clickText only finds shown text.
        ViewFlipper notices = (ViewFlipper) StoreHost.findText(home.getWindow().getDecorView(), "Gift codes for every download").getParent();
        notices.showNext();
        StoreHost.clickText(home, "Snow maps for two weeks");
        WebH5Activity page = (WebH5Activity) StoreHost.startNext(300);
        final WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://store.example/html/602.html", url);
        // Fetched by the name the app registers, for the download-state query below.
        final Object bridge = shadowOf(web).getJavascriptInterface("MJSInerface");
        pressPageButton(web, url, "Download");
        assertTrue(StoreHost.runUntil(15000, () -> (Boolean) bridge.getClass().getMethod("isDownloadedPkg", String.class)
                .invoke(bridge, "com.stubgames.castleguard")));
        // After the download, the bridge reports back by loading a javascript: URL that calls
        // onDownloadProgress with 3 as its first argument.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:onDownloadProgress(3,"));
        pressPageButton(web, url, "Open");
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The page's Open button must start the app detail for appid 3.
        assertEquals(3L, detail.getLongExtra("appid", 0));

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their label, so the tab found depends on the server's tab names.
            if ("Events".equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        StoreHost.run(1000);
        // homePage throws an AssertionError if no WebFragment of type 206 is attached under the
        // home fragment.
        WebFragment tab = (WebFragment) homePage(home, WebFragment.class, 206);
        MWebView tabWeb = tab.getView().findViewById(R.id.webview);
        assertEquals("http://store.example/html/604.html", shadowOf(tabWeb).getLastLoadedUrl());
        // The browser's part: a load that fails shows the no-data view, one that is read and reported finished hides it.
        shadowOf(tabWeb).getWebViewClient().onPageStarted(tabWeb, shadowOf(tabWeb).getLastLoadedUrl(), null);
        // The error code and description are passed as the two-argument error callback receives
        // them.
        shadowOf(tabWeb).getWebViewClient().onReceivedError(tabWeb, -2, "offline", shadowOf(tabWeb).getLastLoadedUrl());
        assertEquals(View.VISIBLE, tab.getLoadView().getVisibility());
        shadowOf(tabWeb).getWebViewClient().onPageStarted(tabWeb, shadowOf(tabWeb).getLastLoadedUrl(), null);
        shadowOf(tabWeb).getWebViewClient().onPageFinished(tabWeb, shadowOf(tabWeb).getLastLoadedUrl());
        assertEquals(View.GONE, tab.getLoadView().getVisibility());
        // A link to this site opens in the tab; one to another site opens in the browser, away from the bridge.
        assertFalse(shadowOf(tabWeb).getWebViewClient().shouldOverrideUrlLoading(tabWeb, "http://store.example/html/602.html"));
        assertTrue(shadowOf(tabWeb).getWebViewClient().shouldOverrideUrlLoading(tabWeb, "http://other.example/"));
        // The overridden link must be handed to another activity with the URL as its data.
        assertEquals("http://other.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoRowPlaysWithTheAppBar() throws Exception {
        GameCenterActivity home = home("Castle Guard");
        PageFragment featured = (PageFragment) homePage(home, PageFragment.class, 201);
        // Scrolling to position 15 lays out the video card; findTagged only searches shown views.
        featured.getRecyclerView().scrollToPosition(15);
        StoreHost.run(500);
        View card = findTagged(featured.getRecyclerView(), "Tank Arena trailer");
        assertNotNull(card);
        card.performClick();
        final VideoPlayActivity video = (VideoPlayActivity) StoreHost.startNext(300);
        String url = video.getIntent().getStringExtra("url");
        assertEquals("http://store.example/files/video1.mp4", url);
        // The device's decoder knows the served file; its surface comes up once the window shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        SurfaceView surface = video.findViewById(R.id.v_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // Loops over a copy, so a callback that adds or removes callbacks does not disturb the
            // loop.
            callback.surfaceCreated(holder);
        }
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(video).contains("Tank Arena")));
        // The player is read from the video view's private field, to check its state and source.
        MediaPlayer player = ReflectionHelpers.getField(video.findViewById(R.id.videoView), "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        // The 10000 ms duration set in the media info above shows as "00:10".
        assertEquals("00:10", ((TextView) video.findViewById(R.id.v_total_time)).getText().toString());

        video.findViewById(R.id.download).performClick();
        // Waits for the download button's row to reach its "Install" text.
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(video).contains("Install")));
        video.findViewById(R.id.iv_icon).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The app icon must open the detail of appid 7.
        assertEquals(7L, detail.getLongExtra("appid", 0));
    }

    @Test
    public void fileExplorerMakesRenamesCopiesAndDeletes() throws Exception {
        GameCenterActivity home = home("Castle Guard");
        home.findViewById(R.id.action_settings).performClick();
        Activity mine = StoreHost.startNext(300);
        StoreHost.run(1000);
        StoreHost.clickText(mine, "Settings");
        Activity settings = StoreHost.startNext(300);
        StoreHost.run(1000);
        settings.findViewById(R.id.rl_pkg_position).performClick();
        final Activity explorer = StoreHost.startNext(300);
        // The external storage root, mounted by StoreHost.device().
        File root = Environment.getExternalStorageDirectory();
        File notes = new File(root, "notes.txt");
        // Written before any explorer action, so it shows in the root listing and has known
        // content for the copy check.
        FileUtils.writeStringToFile(notes, "packing list", "UTF-8");
        StoreHost.clickText(explorer, "New folder");
        // "New folder" opens the name dialog that answer fills in and confirms.
        answer("Trips");
        assertTrue(StoreHost.runUntil(3000, () -> StoreHost.texts(explorer).contains("Trips")));
        assertTrue(new File(root, "Trips").isDirectory());

        // Each file action first enters selection mode and then ticks a row.
        StoreHost.clickText(explorer, "Select files");
        check(explorer, "Trips");
        StoreHost.clickText(explorer, "Rename");
        answer("Journeys");
        assertTrue(StoreHost.runUntil(3000, () -> StoreHost.texts(explorer).contains("Journeys")));
        File folder = new File(root, "Journeys");
        assertTrue(folder.isDirectory());
        assertFalse(new File(root, "Trips").exists());

        StoreHost.clickText(explorer, "Select files");
        check(explorer, "notes.txt");
        StoreHost.clickText(explorer, "Copy");
        StoreHost.clickText(explorer, "Journeys");
        // The ".." row shows once the explorer has entered the Journeys folder.
        assertTrue(StoreHost.runUntil(3000, () -> StoreHost.texts(explorer).contains("..")));
        StoreHost.clickText(explorer, "Paste");
        assertTrue(StoreHost.runUntil(3000, () -> StoreHost.texts(explorer).contains("notes.txt")));
        File copy = new File(folder, "notes.txt");
        assertEquals("packing list", FileUtils.readFileToString(copy, "UTF-8"));
        // Copy leaves the original in place.
        assertTrue(notes.exists());

        StoreHost.clickText(explorer, "Select files");
        check(explorer, "notes.txt");
        StoreHost.clickText(explorer, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StoreHost.runUntil(3000, () -> !StoreHost.texts(explorer).contains("notes.txt")));
        assertFalse(copy.exists());
        // Deleting the copy leaves the root's notes.txt untouched.
        assertTrue(notes.exists());

        StoreHost.clickText(explorer, "..");
        assertTrue(StoreHost.runUntil(3000, () -> StoreHost.texts(explorer).contains("notes.txt")));
        StoreHost.clickText(explorer, "APK folder");
        check(explorer, "Journeys");
        StoreHost.clickText(explorer, "Save");
        // Saving the selected folder as the APK folder must store its absolute path in
        // LockManager.
        assertEquals(folder.getAbsolutePath(), LockManager.getInstance(explorer).getApkPath());
    }

    /** Types the name into the explorer's open name dialog and confirms it. */
    static void answer(String name) {
        // The name dialog is taken to be the most recently shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mkdir_foldername)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the explorer finish the file operation and refresh its list.
        StoreHost.run(300);
    }

    /** Ticks the check box of the explorer row with this name. */
    static void check(Activity explorer, String name) {
        // Runs first, so the list is laid out and the name's text view is shown.
        StoreHost.run(200);
        // The row is taken to be the text view's direct parent, which holds the row's check box.
        View row = (View) StoreHost.findText(explorer.getWindow().getDecorView(), name).getParent();
        row.findViewById(R.id.item_checkbox).performClick();
    }

    /** The browser's part: reads the loaded page and runs the call behind the button with this label on the view's script bridge. */
    static void pressPageButton(WebView view, String url, String label) throws Exception {
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Groups are bridge name, method and raw arguments; for onclick="B.m(3,'x')">Download<
        // they are B, m and 3,'x'.
        Matcher call = Pattern.compile("onclick=\"(\\w+)\\.(\\w+)\\(([^)]*)\\)\">" + label + "<").matcher(html);
        assertTrue(html, call.find());
        Object bridge = shadowOf(view).getJavascriptInterface(call.group(1));
        // An empty argument list still splits into one empty string, so it only matches
        // one-parameter methods.
        String[] args = call.group(3).split(",");
        for (Method method : bridge.getClass().getMethods()) {
            // The name, the argument count and the JavascriptInterface annotation must all match
            // before the method is called.
            if (method.getName().equals(call.group(2)) && method.getParameterCount() == args.length && method.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Trims and strips one surrounding pair of single quotes, so " 'com.a' "
                    // becomes com.a.
                    String arg = args[i].trim().replaceAll("^'|'$", "");
                    Class<?> type = method.getParameterTypes()[i];
                    // Arguments are parsed for long and int parameters; any other parameter type
                    // receives the string.
                    values[i] = type == long.class ? (Object) Long.parseLong(arg) : type == int.class ? (Object) Integer.parseInt(arg) : arg;
                }
                method.invoke(bridge, values);
                // Lets work that the bridge posted run before the caller checks the result.
                StoreHost.run(200);
                return;
            }
        }
        // Reached only when no bridge method fits; the failure message is the matched onclick
        // text.
        fail(call.group());
    }

    static GameCenterActivity home(final String shown) throws Exception {
        final GameCenterActivity home = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Fails the test if the text has not shown within 15 s.
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(home).contains(shown)));
        return home;
    }

    /** The home tab page of this class and type. */
    static BaseListFragment homePage(GameCenterActivity home, Class<? extends BaseListFragment> cls, int type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only the child fragments of GameFragment, the home tab pages, are searched.
            for (Fragment page : f instanceof GameFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                // A page matches when it is an instance of the class and reports this type number.
                if (cls.isInstance(page) && ((BaseListFragment) page).getType() == type) return (BaseListFragment) page;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " " + type);
    }

    /** The shown view whose tag is the item with this title, as the video cards carry it. */
    static View findTagged(View view, String title) {
        // Hidden subtrees are skipped, so cards not yet scrolled into view are not found.
        if (!view.isShown()) return null;
        // Matches on the title of the BaseInfo carried as the view's tag, checked depth-first.
        if (view.getTag() instanceof BaseInfo && title.equals(((BaseInfo) view.getTag()).getTitle())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
