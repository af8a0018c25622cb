/*
 * Collects a star rating, a nickname and comment text in a builder dialog, and hands a complete
 * comment to the fragment registered under id 601. The constructor puts the form into the
 * builder's custom panel, wires both buttons back to this class and logs a view event for the app.
 * This class also watches the content field, so the counter label follows its length up to the
 * 100-character cap. Posting checks the fields in a fixed order. When a check fails, it shows a
 * message and reopens the same dialog, so the typed text is kept.
 */
package com.galtator.store.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.support.SnackbarHelper;
import com.galtator.store.window.InstanceRegistry;

/**
 * Comment dialog for post comment to server.
 */
public class CommentDialog extends DialogBuilder implements DialogInterface.OnClickListener, TextWatcher {
    RatingBar ratingBar;
    EditText nicknameInput;
    EditText contentInput;
    TextView countText;
    TextView titleText;
    View view;
    int textCount = 0;
    /**
     * The app being commented on. Its id goes to the statistics event and to the receiving
     * fragment.
     */
    BaseInfo info;
    /**
     * Labels indexed by star count. The array needs at least six entries, because index 5 is read
     * for the default rating and any whole rating from 0 to 5 can be looked up.
     */
    String[] starLevels;
    public CommentDialog(Context context, BaseInfo info) {
        super(context);
        this.info = info;
        starLevels = context.getResources().getStringArray(R.array.discuss_star_level);
        // Keeps the soft keyboard shown whenever the dialog window has input focus, so typing can
        // start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_comment, null);
        setCustomView(view);
        bindViews(context);
        setNegativeButton(R.string.btn_cancel, this);
        setPositiveButton(R.string.btn_post_comment, this);
        reportAppView(context, info.getAppId());
    }

    private void bindViews(Context context) {
        ratingBar = (RatingBar) view.findViewById(R.id.comment_ratingBar);
        nicknameInput = (EditText) view.findViewById(R.id.comment_nikename);
        contentInput = (EditText) view.findViewById(R.id.comment_content);
        titleText = (TextView) view.findViewById(R.id.title);
        contentInput.addTextChangedListener(this);

        countText = (TextView) view.findViewById(R.id.comment_count);
        // Starts the counter at 0, matching textCount; later values come from afterTextChanged.
        countText.setText(context.getString(R.string.comment_opinion_text_count, textCount));
        // Defaults to five stars and shows the matching label, so an untouched dialog still passes
        // the zero-star check.
        ratingBar.setRating(5);
        titleText.setText(starLevels[5]);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The float rating is truncated to index the labels, so 3.5 and 3.0 both pick
                // index 3.
                titleText.setText(starLevels[(int) v]);
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays 0 unless a check fails; any nonzero value is the message to show.
        int resId = 0;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String nickname = nicknameInput.getText().toString().trim();
                String discuss = contentInput.getText().toString().trim();
                // Both strings are trimmed first, so input made only of spaces counts as empty.
                // The checks run name, then content, then rating, and only the first failing field
                // is reported.
                if (TextUtils.isEmpty(nickname)) {
                    resId = R.string.discuss_error_noname;
                } else if (TextUtils.isEmpty(discuss)) {
                    resId = R.string.discuss_error_nocontent;
                } else if (ratingBar.getRating() == 0) {
                    resId = R.string.discuss_error_nostar;
                } else {
                    // A valid comment goes to whatever fragment is registered under 601. If none
                    // is found, the comment is dropped silently, and the early return leaves the
                    // dialog closed either way.
                    BaseFragment fragment = InstanceRegistry.findById(601L);
                    if (fragment != null) {
                        fragment.onDownloadStateChanged(info.getAppId(), (int) ratingBar.getRating(), nickname, discuss);
                    }
                    return;
                }
                SnackbarHelper.showMessage(resId);
                // The builder has closed the dialog already; it comes back with what was typed.
                getDialog().show();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel detaches the watcher before closing, so no later edit updates the
                // counter.
                contentInput.removeTextChangedListener(this);
                dialog.dismiss();
                break;
        }
    }

    public void reportAppView(Context context, long appId) {
        // Logs the view with the app id as text and "-1" as the second text value.
        StatisticsHelper.logEventText(context, 604, 601, "" + appId, "-1");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Caps the content at 100 characters. Over-long text is cut to its first 100 characters in one
     * pass; setting the text calls this watcher again, which then finds it within the cap. After
     * each trim the cursor is moved to the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        String text = s.toString();
        // Room left before the cap; a negative value means the text is too long. For example,
        // pasting 103 characters gives -3.
        int len = 100 - text.length();
        if (len < 0) {
            contentInput.setText(text.substring(0, 100));
            contentInput.setSelection(contentInput.getText().toString().length());
            countText.setText(countText.getContext().getString(R.string.comment_opinion_text_count, 100));
        } else {
            // Within the cap the counter shows the actual length, e.g. 42 for 42 characters.
            countText.setText(countText.getContext().getString(R.string.comment_opinion_text_count, text.length()));
        }
    }
}
