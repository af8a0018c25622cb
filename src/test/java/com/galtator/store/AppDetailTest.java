/*
 * Robolectric tests that start the stub server and device, open the home activity, wait for a
 * catalogue row and follow it into the app detail activity. Robolectric does not launch started
 * activities, so each next screen is built from the intent the shadow application recorded. From
 * the detail screen the tests drive the screenshot preview, the comment dialog and its checks, and
 * the gift tab through to the gift list. Assertions cover both visible texts and the stub server's
 * store, on a tall w360dp-h1400dp screen.
 */
package com.galtator.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.activity.GCSAdviseActivity;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.activity.ImagePreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App detail, comment, gift code: each from a home row of the catalogue's apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AppDetailTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test; its store is read back to check posted comments and
        // gift stock.
        server = StoreHost.startServer();
        StoreHost.device();
    }

    /** Profile with description, grade, screenshots and comments; a screenshot opens the preview at it, a tap closes it. */
    @Test
    public void appRowOpensDetailWithScreenshotPreview() throws Exception {
        AppDetailActivity detail = openCastleGuard();
        List<String> texts = StoreHost.texts(detail);
        assertTrue(texts.contains("Place archers and traps, upgrade the gate and keep the night raiders out of the keep."));
        assertTrue(texts.contains("4.8") && texts.contains("2300 ratings"));
        assertTrue(texts.contains("Great defence game, the night levels are hard."));
        assertTrue(texts.contains("Download"));

        // The second screenshot (index 1) is found by its tag, and the preview must open on that
        // page.
        View shot = withTag((ViewGroup) detail.findViewById(R.id.recycler), R.id.tag_screenshot_index, 1);
        shot.performClick();
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, nextActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Inside the pager the page image is found by its plain tag (key 0) with the same index;
        // tapping it finishes the preview.
        withTag(pager, 0, 1).performClick();
        assertTrue(preview.isFinishing());
    }

    /** An empty comment is refused with its message; a written one is kept and shows after the reload with its stars. */
    @Test
    public void commentIsPostedAndShown() throws Exception {
        final AppDetailActivity detail = openCastleGuard();
        // The comment count before posting, compared later with one more after the post succeeds.
        int kept = server.getStore().getComments(3).size();
        // Content made only of spaces counts as empty and is refused.
        Dialog dialog = openCommentDialog(detail, "Dee", "   ");
        dialog.findViewById(R.id.button1).performClick();
        StoreHost.run(300);
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());
        // The form stays open with what was typed, to be put right.
        assertTrue(dialog.isShowing());
        assertEquals("Dee", ((EditText) dialog.findViewById(R.id.comment_nikename)).getText().toString());

        // A long paste is cut to the 100 characters allowed.
        dialog = openCommentDialog(detail, "Dee", new String(new char[5000]).replace('\0', 'a'));
        // 5000 'a' characters were set, but the field keeps only 100, so the field itself enforces
        // the limit.
        assertEquals(100, ((EditText) dialog.findViewById(R.id.comment_content)).length());
        dialog = openCommentDialog(detail, "Dee", "Held the gate all night.");
        ((RatingBar) dialog.findViewById(R.id.comment_ratingBar)).setRating(3);
        dialog.findViewById(R.id.button1).performClick();
        // Polls for up to 10 seconds until the reloaded list shows the new comment.
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(detail).contains("Held the gate all night.")));
        assertEquals(kept + 1, server.getStore().getComments(3).size());
        assertEquals("Thanks for your comment", ShadowToast.getTextOfLatestToast());
        // Each comment draws its own whole stars: the posted 3, the catalogue's 5 and 4.
        assertEquals(3f, starsOf(detail, "Held the gate all night."), 0f);
        assertEquals(5f, starsOf(detail, "Great defence game, the night levels are hard."), 0f);
        assertEquals(4f, starsOf(detail, "Fun but the last wave is too long."), 0f);
    }

    /** The stars drawn on the comment row that shows this text. */
    private static float starsOf(AppDetailActivity detail, String text) {
        // Climbs from the text view through its parents until one holds a discuss_ratingBar; that
        // ancestor is taken as the comment row.
        View row = StoreHost.findText(detail.getWindow().getDecorView(), text);
        while (row.findViewById(R.id.discuss_ratingBar) == null) row = (View) row.getParent();
        return ((RatingBar) row.findViewById(R.id.discuss_ratingBar)).getRating();
    }

    /** Without the game the gift asks to install it; with it a code is received, copied, and "my gifts" lists it. */
    @Test
    public void giftCodeIsReceivedCopiedAndListed() throws Exception {
        AppDetailActivity detail = openCastleGuard();
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab (index 1) is the one whose Claim button is clicked next.
        StoreHost.run(300);
        StoreHost.clickText(detail, "Claim");
        StoreHost.run(300);
        // With the package not installed, Claim gives this prompt instead of a code.
        assertTrue(StoreHost.texts(detail).contains("Install the game first to get this gift"));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.stubgames.castleguard";
        // Registers the game's package with the shadow package manager, so the app now sees it as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        // Remaining codes for gift 501, read before the claim to check that exactly one is taken.
        int stock = server.getStore().giftCodesLeft(501);
        StoreHost.clickText(detail, "Claim");
        final TextView codeView = ShadowDialog.getLatestDialog().findViewById(R.id.gift_code);
        // The dialog text may carry a label before the code; the pattern needs it only to end in
        // CG-, a word, a dash and a word.
        assertTrue(StoreHost.runUntil(5000, () -> codeView.getText().toString().matches(".*CG-\\w+-\\w+")));
        // Keeps the text from CG- onward, so "Your code: CG-AB12-CD34" becomes "CG-AB12-CD34".
        final String code = codeView.getText().toString().replaceAll(".*(CG-)", "$1");
        assertEquals(stock - 1, server.getStore().giftCodesLeft(501));
        // The dialog's first button copies the code to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        GCSAdviseActivity.start(RuntimeEnvironment.getApplication(), "My gifts", 305, 600);
        // The gift list is built from the recorded intent, then polled until the claimed code
        // appears next to the gift's name.
        final Activity mine = Robolectric.buildActivity(GCSAdviseActivity.class, nextActivity()).setup().get();
        assertTrue(StoreHost.runUntil(5000, () -> StoreHost.texts(mine).contains(code)));
        assertTrue(StoreHost.texts(mine).contains("Castle Guard starter pack"));
    }

    private AppDetailActivity openCastleGuard() throws Exception {
        final GameCenterActivity home = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // The home list loads from the stub server, so the test waits up to 15 seconds for the
        // game's row.
        assertTrue(StoreHost.runUntil(15000, () -> StoreHost.texts(home).contains("Castle Guard")));
        StoreHost.clickText(home, "Castle Guard");
        final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, nextActivity()).setup().get();
        // Waits for a known comment, so the detail's comments have loaded before any test goes on.
        assertTrue(StoreHost.runUntil(10000, () -> StoreHost.texts(detail).contains("Fun but the last wave is too long.")));
        return detail;
    }

    private static Dialog openCommentDialog(AppDetailActivity detail, String name, String text) {
        detail.findViewById(R.id.grade_comment).performClick();
        // The dialog opened by the grade_comment click is the latest one the shadow recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_nikename)).setText(name);
        ((EditText) dialog.findViewById(R.id.comment_content)).setText(text);
        return dialog;
    }

    private static Intent nextActivity() {
        // getNextStartedActivity consumes the recorded intent, so each call returns the next
        // activity started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view carrying this screenshot index under this tag key (0: the plain tag). */
    private static View withTag(ViewGroup group, int key, int index) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Integer.valueOf(index).equals tolerates views with no tag. Key 0 reads the plain
            // tag; any other key reads the keyed tag.
            if (Integer.valueOf(index).equals(key == 0 ? child.getTag() : child.getTag(key))) {
                return child;
            }
            // Depth-first: subtrees are searched in child order and the first match wins, while
            // null means no view in the tree carries the index.
            View found = child instanceof ViewGroup ? withTag((ViewGroup) child, key, index) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
