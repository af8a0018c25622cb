/*
 * Robolectric tests of the cloud game SDK, reached from the store's home screen. openCloudList,
 * also used by the download tests, waits for the floating play button, taps it and builds the list
 * screen from the recorded intent. The tests then check SDK initialisation, the list cards, the
 * detail text, description expansion and screenshot preview. They also check closing by back and
 * by drag, and the count and duration formats.
 */
package com.galtator.store;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ddmnq.store.R;
import com.dalrarel.playsdk.PlaySDKActivity;
import com.galtator.store.activity.GameCenterActivity;
import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.ui.AppDetailActivity;
import com.sdk.cloud.ui.ImagePreview;
import com.sdk.cloud.widgets.VideoCoverView;
import com.sdk.lib.util.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C1, C2, C3: the floating play button opens the cloud game list, a game opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class CloudGamesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreHost.startServer();
        StoreHost.device();
    }

    @Test
    public void floatingPlayButtonOpensTheCloudGameList() throws Exception {
        Activity list = openCloudList();
        assertTrue(list instanceof PlaySDKActivity);
        assertTrue(CloudSdk.getInstance().isInitialized());
        List<String> texts = StoreHost.texts(list);
        assertTrue(texts.contains("Castle Guard"));
        assertTrue(texts.contains("Tank Arena"));
    }

    @Test
    public void cloudListShowsPagedCardsWithTagsAndButtons() throws Exception {
        final Activity list = openCloudList();
        List<String> texts = StoreHost.texts(list);
        assertTrue(texts.contains("Play at once, no install needed"));
        // Card tags, play count and slogan of one game; containsAll needs all five texts to be
        // shown.
        assertTrue(texts.containsAll(java.util.Arrays.asList("Strategy", "Defence", "Co-op", "1.52万 plays", "Hold the walls until dawn")));
        assertTrue(texts.contains("Play"));
        RecyclerView recycler = (RecyclerView) StoreHost.shownViews(list.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Scrolling to the last card makes the list reach and bind its end.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(list).contains("Rally Storm")));
        assertTrue(StoreHost.texts(list).contains("Racing"));
        // The one page holds the whole catalogue: its end asks for no further page.
        for (JSONObject request : server.getCloud().getRequests()) {
            // Every request the cloud stub received is checked for page index "2".
            assertFalse("2".equals(request.getString("pageindex")));
        }
    }

    @Test
    public void gameDetailShowsScreenshotsDescriptionAndInfoThenCloses() throws Exception {
        final Activity list = openCloudList();
        RecyclerView recycler = (RecyclerView) StoreHost.shownViews(list.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Position 4 brings the fifth card into view.
        recycler.scrollToPosition(4);
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(list).contains("Deep Sea Quest")));
        StoreHost.clickText(list, "Deep Sea Quest");
        final Activity detail = StoreHost.startNext(500);
        assertTrue(detail instanceof AppDetailActivity);
        assertTrue(StoreHost.runUntil(8000, () -> StoreHost.texts(detail).contains("Blue Fern")));
        List<String> texts = StoreHost.texts(detail);
        assertTrue(texts.contains("Deep Sea Quest"));
        assertTrue(texts.contains("2.5"));
        assertTrue(texts.contains("English"));
        // The newest request recorded by the cloud stub names this game's id.
        assertEquals("cg-deep-sea", last(server.getCloud().getRequests()).getString("gameid"));

        TextView description = (TextView) detail.findViewById(PlayerResources.ResId.description_content);
        // Collapsed, the description shows exactly 100 characters; the more control swaps in the
        // full text.
        assertEquals(100, description.getText().length());
        detail.findViewById(PlayerResources.ResId.v_description_more).performClick();
        assertTrue(description.getText().toString().endsWith("trade pearls for brighter lamps."));

        List<View> shots = StoreHost.shownViews(detail.getWindow().getDecorView(), VideoCoverView.class);
        // Three screenshot covers; tapping the second opens the preview on index 1 of 3.
        assertEquals(3, shots.size());
        shots.get(1).performClick();
        Activity preview = StoreHost.startNext(500);
        assertTrue(preview instanceof ImagePreview);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Tapping the first shown image in the pager finishes the preview.
        StoreHost.shownViews(pager, android.widget.ImageView.class).get(0).performClick();
        assertTrue(preview.isFinishing());

        detail.onBackPressed();
        assertTrue(StoreHost.runUntil(3000, detail::isFinishing));
        // Back finishes only the detail, and the list under it stays.
        assertFalse(list.isFinishing());
    }

    @Test
    public void dragDownClosesTheDetail() throws Exception {
        Activity list = openCloudList();
        StoreHost.clickText(list, "Castle Guard");
        final Activity detail = StoreHost.startNext(500);
        assertTrue(StoreHost.runUntil(8000, () -> StoreHost.texts(detail).contains("Iron Quill")));
        View scroll = detail.findViewById(R.id.nested_scrollview);
        // 70% of the scroll view's height, covered in 20 equal moves 100 ms apart; a 1000px view
        // gives 35px steps up to 700px.
        float distance = scroll.getHeight() * 0.7f;
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 20; i++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 50 + i * distance / 20, 0));
        }
        // Moving alone does not close the screen; it finishes only once the finger lifts.
        assertFalse(detail.isFinishing());
        // The lift comes 2.5 s after the press, at the full distance below the start point.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
        assertTrue(StoreHost.runUntil(3000, detail::isFinishing));
    }

    /** From the start: home, its floating play button, and the list screen that it opens. */
    static Activity openCloudList() throws Exception {
        final GameCenterActivity home = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // The button is looked up afresh on each poll, since it can be missing until home has
        // loaded.
        assertTrue(StoreHost.runUntil(15000, () -> home.findViewById(R.id.floating_btn) != null && home.findViewById(R.id.floating_btn).isShown()));
        home.findViewById(R.id.floating_btn).performClick();
        final Activity list = StoreHost.startNext(500);
        // Waits for a known title, so the list's first page has loaded.
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(list).contains("Castle Guard")));
        return list;
    }

    private static JSONObject last(List<JSONObject> requests) {
        // The most recently recorded request; an empty list throws IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    /** Play counts round half up from the decimal value; a play time of an hour or more keeps its hours, as minutes. */
    @Test
    public void playCountsAndPlayTimesAreFormattedWhole() {
        // 10050 is 1.005万; rounding half up gives 1.01万, where truncation would give 1.00万.
        assertEquals("1.01万", FormatUtils.formatCount(10050));
        // 5400000 ms is one and a half hours, shown as 90 minutes and 0 seconds.
        assertEquals("90 分 0 秒", FormatUtils.formatDurationWithUnit(RuntimeEnvironment.getApplication(), 5400000L, "#"));
    }
}
