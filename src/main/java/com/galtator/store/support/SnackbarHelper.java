/*
 * Shows short messages and callback-driven snackbars. A message with a view becomes a Snackbar,
 * and the newest one is kept in the weak current reference so dismiss() can close it. Without a
 * view the message falls back to a Toast on the application context, which dismiss() cannot reach.
 * Every callback variant resolves its text and then calls build(). build() wires the action button
 * and the optional custom button, lets the callback style the views before showing, and ties a
 * root-view touch listener to the time the snackbar is on screen.
 */
package com.galtator.store.support;

import android.support.design.widget.Snackbar;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ddmnq.store.R;
import com.galtator.store.App;

import java.lang.ref.WeakReference;

/**
 * Shows the app's snackbars: plain messages, and prompts with the snackbar's action button plus a
 * custom button (id btn_delete) that report to a SnackbarCallback. Without a view a Toast is shown.
 */
public class SnackbarHelper {

    /**
     * Call order for a snackbar from build(): initSnackbarView once before it appears, then
     * onSnackbarShown, then any touch and click calls while it is up, and last onSnackbarDismissed
     * with Snackbar.Callback's dismiss event code.
     */
    public interface SnackbarCallback {
        void initSnackbarView(Snackbar snackbar, TextView textView, Button actionButton, View customButton);

        void onActionBtnClick(View view, Snackbar snackbar);

        void onCustomBtnClick(View view, Snackbar snackbar);

        /**
         * Receives touches on the window's root view while the snackbar is shown; returning true
         * consumes the touch.
         */
        boolean onParentTouch(Snackbar snackbar, View parent, MotionEvent event);

        void onSnackbarShown(Snackbar snackbar);

        void onSnackbarDismissed(Snackbar snackbar, int event);
    }

    /**
     * Empty implementations, so a caller overrides only the calls it needs; onParentTouch returns
     * false and lets every touch pass through.
     */
    public static class SnackbarClickAdapter implements SnackbarCallback {
        @Override
        public void initSnackbarView(Snackbar snackbar, TextView textView, Button actionButton, View customButton) {
        }

        @Override
        public void onActionBtnClick(View view, Snackbar snackbar) {
        }

        @Override
        public void onCustomBtnClick(View view, Snackbar snackbar) {
        }

        @Override
        public boolean onParentTouch(Snackbar snackbar, View parent, MotionEvent event) {
            return false;
        }

        @Override
        public void onSnackbarShown(Snackbar snackbar) {
        }

        @Override
        public void onSnackbarDismissed(Snackbar snackbar, int event) {
        }
    }

    /**
     * Weak, so a remembered snackbar never keeps its view tree alive; only showMessage(View, int)
     * and build() set it, not the Toast paths or createActionPair.
     */
    private static WeakReference<Snackbar> current;

    public static void show(int msg) {
        showMessage(msg);
    }

    public static void showMessage(int msg) {
        showMessage(App.getInstance().getString(msg));
    }

