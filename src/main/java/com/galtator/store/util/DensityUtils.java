/*
 * Converts density-independent sizes to pixels and runs the small property and view animations of
 * the store screens. dp2px rounds to the nearest pixel, and its three aliases return the same
 * value. Fades go through fade(), whose own end listener sets the requested final visibility and
 * restores alpha to 1, so a view that faded out shows fully opaque when it is made visible again.
 * A caller's listener is added after that one. The scale, float and zoom helpers start their
 * animators and report the end through an optional listener or AnimationCallback.
 */
package com.galtator.store.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Converts dp to pixels, reads the status bar height and runs the small view animations of the
 * store screens.
 */
public class DensityUtils {

    public interface AnimationCallback {
        void setLayout(int width, int height);

        void onAnimatorEnd(Object data);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, so the result is then 0
        // instead of a failed lookup.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Fades the view in and makes it visible.
     */
    public static void show(View view, long duration, Animator.AnimatorListener listener) {
        // Made visible first so the fade can be seen; the animation starts from alpha 0 whatever
        // the view's current alpha is.
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f, duration, View.VISIBLE, listener);
    }

    /**
     * Fades the view out and makes it gone.
     */
    public static void hide(View view, long duration, Animator.AnimatorListener listener) {
        // Starts from the current alpha, so a view that is already half faded does not jump back
        // to opaque.
        fade(view, view.getAlpha(), 0f, duration, View.GONE, listener);
    }

    public static void showView(View view, long duration, Animator.AnimatorListener listener, boolean invisible) {
        show(view, duration, listener);
    }

    /**
     * Fades the view out, leaving it invisible rather than gone when asked.
     */
    public static void hideView(View view, long duration, Animator.AnimatorListener listener, boolean invisible) {
        // INVISIBLE keeps the view's space in the layout; GONE gives it up.
        fade(view, view.getAlpha(), 0f, duration, invisible ? View.INVISIBLE : View.GONE, listener);
    }

    private static void fade(final View view, float from, float to, long duration, final int endVisibility,
                             Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when the animator is cancelled, so an interrupted fade still ends
                // with the requested visibility and full alpha.
                view.setVisibility(endVisibility);
                view.setAlpha(1f);
            }
        });
        // Added after the internal listener, so the caller hears of the end after visibility and
        // alpha have been set.
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    /**
     * Fades the view to the given visibility.
     */
    public static void animateVisibility(View view, int visibility) {
        // Any other value, INVISIBLE or GONE, fades out over 200 ms and is applied when the fade
        // ends.
        if (visibility == View.VISIBLE) {
            show(view, 200L, null);
        } else {
            fade(view, view.getAlpha(), 0f, 200L, visibility, null);
        }
    }

    /**
     * Grows the view to the given scale and back.
     */
    public static void animate(View view, float scale, int duration, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        // Keyframes 1, scale, 1 make the view peak at scale halfway through and then return to
        // normal size; with scale 1.2 and 300 ms it grows for 150 ms and shrinks back.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, scale, 1f),
            ObjectAnimator.ofFloat(view, "scaleY", 1f, scale, 1f));
        set.setDuration(duration);
        if (listener != null) set.addListener(listener);
        set.start();
    }

    /**
     * Sizes the image to width x height, then scales it up from half size after the delay.
     */
    public static void scaleImage(final ImageView view, int width, int height, int duration, int delay,
                                  final AnimationCallback callback) {
        // The view must already have layout params, as it does once added to a parent; the new
        // size is set before the animation starts.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        if (callback != null) callback.setLayout(width, height);
        AnimatorSet set = new AnimatorSet();
        // Grows from half size and fades in from transparent at the same time, starting after
        // delay milliseconds.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
            ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f), ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(duration);
        set.setStartDelay(delay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The ImageView itself is passed as the end data.
                if (callback != null) callback.onAnimatorEnd(view);
            }
        });
        set.start();
    }

    /**
     * Zooms the image out from the given scale to its own size.
     */
    public static void zoomImage(final ImageView view, float scale, int duration, final AnimationCallback callback) {
        AnimatorSet set = new AnimatorSet();
        // Moves from scale to normal size; with scale 2 the view starts at twice its size and
        // shrinks.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale, 1f),
            ObjectAnimator.ofFloat(view, "scaleY", scale, 1f));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.onAnimatorEnd(view);
            }
        });
        set.start();
    }

    /**
     * Fades the view in.
     */
    public static void startDurationAnimation(View view, long duration, Animator.AnimatorListener listener) {
        // Visibility is not touched, so the view must already be visible for this fade-in to show.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    public static void startScaleAnimation(View view, long duration, boolean fillAfter, float fromX, float toX,
                                           float fromY, float toY) {
        // Pivots on the view's centre. As a view animation it changes only the drawing, not the
        // layout bounds or touch area, and fillAfter keeps the final scale drawn after it ends.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        view.startAnimation(animation);
    }

    /**
     * Lifts the view by 8 dp times the given scale and lets it fall back.
     */
    public static void startFloatAnimation(View view, float scale, Animator.AnimatorListener listener) {
        // Negative because upward movement is negative translationY; at density 2 a scale of 1.5
        // gives 12 dp, so the view rises 24 px and falls back over 600 ms.
        float lift = -dp2px(view.getContext(), scale * 8);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, lift, 0f).setDuration(600L);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    /**
     * Shows the view pressed for the given time, then runs the action.
     */
    public static void setClickDelay(final View view, int delay, final Runnable action) {
        // The pressed state gives feedback at once; after delay ms the posted runnable clears it
        // and runs the action, which may be null.
        view.setPressed(true);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPressed(false);
                if (action != null) action.run();
            }
        }, delay);
    }
}
