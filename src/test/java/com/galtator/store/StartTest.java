package com.galtator.store;

import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.fragment.GameFragment;
import com.galtator.store.fragment.WelcomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S1: the splash hands over to home, whose featured tab lists the catalogue's apps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StoreHost.startServer();
        StoreHost.device();
    }

    @Test
    public void splashThenHomeListsCatalogueApps() throws Exception {
        final GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof WelcomeFragment);
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(activity).contains("Castle Guard")));
        assertTrue(activity.welcomeDismissed);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof GameFragment);
        assertTrue(StoreHost.texts(activity).contains("Rank"));
        assertFalse(activity.isWelcomeShowing());
    }
}
