package com.galtator.store;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ddmnq.store.R;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.activity.SubjectDetailActivity;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.GameFragment;
import com.galtator.store.fragment.WelcomeFragment;
import com.galtator.store.helper.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash hands over to home, whose featured tab lists the catalogue's apps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StoreHost.newProcess();
        StoreHost.startServer();
        StoreHost.device();
    }

    @Test
    public void splashThenHomeListsCatalogueApps() throws Exception {
        final GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Right after setup, before the main looper has run, the splash is the first fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof WelcomeFragment);
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(activity).contains("Castle Guard")));
        // Once the catalogue's text is visible, the splash must have been dismissed and the home
        // fragment must have taken its place.
        assertTrue(activity.welcomeDismissed);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof GameFragment);
        assertTrue(StoreHost.texts(activity).contains("Rank"));
        assertFalse(activity.isWelcomeShowing());
    }

    /** Second start: the server's first-screen image shows and opens its subject; leaving home afterwards does not throw. */
    @Test
    public void secondStartShowsFirstScreenImageAndHomeLeavesCleanly() throws Exception {
        // Stored before the activity is built, so the start reads it as a returning user.
        AppPrefs.getInstance().put("firstEntryGameCenter", false);
        ActivityController<GameCenterActivity> controller = Robolectric.buildActivity(GameCenterActivity.class).setup();
        GameCenterActivity activity = controller.get();
        ImageView image = activity.findViewById(R.id.iv_advance);
        // Waits for both a loaded drawable and a BaseInfo tag, because the click opens the item
        // carried in that tag.
        assertTrue(StoreHost.runUntil(10000, () -> image.getDrawable() != null && image.getTag() instanceof BaseInfo));
        image.performClick();
        // Builds whatever activity the click started, with no extra running time.
        Activity subject = StoreHost.startNext(0);
        assertTrue(subject instanceof SubjectDetailActivity);
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(subject).contains("Deep Sea Quest")));
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(activity).contains("Castle Guard")));
        // Glide clears each of its targets still alive when the activity goes (the splash image's may be collected already)
        Glide.with(activity).clear(image);
        // Drives home through the rest of its lifecycle so errors in its teardown surface in this
        // test.
        controller.pause().stop().destroy();
    }
}
