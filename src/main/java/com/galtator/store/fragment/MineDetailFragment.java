/*
 * Hosts either a feedback form or a settings view, chosen by the type argument, and carries out
 * their requests through StoreApi. onActivityCreated reads type and from, installs a
 * FeedbackCallback as dataCallback, and then fills the root view. Both views call back into this
 * fragment through the helper interfaces it implements. Update checks and feedback posts report
 * through that same callback. It shows UpdateDialog for delivered info, and for a position result
 * it shows a snackbar whose dismissal finishes the activity.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.dialog.UpdateDialog;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.support.SnackbarHelper;
import com.galtator.store.view.MineFeedBackView;
import com.galtator.store.view.MineSettingView;

import java.util.List;

public class MineDetailFragment extends BaseFragment implements MineFeedBackView.IFeedBackHelper, MineSettingView.ISettingHelper {
    private int type, from;
    /**
     * Set only for type 308, while settingView is set only for type 307, so at most one of them is
     * non-null.
     */
    private MineFeedBackView feedBackView;
    private MineSettingView settingView;

    @Override
    protected void onVisibilityChanged(int position, boolean isVisible, boolean isSilent) {
        // do nothing
    }

    public static Bundle buildArguments(int type, int from) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("from", from);
        return args;
    }

    public static MineDetailFragment newInstance(Bundle args) {
        MineDetailFragment fragment = new MineDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupContent() {
        ViewGroup vg = (ViewGroup) getView();
        // Clears the inflated base layout so the chosen view is its only child; a type other than
        // 307 or 308 leaves the root empty.
        vg.removeAllViews();
        switch (type) {
            case 308:
                feedBackView = new MineFeedBackView(activity, this);
                vg.addView(feedBackView);
                break;
            case 307:
                settingView = new MineSettingView(activity, this);
                vg.addView(settingView);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_base, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        type = getArguments().getInt("type");
        from = getArguments().getInt("from");
        // Created before setupContent so that any request the new view makes already has a
        // callback.
        dataCallback = new FeedbackCallback();
        setupContent();
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }


    @Override
    public void updateList(List<? extends BaseInfo> data) {
    }


    @Override
    public void handleCheckUpdate() {
        // The flag is read 3000 ms after the async check starts; if it is still false at that
        // point, the up-to-date notice appears on settingView.
        StoreApi.getInstance().checkSelfUpdateAsync(getContext(), dataCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppPrefs.getInstance().getBoolean("isHasSelfNewEdition", false)) {
                    SnackbarHelper.show(settingView, R.string.already_new_version);
                }
            }
        }, 3000);
    }

    @Override
    public void handleNewVersion() {
        // Runs the same check as handleCheckUpdate but without the delayed notice.
        StoreApi.getInstance().checkSelfUpdateAsync(getContext(), dataCallback);
    }

    @Override
    public void createViews(final ViewGroup viewGroup) {

    }

    @Override
    public void adjustLayout() {

    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public void loadPage(int page, boolean fromRefresh, boolean recordPage) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only set when the view is type 308. Its text watcher is detached after super.onDestroy().
        if (feedBackView != null) {
            feedBackView.removeTextChangedListener();
        }
    }

    @Override
    public void handlePostFeedback(String content, String contact) {
        // The outcome is delivered to dataCallback, the FeedbackCallback installed in
        // onActivityCreated.
        StoreApi.getInstance().addFeedback(getContext(), content, contact, dataCallback);
    }

    /**
     * Shared by update checks and feedback posts; each override calls super before acting.
     */
    class FeedbackCallback extends DataCallback {
        @Override
        public void onInfoAdded(BaseInfo info) {
            super.onInfoAdded(info);
            UpdateDialog.show(activity, info);
        }

        @Override
        public void onPositionChanged(int position) {
            super.onPositionChanged(position);
            // Position 1 selects the success text, and any other value selects the failure text.
            SnackbarHelper.showWithCallback(getView(), position == 1 ? R.string.feedback_post_suc : R.string.feedback_post_fail,
                    new SnackbarHelper.SnackbarClickAdapter() {
                        @Override
                        public void initSnackbarView(Snackbar snackbar, TextView textView, Button button, View parent) {
                        }

                        @Override
                        public void onActionBtnClick(View view, Snackbar snackbar) {
                        }

                        @Override
                        public void onCustomBtnClick(View view, Snackbar snackbar) {
                        }

                        @Override
                        public boolean onParentTouch(Snackbar snackbar, View view, MotionEvent event) {
                            // Returning false leaves touches on the parent unconsumed.
                            return false;
                        }

                        @Override
                        public void onSnackbarDismissed(Snackbar snackbar, int event) {
                            // Posted so the finish runs after this dismissal callback returns. The
                            // isFinishing check skips an activity that is already closing.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != activity && !activity.isFinishing()) {
                                        activity.finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSnackbarShown(Snackbar snackbar) {
                        }
                    });
        }
    }
}
