/*
 * Drives the search screen under Robolectric. searchFromHomeBox opens SearchActivity from home's
 * toolbar box and checks, in order, the hint and hot words, typed suggestions, submitted results,
 * a query with no results and the history shown on reopening.
 * historyKeepsNewestFirstWithoutRepeats checks the comma-joined string that
 * StoreApi.saveSearchHistory leaves in AppPrefs under searchhistory. openSearch takes the intent
 * home starts and builds the activity from it.
 */
package com.galtator.store;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ddmnq.store.R;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.activity.SearchActivity;
import com.galtator.store.api.StoreApi;
import com.galtator.store.helper.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home search box opens search with hot words; typing suggests, submitting lists results, history is kept. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        StoreHost.startServer();
        StoreHost.device();
    }

    @Test
    public void searchFromHomeBox() throws Exception {
        final GameCenterActivity home = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Home must show Castle Guard before its search box is used.
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(home).contains("Castle Guard")));

        final SearchActivity search = openSearch(home);
        final EditText edit = (EditText) search.findViewById(R.id.edittext_search);
        assertEquals("Castle", edit.getHint().toString());
        // Dragon Cards appears before any typing, so it comes from the hot words loaded when
        // search opens.
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(search).contains("Dragon Cards")));

        final View autoFill = search.findViewById(R.id.content_autofill);
        edit.setText("Mo");
        // Two letters are enough for the autofill panel to appear and suggest Moon Runner but not
        // Star Miner.
        assertTrue(StoreHost.runUntil(5000, () -> autoFill.isShown() && StoreHost.findText(autoFill, "Moon Runner") != null));
        assertTrue(StoreHost.findText(autoFill, "Star Miner") == null);

        edit.setText("Moon");
        // IME_ACTION_SEARCH submits as the keyboard's search key would; results must show and the
        // autofill panel hide.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View results = search.findViewById(R.id.content_frame);
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.findText(results, "Moon Runner") != null && !autoFill.isShown()));
        assertTrue(StoreHost.findText(results, "Star Miner") == null);
        StoreHost.click(StoreHost.findText(results, "Moon Runner"));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());

        edit.setText("zzqx");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match shows the load view and no row left from the earlier results.
        assertTrue(StoreHost.runUntil(5000, () -> results.findViewById(R.id.loadview).isShown()));
        assertTrue(StoreHost.findText(results, "Moon Runner") == null);

        search.finish();
        final SearchActivity again = openSearch(home);
        // Both submitted queries are listed when search reopens; tapping Moon runs it again, so
        // Moon Runner shows and the history entry zzqx no longer does.
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(again).contains("zzqx") && StoreHost.texts(again).contains("Moon")));
        StoreHost.click(StoreHost.findText(again.findViewById(R.id.content_frame), "Moon"));
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.findText(again.findViewById(R.id.content_frame), "Moon Runner") != null
                && StoreHost.findText(again.findViewById(R.id.content_frame), "zzqx") == null));
    }

    @Test
    public void historyKeepsNewestFirstWithoutRepeats() {
        // Saves w0 to w24, then w10 again: w10 moves to the front once, w24 follows, and w0 is
        // dropped, so the history keeps fewer than 25 entries.
        for (int i = 0; i < 25; i++) StoreApi.saveSearchHistory("w" + i);
        StoreApi.saveSearchHistory("w10");
        List<String> history = Arrays.asList(((String) AppPrefs.getInstance().get("searchhistory", "")).split(","));
        assertEquals("w10", history.get(0));
        assertEquals(1, Collections.frequency(history, "w10"));
        assertEquals("w24", history.get(1));
        assertFalse(history.contains("w0"));
    }

    private static SearchActivity openSearch(GameCenterActivity home) {
        home.findViewById(R.id.toolbar_search).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }
}
