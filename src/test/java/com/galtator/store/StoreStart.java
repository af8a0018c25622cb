/*
 * Runs the program once on the Robolectric host, as a start command rather than an assertion test.
 * It lets the home activity run for a configurable time, prints every shown text, writes a PNG
 * screenshot, and then destroys the activity.
 */
package com.galtator.store;

import android.app.Activity;

import com.galtator.store.activity.GameCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the program on its Robolectric host, against the server stand-in. Prints the screen's texts and writes target/screens/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreStart {

    @Test
    public void start() throws Exception {
        StoreHost.startServer();
        StoreHost.device();
        // setup runs the activity through create, start and resume.
        ActivityController<GameCenterActivity> controller = Robolectric.buildActivity(GameCenterActivity.class).setup();
        Activity activity = controller.get();
        // The run time comes from the store.seconds system property, default 8; for example
        // -Dstore.seconds=20 runs for 20000 ms.
        StoreHost.run(Long.getLong("store.seconds", 8) * 1000);
        System.out.println("=== Screen texts ===");
        for (String text : StoreHost.texts(activity)) {
            System.out.println(text);
        }
        // The printed path is absolute, resolved from the working directory's target/screens
        // folder.
        System.out.println("=== Screenshot: " + StoreHost.screenshot(activity, "start").getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
