/*
 * Drives the store's home screen under Robolectric against StubServer. Each test builds
 * GameCenterActivity, waits for the quality page (type 201) to fill, then taps banners, tabs,
 * categories and subjects and checks rows, texts and started intents. The private helpers find
 * pages by walking each host fragment's child fragments and collect shown texts recursively. Taps
 * that start a screen are checked through the shadow application's started-activity queue. The
 * extra-tab and network tests change server or connectivity state and undo it in finally blocks.
 */
package com.galtator.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.activity.ClassifyDetailActivity;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.activity.SubjectDetailActivity;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.fragment.PageFragment;
import com.galtator.store.holder.BlankHolder;
import com.galtator.store.view.LoadView;
import com.galtator.store.widget.RecyclerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home lists, category detail and subject pages, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndSubjectsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each activity is built against a started server and the
        // device state StoreHost.device sets; the network test calls device again after clearing
        // connectivity.
        StoreHost.startServer();
        StoreHost.device();
    }

    /** The quality list pages to its end footer, every row kind on it bound; the banner routes its app; the rank tab shows its crowned header and the list below from rank 4 to its end. */
    @Test
    public void qualityListPagesToItsEndAndTheHeadersShow() throws Exception {
        GameCenterActivity activity = startHome();
        ViewGroup collapsing = activity.findViewById(R.id.collapsingtoolbar_layout);
        // The collapsing toolbar's first child is the header for the shown tab: the banner here,
        // and the crowned rank panel once the rank tab is selected, which is why it is looked up
        // again there.
        View banner = collapsing.getChildAt(0);
        assertTrue(banner.isShown());
        assertEquals("Castle Guard", text(banner, R.id.iv_name));
        banner.findViewById(R.id.banner_app).performClick();
        // getNextStartedActivity takes the intent off the recorded queue, so later checks of
        // started activities do not see this one.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // With a default of 0, a missing appid extra fails the assertion instead of passing by
        // chance.
        assertEquals(3L, detail.getLongExtra("appid", 0));

        final PageFragment quality = page(activity, 201);
        final RecyclerView list = quality.getRecyclerView();
        final String end = activity.getString(R.string.list_end);
        // The end footer must be absent before paging, so the later true result comes from loading
        // more pages, not from a list that was already complete.
        assertFalse(texts(list).contains(end));
        assertTrue(pagedToEnd(quality, end));
        assertTrue(titles(quality).containsAll(Arrays.asList("Notices", "Picture cards")));
        // The loop skips the last position, where the end footer sits. Each row is scrolled to and
        // given 50 ms so the layout manager has laid it out before findViewByPosition.
        for (int i = 0; i < quality.getAdapter().getItemCount() - 1; i++) {
            list.scrollToPosition(i);
            StoreHost.run(50);
            View row = list.getLayoutManager().findViewByPosition(i);
            // Each content row needs a holder other than BlankHolder and a nonzero height, so any
            // row kind the adapter does not render fails with its index.
            assertTrue("row " + i, !(list.getChildViewHolder(row) instanceof BlankHolder) && row.getHeight() > 0);
        }

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab index 1 is the rank tab; the 1500 ms run lets its header and list load before the
        // slots are read.
        tabs.getTabAt(1).select();
        StoreHost.run(1500);
        ViewGroup slots = collapsing.getChildAt(0).findViewById(R.id.rank_item_panel);
        assertTrue(slots.isShown());
        // The three crowned slots hold the top three in slot order, which is why the list below is
        // expected to start at 4.
        assertEquals(Arrays.asList("Tank Arena", "Castle Guard", "Star Miner"), Arrays.asList(text(slots.getChildAt(0), R.id.iv_name),
                text(slots.getChildAt(1), R.id.iv_name), text(slots.getChildAt(2), R.id.iv_name)));
        // The list below the crowned header continues at rank 4, each app once, to its end footer.
        final PageFragment rank = page(activity, 202);
        // Same paging as for the quality page: scroll until the end footer shows, then read every
        // row but the footer.
        final RecyclerView rankList = rank.getRecyclerView();
        assertTrue(pagedToEnd(rank, end));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rank.getAdapter().getItemCount() - 1; i++) {
            rankList.scrollToPosition(i);
            StoreHost.run(50);
            rows.add(text(rankList.getLayoutManager().findViewByPosition(i), R.id.iv_name));
        }
        // Eleven names, ranks 4 through 14, with no gap or repeat, so a list that also held the
        // crowned apps or dropped a page would fail.
        assertEquals(Arrays.asList("4.Dragon Cards", "5.River Raft", "6.Rally Storm", "7.Moon Runner", "8.Deep Sea Quest", "9.Word Garden",
                "10.Farm Days", "11.Pixel Chef", "12.Sky Islands", "13.Ninja Jump", "14.Block Tower"), rows);
    }

    /** The server's extra tab, 204 (new apps) or 205 (the rank page that loads when shown), lists the discovery apps when tapped. */
    @Test
    public void theServersExtraTabListsItsAppsWhenTapped() throws Exception {
        try {
            // Each pair gives the tab type set on the server's store and the tab title to tap; the
            // tab is set before home is built so the new activity receives it.
            for (final String[] tab : new String[][]{{"204", "New"}, {"205", "Top"}}) {
                StoreHost.startServer().getStore().setTab(Integer.parseInt(tab[0]));
                final GameCenterActivity activity = startHome();
                // The featured page is taken before switching, so the same fragment object can be
                // checked after the pager has moved away and back.
                PageFragment featured = page(activity, 201);
                selectTab(activity, tab[1]);
                // shownPage finds the page by its user-visible hint, so the wait holds only until
                // the tapped tab's own list shows Block Tower.
                assertTrue(tab[1], StoreHost.runUntil(10000, () -> texts(shownPage(activity)).contains("Block Tower")));
                if (tab[0].equals("204")) {
                    // At the top a flick back turns no page, and the list goes idle so that its rows take taps.
                    RecyclerView list = (RecyclerView) StoreHost.views(shownPage(activity), RecyclerViewPager.class).get(0);
                    // A flick moves the finger 400 pixels down over 50 ms; right after it the list
                    // must report SCROLL_STATE_IDLE, not a running fling.
                    flick(list, 400);
                    assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
                }
                // The featured page, two tabs away and more, is let go, and lists its apps again when shown.
                assertTrue(featured.isDetached());
                // Selecting the featured tab must bring the same fragment's view back with its
                // apps listed, which the 10 s wait checks.
                selectTab(activity, activity.getString(R.string.tab_fine));
                assertTrue(StoreHost.runUntil(10000, () -> texts(featured.getView()).contains("Castle Guard")));
            }
        } finally {
            // Runs whether or not an assertion failed, so the tab type set in the loop does not
            // outlast this test.
            StoreHost.startServer().getStore().setTab(206);
        }
    }

    /** With the stand-in stopped and no network the list shows the no-network view; a tap reloads once it is back. */
    @Test
    public void withoutNetworkTheListShowsTheNoNetworkViewAndATapReloads() throws Exception {
        StubServer server = StoreHost.startServer();
        // Clearing the active network info and stopping the server means the quality page's first
        // load cannot succeed.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        final GameCenterActivity activity;
        try {
            activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
            // Built inside try so the server restarts even if this wait times out; the wait needs
            // the page to exist and its LoadView to be shown, then one more second runs.
            assertTrue(StoreHost.runUntil(15000, () -> page(activity, 201) != null && page(activity, 201).getLoadView().isShown()));
            StoreHost.run(1000);
        } finally {
            // Restarts the server on the port held in the http.proxyPort system property, the
            // JVM's HTTP proxy port setting.
            server.start(Integer.getInteger("http.proxyPort"));
        }
        final PageFragment quality = page(activity, 201);
        LoadView loadView = quality.getLoadView();
        assertTrue(quality.isEmpty());
        // The first shown text of the LoadView must equal the title of getLoadInfo(2), which is
        // HTML and so is rendered through Html.fromHtml before comparing.
        assertEquals(Html.fromHtml(quality.getLoadInfo(2).getTitle()).toString(), texts(loadView).get(0));

        // device runs again before the tap, after connectivity was cleared above; the tap on the
        // LoadView must then load the list and hide the view.
        StoreHost.device();
        loadView.performClick();
        assertTrue(StoreHost.runUntil(15000, () -> !quality.isEmpty() && !quality.getLoadView().isShown()));
        assertTrue(titles(quality).contains("Notices"));
    }

    /** A category opens its detail with one tab per sub-category, each listing that sub-category's apps. */
    @Test
    public void aCategoryOpensItsDetailWithOneTabPerSubCategory() throws Exception {
        GameCenterActivity activity = startHome();
        selectTab(activity, activity.getString(R.string.tab_classify));
        // The category is tapped by its shown name; next checks the started class and builds the
        // detail screen.
        StoreHost.clickText(activity, "Puzzle and Casual");
        final Activity detail = next(ClassifyDetailActivity.class);
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        assertEquals(Arrays.asList("Puzzle", "Casual", "Cards"), tabTexts(tabs));
        // Detail pages load after the screen starts, so titles are read only once a visible page
        // is not empty.
        assertTrue(StoreHost.runUntil(10000, () -> currentPage(detail) != null && !currentPage(detail).isEmpty()));
        assertEquals(Arrays.asList("Star Miner", "Word Garden", "Block Tower"), titles(currentPage(detail)));

        // Tapping the Cards sub-category from home opens the same detail preselected on its tab:
        // the pager must be on index 2, the third tab, listing only Dragon Cards.
        StoreHost.clickText(activity, "Cards");
        final Activity cards = next(ClassifyDetailActivity.class);
        assertTrue(StoreHost.runUntil(10000, () -> currentPage(cards) != null && !currentPage(cards).isEmpty()));
        assertEquals(2, ((ViewPager) cards.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("Dragon Cards"), titles(currentPage(cards)));
    }

    /** A subject and a gift subject open with their rows; a gift app opens its gift page; a received gift shows under "my gifts". */
    @Test
    public void subjectAndGiftSubjectOpenWithTheirRows() throws Exception {
        GameCenterActivity activity = startHome();
        StoreHost.clickText(activity, "Weekend picks");
        final Activity subject = next(SubjectDetailActivity.class);
        assertTrue(StoreHost.runUntil(10000, () -> currentPage(subject) != null && !currentPage(subject).isEmpty()));
        RecyclerView rows = currentPage(subject).getRecyclerView();
        // Scrolling to the last position brings later rows into view, since texts collects only
        // shown views.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        StoreHost.run(500);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(Arrays.asList("Store weekend event", "Tank Arena", "Dragon Cards")));
        // titles reads adapter items, not views, so it also covers rows off screen; containsAll
        // leaves order and extra rows free.
        assertTrue(titles(currentPage(subject)).toString(), titles(currentPage(subject)).containsAll(Arrays.asList("Star Miner", "Ninja Jump", "Store weekend event", "River Raft")));

        StoreHost.clickText(activity, "Gift center");
        final Activity gifts = next(SubjectDetailActivity.class);
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(gifts).contains("Castle Guard")));
        // The gift subject shows both the all-gifts and my-gifts tab labels.
        assertTrue(StoreHost.texts(gifts).containsAll(Arrays.asList(gifts.getString(R.string.gift_all), gifts.getString(R.string.gift_mine))));
        StoreHost.clickText(gifts, "Castle Guard");
        final Activity giftPage = next(SubjectDetailActivity.class);
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(giftPage).contains("Castle Guard archer skin")));
        // The adapter item at position 1 is cast to GiftInfo, so that position must hold a gift.
        GiftInfo gift = (GiftInfo) currentPage(giftPage).getAdapter().getItem(1);
        assertEquals("Castle Guard starter pack", gift.getTitle());

        // The gift is received through StoreApi directly with an empty callback; the wait then
        // polls the gift database until it holds an entry.
        StoreApi.getInstance().receiveGift(giftPage, gift, new DataCallback() {
        });
        assertTrue(StoreHost.runUntil(5000, () -> !GiftInfo.getAllGiftsFromDb(false).isEmpty()));
        selectTab(gifts, gifts.getString(R.string.gift_mine));
        // The my-gifts tab must show the received gift's code, read from the same GiftInfo object
        // after receiveGift.
        assertTrue(StoreHost.texts(gifts).toString(), StoreHost.runUntil(5000, () -> StoreHost.texts(gifts).contains(gift.getGiftCode())));
    }

    /**
     * Builds home, waits up to 15 s for the quality page to exist and hold items, then runs 500 ms
     * more so headers and rows are laid out before callers look them up.
     */
    private static GameCenterActivity startHome() throws Exception {
        final GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        assertTrue(StoreHost.runUntil(15000, () -> page(activity, 201) != null && !page(activity, 201).isEmpty()));
        StoreHost.run(500);
        return activity;
    }

    /** The view of home's page that the pager shows. */
    private static View shownPage(FragmentActivity activity) {
        // Home's pages are child fragments of host fragments, so both levels are walked; the first
        // child with its user-visible hint set and a view is returned, or null if none.
        for (Fragment host : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null) return f.getView();
            }
        }
        return null;
    }

    /** Scrolls the page's list down as it loads more, until its end footer shows. */
    private static boolean pagedToEnd(PageFragment page, String end) throws Exception {
        RecyclerView list = page.getRecyclerView();
        return StoreHost.runUntil(20000, () -> {
            // Each poll scrolls to the current last position; as pages load the count grows, so
            // the next poll reaches further, until the end footer text is shown or 20 s pass.
            list.smoothScrollToPosition(page.getAdapter().getItemCount() - 1);
            return texts(list).contains(end);
        });
    }

    /** The home screen's list page of this type. */
    private static PageFragment page(FragmentActivity activity, int type) {
        // Returns null while pages are still being created, which is why callers check for null
        // inside their waits.
        for (Fragment host : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof PageFragment && ((PageFragment) f).getType() == type) return (PageFragment) f;
            }
        }
        return null;
    }

    /** The list page on the shown tab of a detail screen (or its only page). */
    private static PageFragment currentPage(Activity activity) {
        for (Fragment host : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // A detail screen whose page is itself a top-level fragment returns it directly;
            // otherwise the child page whose view has a visible rectangle on screen is the shown
            // tab.
            if (host instanceof PageFragment) return (PageFragment) host;
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof PageFragment && f.getView() != null && f.getView().getGlobalVisibleRect(new android.graphics.Rect())) {
                    return (PageFragment) f;
                }
            }
        }
        return null;
    }

    private static List<String> titles(PageFragment page) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            BaseInfo info = page.getAdapter().getItem(i);
            // Items with a null title are skipped, so the list holds titled entries only, in
            // adapter order.
            if (info.getTitle() != null) out.add(info.getTitle());
        }
        return out;
    }

    private static List<String> tabTexts(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    /** A finger moved down the view by dy pixels in 50 ms, then lifted. */
    private static void flick(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at mid-width a quarter of the way down; five moves 10 ms apart each cover a fifth
        // of dy, so dy 400 reaches 80, 160, 240, 320, 400 pixels, and the up at 50 ms ends at y +
        // dy.
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void selectTab(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // An unknown title gives index -1, getTabAt returns null and select throws, so a wrong
        // title fails the test; the 1500 ms run lets the page under the tab load.
        tabs.getTabAt(tabTexts(tabs).indexOf(title)).select();
        StoreHost.run(1500);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown texts under a view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown also checks ancestors, so hidden rows and footers add nothing; texts come out in
        // depth-first order.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Builds the activity that the last tap started, which must be of this class. */
    private static Activity next(Class<? extends Activity> cls) {
        // peekNextStartedActivity leaves the intent on the queue, unlike getNextStartedActivity,
        // so it is still recorded when startNext runs.
        assertEquals(cls.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        return StoreHost.startNext(500);
    }
}
