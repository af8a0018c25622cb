package com.galtator.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.activity.GameCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudGamesTest {

    @Before
    public void setUp() throws Exception {
        StoreHost.startServer();
        StoreHost.device();
    }

    @Test
    public void explore() throws Exception {
        final GameCenterActivity home = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(home).contains("Castle Guard")));
        final ImageView fab = (ImageView) home.findViewById(R.id.floating_btn);
        System.out.println("FAB " + fab + " vis=" + (fab == null ? -1 : fab.getVisibility()));
        StoreHost.runUntil(5000, () -> fab.isShown());
        System.out.println("FAB shown=" + fab.isShown());
        fab.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("STARTED " + intent);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity list = Robolectric.buildActivity(cls, intent).setup().get();
        StoreHost.run(6000);
        System.out.println("TEXTS " + StoreHost.texts(list));
        System.out.println("REQS " + StoreHost.startServer().getCloud().getRequests());
        System.out.println("LOGS " + StoreHost.startServer().getLogUploads().size());
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) findCls(list.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        System.out.println("RV state=" + rv.getScrollState() + " off=" + rv.computeVerticalScrollOffset() + " lm=" + rv.getLayoutManager() + " count=" + rv.getAdapter().getItemCount() + " range=" + rv.computeVerticalScrollRange() + " h=" + rv.getHeight());
        clickText(list, "Castle Guard");
        Intent di = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("STARTED2 " + di);
        final Activity detail = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(di.getComponent().getClassName()), di).setup().get();
        StoreHost.run(5000);
        System.out.println("TEXTS2 " + StoreHost.texts(detail));
        System.out.println("REQS2 " + StoreHost.startServer().getCloud().getRequests().size());
        java.util.List<View> shots = new java.util.ArrayList<>();
        findAll(detail.getWindow().getDecorView(), com.sdk.cloud.widgets.VideoCoverView.class, shots);
        System.out.println("SHOTS " + shots.size());
        View shot = shots.size() > 1 ? shots.get(1) : null;
        System.out.println("SHOT " + shot);
        if (shot != null) {
            shot.performClick();
            Intent pi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("STARTED3 " + pi);
            final Activity prev = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(pi.getComponent().getClassName()), pi).setup().get();
            StoreHost.run(2000);
            System.out.println("TEXTS3 " + StoreHost.texts(prev));
            prev.onBackPressed();
            StoreHost.run(500);
            System.out.println("PREVFIN " + prev.isFinishing());
        }
        detail.onBackPressed();
        StoreHost.run(1500);
        System.out.println("DETFIN " + detail.isFinishing());
        StoreHost.run(3000);
        System.out.println("LOGS2 " + StoreHost.startServer().getLogUploads().size());
        for (stub.server.StubServer.Upload u : StoreHost.startServer().getLogUploads()) {
            System.out.println("UPLOAD " + u.host + " " + u.path);
            for (Object e : u.events()) System.out.println("  EVENT " + e);
        }
        System.out.println("REQSALL " + StoreHost.startServer().getCloud().getRequests());
    }

    static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void findAll(View v, Class<?> c, java.util.List<View> out) {
        if (c.isInstance(v) && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), c, out);
    }

    static View findCls(View v, Class<?> c) {
        if (c.isInstance(v) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = findCls(((ViewGroup) v).getChildAt(i), c); if (f != null) return f; }
        return null;
    }
}