    public static void showMessage(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(View view, int msg) {
        showMessage(view, msg);
    }

    public static void showSnackbar(View view, int msg) {
        showMessage(view, msg);
    }

    public static void showMessage(View view, int msg) {
        // A null view cannot host a Snackbar, so the same text is shown as a Toast instead.
        if (view == null) {
            showMessage(msg);
            return;
        }
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        // Only the newest snackbar is remembered; an earlier one can no longer be closed through
        // dismiss().
        current = new WeakReference<>(snackbar);
        snackbar.show();
    }

    public static void dismiss() {
        // The reference may already have been cleared by garbage collection, and then nothing is
        // dismissed; current is reset either way, so a second call does nothing.
        Snackbar snackbar = current == null ? null : current.get();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        current = null;
    }

    /**
     * An indefinite snackbar, not yet shown, with a "delete" button; the caller listens to the button.
     */
    public static Pair<Snackbar, Button> createActionPair(View view) {
        // Unlike the message methods there is no Toast fallback here; callers get null and must
        // check for it.
        if (view == null) {
            return null;
        }
        Snackbar snackbar = Snackbar.make(view, R.string.dialog_delete_title, Snackbar.LENGTH_INDEFINITE);
        // The snackbar is neither shown nor stored in current here; the caller shows it and
        // attaches its own listener to the returned button.
        Button button = addCustomButton(snackbar);
        button.setText(R.string.gift_state_delete);
        return new Pair<>(snackbar, button);
    }

    public static void showWithCallback(View view, int msg, SnackbarCallback callback) {
        // The view must not be null on the callback paths, because its context is read to resolve
        // the text; an actionText of 0 means no action button.
        build(view, view.getContext().getString(msg), 0, false, callback, Snackbar.LENGTH_SHORT);
    }

    public static void show(View view, int msg, int actionText, boolean showCustomBtn, SnackbarCallback callback, int duration) {
        build(view, view.getContext().getString(msg), actionText, showCustomBtn, callback, duration);
    }

    /**
     * CharSequence variants pass the text through unchanged, int variants resolve it with the
     * view's context, and all of them end in build().
     */
    public static void showSnackbar(View view, CharSequence msg, int actionText, boolean showCustomBtn, SnackbarCallback callback, int duration) {
        build(view, msg, actionText, showCustomBtn, callback, duration);
    }

    public static void showSnackbar(View view, int msg, int actionText, boolean showCustomBtn, SnackbarCallback callback, int duration) {
        build(view, view.getContext().getString(msg), actionText, showCustomBtn, callback, duration);
    }

    public static void showActionSnackbar(View view, CharSequence msg, int actionText, boolean showCustomBtn, SnackbarCallback callback, int duration) {
        build(view, msg, actionText, showCustomBtn, callback, duration);
    }

    public static void showActionSnackbar(View view, int msg, int actionText, boolean showCustomBtn, SnackbarCallback callback, int duration) {
        build(view, view.getContext().getString(msg), actionText, showCustomBtn, callback, duration);
    }

    public static void showWithActions(View view, int msg, int actionText, boolean showCustomBtn, SnackbarCallback callback, int duration) {
        build(view, view.getContext().getString(msg), actionText, showCustomBtn, callback, duration);
    }

    private static Button addCustomButton(Snackbar snackbar) {
        // Relies on the snackbar view's first child being the layout that holds the text and the
        // action button; the new button is appended after them in that row.
        ViewGroup content = (ViewGroup) ((ViewGroup) snackbar.getView()).getChildAt(0);
        Button button = new Button(content.getContext());
        button.setId(R.id.btn_delete);
        content.addView(button);
        return button;
    }

    private static void build(final View view, CharSequence msg, int actionText, boolean showCustomBtn,
                              final SnackbarCallback callback, int duration) {
        // callback must not be null: initSnackbarView and every listener below call it without a
        // check.
        final Snackbar snackbar = Snackbar.make(view, msg, duration);
        final View parent = view.getRootView();
        Button customButton = null;
        // 0 counts as no action text, so setAction is skipped.
        if (actionText != 0) {
            snackbar.setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onActionBtnClick(v, snackbar);
                }
            });
        }
        if (showCustomBtn) {
            customButton = addCustomButton(snackbar);
            customButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCustomBtnClick(v, snackbar);
                }
            });
        }
        View snackbarView = snackbar.getView();
        // Runs before show() so the styling applies from the first frame; customButton is null
        // when showCustomBtn is false.
        callback.initSnackbarView(snackbar, (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text),
                (Button) snackbarView.findViewById(android.support.design.R.id.snackbar_action), customButton);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar sb) {
                // The root view's touch listener is set only while the snackbar is up and replaces
                // any listener it had; onDismissed sets it to null.
                parent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return callback.onParentTouch(snackbar, v, event);
                    }
                });
                callback.onSnackbarShown(sb);
            }

            @Override
            public void onDismissed(Snackbar sb, int event) {
                parent.setOnTouchListener(null);
                callback.onSnackbarDismissed(sb, event);
            }
        });
        current = new WeakReference<>(snackbar);
        snackbar.show();
    }
}
