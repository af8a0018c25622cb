/*
 * Feedback form inflated into this frame. A text watcher on the content field enables submit only
 * while the trimmed content is not empty, and a click trims both fields and passes them to the
 * helper.
 */
package com.galtator.store.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ddmnq.store.R;

/**
 * Feedback form: the submit button is enabled only while the content field holds text, and hands
 * the content and the contact to the helper.
 */
public class MineFeedBackView extends FrameLayout implements View.OnClickListener, TextWatcher {

    private IFeedBackHelper mHelper;
    private EditText contentEdit;
    private EditText contactEdit;
    private Button submitButton;

    public MineFeedBackView(Context context, IFeedBackHelper helper) {
        super(context);
        this.mHelper = helper;
        LayoutInflater.from(context).inflate(R.layout.layout_fragment_mine_feedback, this, true);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        // Starts disabled; only afterTextChanged enables it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
    }

    /**
     * After this call the button no longer follows the content field's text.
     */
    public void removeTextChangedListener() {
        contentEdit.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        // Content of only whitespace counts as empty, and without a helper the click does nothing.
        if (content.length() == 0 || mHelper == null) {
            return;
        }
        // Disabled before the hand-off so a second tap cannot send the same feedback again; only a
        // later edit of the content enables it again.
        submitButton.setEnabled(false);
        mHelper.handlePostFeedback(content, contactEdit.getText().toString().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so spaces alone never enable the button.
        submitButton.setEnabled(s.toString().trim().length() > 0);
    }

    public interface IFeedBackHelper {
        void handlePostFeedback(String content, String contact);
    }
}
