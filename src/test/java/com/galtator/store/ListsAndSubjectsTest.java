package com.galtator.store;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.fragment.GameFragment;
import com.galtator.store.fragment.PageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ListsAndSubjectsTest {

    @Before
    public void setUp() throws Exception {
        StoreHost.startServer();
        StoreHost.device();
    }

    static PageFragment page(GameCenterActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GameFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof PageFragment && ((PageFragment) c).getType() == type) return (PageFragment) c;
                }
            }
        }
        return null;
    }

    static void dump(PageFragment p) {
        RecyclerView rv = p.getRecyclerView();
        System.out.println("ITEMS " + p.getAdapter().getItemCount() + " children " + rv.getChildCount());
        for (int i = 0; i < p.getAdapter().getItemCount(); i++) {
            System.out.println("  item " + i + " " + p.getAdapter().getItem(i).getClass().getSimpleName() + " view " + p.getAdapter().getItemViewType(i)
                + " st " + p.getAdapter().getItem(i).getShowType() + " " + p.getAdapter().getItem(i).getTitle());
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            System.out.println("  child " + i + " " + rv.getChildViewHolder(v).getClass().getSimpleName() + " h=" + v.getHeight());
        }
    }


    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    static boolean click(android.app.Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        System.out.println("CLICK " + text + " -> " + v);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        System.out.println("   clickable " + v);
        return v != null && v.performClick();
    }

    static android.app.Activity next() {
        android.content.Intent i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("STARTED " + i + " " + (i == null ? null : i.getExtras()));
        if (i == null) return null;
        try {
            Class<? extends android.app.Activity> c = (Class<? extends android.app.Activity>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static void shot(android.app.Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/issue3-" + name + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }

    static void bar(android.app.Activity a) {
        android.view.ViewGroup ct = a.findViewById(com.ddmnq.store.R.id.collapsingtoolbar_layout);
        View ab = a.findViewById(com.ddmnq.store.R.id.appbar);
        System.out.println("BAR appbar h=" + ab.getHeight() + " top=" + ab.getTop() + " ct h=" + ct.getHeight() + " children=" + ct.getChildCount());
        for (int i = 0; i < ct.getChildCount(); i++) System.out.println("   ct child " + ct.getChildAt(i) + " h=" + ct.getChildAt(i).getHeight() + " vis=" + ct.getChildAt(i).getVisibility());
        PageFragment q = page((GameCenterActivity) a, 201);
        PageFragment r = page((GameCenterActivity) a, 202);
        if (q != null) System.out.println("   q visible=" + org.robolectric.util.ReflectionHelpers.getField(q, "visible") + " refreshing=" + q.isRefreshing() + " first=" + q.getLayoutType());
        if (r != null) System.out.println("   r visible=" + org.robolectric.util.ReflectionHelpers.getField(r, "visible") + " refreshing=" + r.isRefreshing() + " first=" + r.getLayoutType());
    }

    @Test
    public void explore() throws Exception {
        final GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(activity).contains("Castle Guard")));
        StoreHost.run(1000);
        System.out.println("TEXTS " + StoreHost.texts(activity));
        shot(activity, "quality");
        bar(activity);
        android.support.design.widget.TabLayout tabs = activity.findViewById(com.ddmnq.store.R.id.tab_layout);
        for (int t = 1; t < tabs.getTabCount(); t++) {
            tabs.getTabAt(t).select();
            StoreHost.run(2500);
            System.out.println("TAB " + t + " " + tabs.getTabAt(t).getText() + " TEXTS " + StoreHost.texts(activity));
            shot(activity, "tab" + t);
            bar(activity);
        }
        PageFragment cat = page(activity, 203);
        if (cat != null) dump(cat);
        for (int t = 0; t < tabs.getTabCount(); t++) if ("Category".equals(String.valueOf(tabs.getTabAt(t).getText()))) tabs.getTabAt(t).select();
        StoreHost.run(1500);
        click(activity, "Puzzle and Casual");
        android.app.Activity classify = next();
        if (classify != null) {
            StoreHost.run(3000);
            System.out.println("CLASSIFY TEXTS " + StoreHost.texts(classify));
            shot(classify, "classify");
        }
        click(activity, "Cards");
        classify = next();
        if (classify != null) {
            StoreHost.run(3000);
            System.out.println("CLASSIFY2 TEXTS " + StoreHost.texts(classify));
        }
        tabs.getTabAt(0).select();
        StoreHost.run(1500);
        quality(activity);
    }

    void quality(GameCenterActivity activity) throws Exception {
        PageFragment quality = page(activity, 201);
        quality.getRecyclerView().scrollToPosition(0);
        StoreHost.run(1000);
        System.out.println("Q TEXTS " + StoreHost.texts(activity));
        click(activity, "Weekend picks");
        android.app.Activity subject = next();
        if (subject != null) {
            StoreHost.run(3000);
            System.out.println("SUBJECT TEXTS " + StoreHost.texts(subject));
            shot(subject, "subject");
        }
        click(activity, "Gift center");
        subject = next();
        if (subject != null) {
            StoreHost.run(3000);
            System.out.println("GIFTSUBJECT TEXTS " + StoreHost.texts(subject));
            shot(subject, "giftsubject");
            click(subject, "Castle Guard");
            android.app.Activity gifts = next();
            if (gifts != null) {
                StoreHost.run(3000);
                System.out.println("GIFTPAGE TEXTS " + StoreHost.texts(gifts));
                shot(gifts, "giftpage");
            }
        }
    }
}
