package com.galtator.store;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.activity.GameCenterActivity;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.widgets.DownloadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: cloud game downloads through the SDK's own engine, and the SDK's local download list. */
@RunWith(RobolectricTestRunner.class)
public class CloudDownloadTest {
    private static final String PKG = "com.stubgames.rallystorm";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StoreHost.startServer();
        StoreHost.device();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void explore() throws Exception {
        server.setFileRate(300);
        System.out.println("URI " + com.sdk.lib.download.DownloadTask.CONTENT_URI + " auth " + com.sdk.lib.provider.DownloadProvider.authority + " q " + app.getContentResolver().query(com.sdk.lib.download.DownloadTask.CONTENT_URI, null, null, null, null));
        final GameCenterActivity home = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        assertTrue(StoreHost.runUntil(15000, () -> home.findViewById(R.id.floating_btn) != null && home.findViewById(R.id.floating_btn).isShown()));
        home.findViewById(R.id.floating_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("started " + next);
        final Activity list = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        StoreHost.runUntil(10000, () -> StoreHost.texts(list).contains("Castle Guard"));
        System.out.println("texts " + StoreHost.texts(list));
        final RecyclerView recycler = find(list.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            recycler.scrollToPosition(i);
            StoreHost.run(200);
        }
        final DownloadView button = button(recycler);
        System.out.println("button " + button + " " + (button == null ? "" : button.getText()));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.sdk.cloud.helper.DownloadDispatcher.addListener((a, b, c) -> System.out.println("PROGRESS " + a + " " + b + " " + c + " btn " + button(recycler).getText()), "x");
        System.out.println("LISTENERS " + org.robolectric.util.ReflectionHelpers.getStaticField(com.sdk.cloud.helper.DownloadDispatcher.class, "listeners") + " adapter " + recycler.getAdapter());
        button.performClick();
        StoreHost.runUntil(8000, () -> { return shadowOf(app).peekNextStartedActivity() != null; });
        System.out.println("next " + shadowOf(app).getNextStartedActivity() + " btn " + button(recycler).getText() + " rows " + com.sdk.lib.download.DownloadTask.queryAll(app).size() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("texts " + StoreHost.texts(list));
        DownloadView b2 = button(recycler);
        System.out.println("q " + com.sdk.lib.download.DownloadTask.queryByPackage(app, PKG) + " url3 " + ((CloudItem) b2.getTag()).getUrl3() + " upd " + ((CloudItem) b2.getTag()).getUpdateTime2());
        com.sdk.cloud.CloudSdk.getInstance().refreshDownloadUIState(list, (CloudItem) b2.getTag(), b2, null);
        System.out.println("after refresh " + b2.getText());
        for (com.sdk.lib.download.DownloadTask t : com.sdk.lib.download.DownloadTask.queryAll(app)) System.out.println("row " + t.packageName + " state " + t.state + " size " + t.totalSize + " file " + com.sdk.lib.download.storage.StorageManager.getTaskFilePath(app, t) + " " + new java.io.File(com.sdk.lib.download.storage.StorageManager.getTaskFilePath(app, t)).length() + " tmp " + new java.io.File(com.sdk.lib.download.storage.StorageManager.getTempFilePath(app, t.downloadUrl)).length());
    }

    private static DownloadView button(View root) {
        for (DownloadView v : all(root, DownloadView.class)) {
            if (v.getTag() instanceof CloudItem && PKG.equals(((CloudItem) v.getTag()).getUrl3())) return v;
        }
        return null;
    }

    private static <T> T find(View root, Class<T> cls) {
        java.util.List<T> l = all(root, cls);
        return l.isEmpty() ? null : l.get(0);
    }

    private static <T> java.util.List<T> all(View root, Class<T> cls) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
        }
        return out;
    }
}
