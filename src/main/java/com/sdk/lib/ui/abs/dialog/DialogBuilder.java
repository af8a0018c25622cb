/*
 * Builds a dialog entirely in code when the builder is constructed: a vertical panel holds a
 * hidden title, a body frame with a hidden message, and a hidden button bar, and each setter fills
 * in and reveals its part. The Dialog exists from the constructor on, so create and getDialog
 * return the same object, and setters called later still change it. Buttons are made lazily by
 * addButton, which places them in the bar and routes each click to the caller's listener with that
 * button's which code.
 */
package com.sdk.lib.ui.abs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the SDK's dialogs in code: title, message or custom view, and up to two buttons. The
 * button set by setNegativeButton reports DialogInterface.BUTTON_NEUTRAL, as its listeners expect.
 */
public class DialogBuilder {

    protected Dialog dialog;
    protected Context context;

    private LinearLayout panel;
    private TextView titleView;
    private TextView messageView;
    private FrameLayout bodyView;
    private LinearLayout buttonBar;
    private TextView positiveView;
    private TextView neutralView;

    public DialogBuilder(Context context) {
        this(context, 0);
    }

    /**
     * @param style 0 for the builder's white panel; any other value gives a bare panel for a
     *              custom view that draws its own background
     */
    public DialogBuilder(Context context, int style) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the panel's rounded corners show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Pixels per dip truncated to an int; density 3 gives 3, so 16 * dp is 48 px and the
        // corner radius 24 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Only style 0 gets the white rounded background; any other style leaves the panel bare.
        if (style == 0) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * dp);
            panel.setBackground(bg);
        }

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(16 * dp, 16 * dp, 16 * dp, 0);
        // Hidden until setTitle, so a dialog without a title leaves no empty top padding.
        titleView.setVisibility(View.GONE);
        panel.addView(titleView);

        bodyView = new FrameLayout(context);
        bodyView.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        bodyView.addView(messageView);
        panel.addView(bodyView);

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setVisibility(View.GONE);
        panel.addView(buttonBar);

        dialog.setContentView(panel);
        // The window is 85% of the screen width (1080 px gives 918 px), and its height follows the
        // content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        // Gives the panel FrameLayout params that fill the window width; setMargins can replace
        // them later.
        setMargins(0, 0, 0, 0);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(context.getResources().getString(resId));
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setMessageColor(int resId, int colorRes) {
        setMessageColor(context.getResources().getString(resId), colorRes);
    }

    /**
     * The message may carry simple HTML such as a font colour.
     */
    public void setMessageColor(String message, int colorRes) {
        // Html.fromHtml parses the tags; colorRes is a colour resource id, not a colour value.
        messageView.setText(Html.fromHtml(message));
        messageView.setTextColor(ContextCompat.getColor(context, colorRes));
        messageView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        positiveView = addButton(positiveView, resId, DialogInterface.BUTTON_POSITIVE, listener);
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        neutralView = addButton(neutralView, resId, DialogInterface.BUTTON_NEUTRAL, listener);
    }

    private TextView addButton(TextView button, int resId, final int which, final DialogInterface.OnClickListener listener) {
        // The button is made only once; calling the setter again only replaces its text and click
        // listener.
        if (button == null) {
            button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            button.setPadding(0, 12 * dp, 0, 12 * dp);
            button.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // The neutral button stands left of the positive one.
            buttonBar.addView(button, which == DialogInterface.BUTTON_NEUTRAL ? 0 : buttonBar.getChildCount(), lp);
            buttonBar.setVisibility(View.VISIBLE);
        }
        button.setText(resId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener closes it; without
                // one, a click just dismisses it.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return button;
    }

    /**
     * Replaces the message with the given view.
     */
    public void setCustomView(View view) {
        // Removing all views also drops messageView, so setMessage called after this no longer
        // shows on screen.
        bodyView.removeAllViews();
        bodyView.addView(view);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Replaces the body's default 16/12 dp padding; the values are pixels.
        bodyView.setPadding(left, top, right, bottom);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        panel.setLayoutParams(lp);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Returns the dialog built in the constructor; nothing is assembled here.
     */
    public Dialog create() {
        return dialog;
    }
}
