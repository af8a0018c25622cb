/*
 * Slides a floating image button partly off the right edge and back, and decides what a tap on it
 * does. hide and show run translationX animations through ViewCompat. Each marks itself busy
 * through a flag that its listener callbacks set and clear. isHidden reads the same translation to
 * tell the two states apart. onFabClick ties them together: a tap on the shown button launches the
 * play SDK, and a tap on the tucked-away button only slides it back.
 */
package com.galtator.store.control;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.dalrarel.gamebridge.sdk.launcher.PlaySDKLauncher;
import com.galtator.store.App;
import com.galtator.store.helper.StatisticsHelper;

public class FloatingBtnAnimator {

    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    /**
     * Created lazily on the first getInstance call and shared by every caller, so the two busy
     * flags below apply across all buttons passed in.
     */
    private static FloatingBtnAnimator instance;
    private boolean hideAnimating = false;
    private boolean showAnimating = false;

    private FloatingBtnAnimator(){
    }

    public static FloatingBtnAnimator getInstance() {
        if (instance == null) {
            instance = new FloatingBtnAnimator();
        }
        return instance;
    }

    public boolean isHidden(ImageView floatingBtn) {
        if (floatingBtn == null) {
            return false;
        }
        // Any positive translation counts as hidden, so a button caught partway through either
        // animation also reads as hidden.
        return floatingBtn.getTranslationX() > 0;
    }

    public void hide(ImageView floatingBtn) {
        if (floatingBtn == null || hideAnimating) {
            return;
        }
        // 向右平移自身宽度的三分之二
        int trans = floatingBtn.getWidth() * 2 / 3;
        // Example: a 90-pixel-wide button moves 180 / 3 = 60 pixels right, leaving 30 pixels on
        // screen. Below API 14 neither hide nor show moves anything.
        if (Build.VERSION.SDK_INT >= 14) {
            ViewCompat.animate(floatingBtn).translationX(trans).setInterpolator(interpolator).withLayer().
                    setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            hideAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            hideAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            hideAnimating = false;
                        }
                    }).start();
        }
    }

    public void show(ImageView floatingBtn) {
        if (floatingBtn == null || showAnimating) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 14) {
            ViewCompat.animate(floatingBtn).translationX(0.0F).setInterpolator(interpolator).withLayer().
                    setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            showAnimating = true;
                            // Clearing the hide flag here keeps a hide that this show interrupted
                            // from blocking the next hide call.
                            hideAnimating = false;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            showAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            showAnimating = false;
                        }
                    }).start();
        }
    }

    public void onFabClick(ImageView floatingBtn) {
        if (floatingBtn == null) {
            return;
        }
        // Only a button whose translation is zero or less logs the event and launches the SDK; a
        // tap on a shifted button is spent bringing it back.
        if (!isHidden(floatingBtn)) {
            Context context = App.getInstance().getApplicationContext();
            StatisticsHelper.logEvent(context , -6001 , 200);
            PlaySDKLauncher.startPlaySDK(context);
            return;
        }
        show(floatingBtn);
    }

}
