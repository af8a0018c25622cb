/*
 * Builds a custom alert dialog from one inflated layout, with an optional title, icon, HTML
 * message and custom view. Up to three buttons route their clicks to DialogInterface listeners.
 * The constructor creates the dialog at once, and the fluent setters then fill and reveal parts of
 * the layout before it is shown. A click on any of the three buttons first dismisses the dialog
 * and then calls the matching listener with BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL,
 * and the comment, gift and update dialogs depend on that order. List item clicks are handled in a
 * single-choice mode or a toggling multi-choice mode.
 */
package com.galtator.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.helper.ViewUtils;

public class DialogBuilder implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Public as well as returned by getDialog; subclasses use it directly to dismiss or to change
     * window settings.
     */
    public Dialog dialog;
    private View rootView;
    private FrameLayout customPanel;
    private Context context;
    private ImageView iconView;

    /**
     * Each listener stays null until its setter runs. A click on a button without one only closes
     * the dialog.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener itemListener;
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    /**
     * Used only in multi-choice mode: one flag per list position, flipped on each item click.
     */
    private boolean[] checkedItems;
    /**
     * A value of 1 selects single-choice handling in onItemClick. Any other value, including the
     * default 0, selects multi-choice.
     */
    private int listMode;

    public DialogBuilder(Context context) {
        this.context = context;
        rootView = View.inflate(this.context, R.layout.layout_alert_dialog, null);
        iconView = ViewUtils.findView(rootView, R.id.icon);
        customPanel = ViewUtils.findView(rootView, R.id.custom);
        ViewUtils.findView(rootView, R.id.button1).setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.button2).setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.button3).setOnClickListener(this);
        // The content fills the window and the window background is made transparent, so only what
        // the layout itself draws is visible.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog = new Dialog(this.context, R.style.MCustomDialog);
        dialog.setContentView(rootView, layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Dialog getDialog() {
        return dialog;
    }

    public DialogBuilder setTitle(int titleId) {
        return setTitle(context.getString(titleId));
    }

    /**
     * Adds rather than replaces, so calling it twice stacks both views in the panel.
     */
    public DialogBuilder setCustomView(View view) {
        customPanel.addView(view);
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        return setMessage(context.getString(messageId));
    }

    /**
     * Reveals the title panel on every call, so a title set here is always visible.
     */
    public DialogBuilder setTitle(CharSequence title) {
        ViewUtils.setVisibilityById(rootView, R.id.topPanel, View.VISIBLE);
        ViewUtils.setText(rootView, R.id.alertTitle, title);
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getString(textId), listener);
    }

    public DialogBuilder setMessage(CharSequence message) {
        TextView tv = ViewUtils.findView(rootView, R.id.message);
        ViewUtils.setVisibility(tv, View.VISIBLE);
        // The message is parsed as HTML, and links in it respond to taps through
        // LinkMovementMethod.
        tv.setText(Html.fromHtml(message.toString()));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * button1 is the positive slot. This setter makes both button1 and the button panel visible,
     * while setNegativeButton only reveals the panel and fills button3.
     */
    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ViewUtils.setVisibilityById(rootView, R.id.buttonPanel, View.VISIBLE);
        ViewUtils.setVisibilityById(rootView, R.id.button1, View.VISIBLE);
        ViewUtils.setText(rootView, R.id.button1, text);
        positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(textId), listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ViewUtils.setVisibilityById(rootView, R.id.buttonPanel, View.VISIBLE);
        ViewUtils.setText(rootView, R.id.button3, text);
        negativeListener = listener;
        return this;
    }

    public DialogBuilder setIcon(int iconId) {
        iconView.setImageResource(iconId);
        return this;
    }

    protected void reportStat(int what, BaseInfo info) {
        // A null info is reported as -1 for both of its values.
        StatisticsHelper.logTiming(customPanel.getContext(), 0, what, info == null ? -1L : info.getsId(), info == null ? -1L
                : info.getOpenType());
    }
    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any listener runs. A listener that wants the dialog open
        // again must show it anew.
        dialog.dismiss();
        dialog.onDetachedFromWindow();
        // The ids map to slots: button1 is positive, button3 negative and button2 neutral.
        switch (v.getId()) {
            case R.id.button1:
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.button3:
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            case R.id.button2:
                if (neutralListener != null) {
                    neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Single-choice mode reports the position, then closes the dialog.
        if (listMode == 1) {
            itemListener.onClick(dialog, position);
            dialog.dismiss();
        } else {
            // multiple mode
            boolean checked = !checkedItems[position];
            checkedItems[position] = checked;
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            multiChoiceListener.onClick(dialog, position, checked);
        }
    }

}
