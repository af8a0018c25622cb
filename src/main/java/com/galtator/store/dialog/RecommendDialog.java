/*
 * Shows recommended apps in a dialog fragment, lets the user pick some and queues downloads for
 * the picks. The app list travels in the fragment arguments. onActivityCreated sizes the window,
 * registers for network changes, loads the list with the first app preselected and places a child
 * page fragment, which is given the list in onItemChecked. Selection changes arrive through
 * onInfoChanged and keep the install button's count current. Network changes update a status label
 * through a handler. Installing goes ahead on wifi, asks for confirmation on mobile data and is
 * refused with no network; onDismiss undoes the registrations.
 */
package com.galtator.store.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadService;
import com.dalrarel.sdk.download.DownloadTask;
import com.galtator.store.api.ConnectionReceiver;
import com.galtator.store.api.NetworkListener;
import com.galtator.store.api.NetworkStateHelper;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.BaseListFragment;
import com.galtator.store.fragment.PageFragment;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.DataListener;
import com.galtator.store.listeners.ItemCheckListener;
import com.galtator.store.support.SnackbarHelper;

import java.util.ArrayList;

public class RecommendDialog extends AppCompatDialogFragment implements View.OnClickListener, DataListener, ItemCheckListener, NetworkListener {
    private RelativeLayout headerLayout;
    private TextView netStateText;
    private TextView installButton;
    /**
     * The child list shown in the recommend frame; it receives this dialog as its page listener.
     */
    private BaseFragment recommendFragment;
    private ArrayList<BaseInfo> apps;
    /**
     * Picks in the order they were made, starting with the first app of the list.
     */
    private ArrayList<BaseInfo> selectedApps;
    private View closeButton;
    private Handler handler;

    /**
     * Wraps the list in the arguments under the "apps" key, so it is kept across fragment
     * recreation, then shows the dialog. Any exception from showing is printed and swallowed, so
     * the caller gets no sign of failure.
     */
    public static void show(FragmentManager manager, ArrayList<BaseInfo> apps) {
        RecommendDialog dialog = new RecommendDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("apps", apps);
        dialog.setArguments(bundle);
        try {
            dialog.show(manager, "recommend_dialog");
        } catch (Exception e) {
            System.out.print(e.getLocalizedMessage());
        }
    }

    private void loadApps() {
        // With no arguments or an empty list the dialog dismisses itself. The first app is
        // preselected, which matches the count of 1 that setupViews writes to the install button.
        if (getArguments() == null) {
            dismissDialog();
            return;
        }
        apps = getArguments().getParcelableArrayList("apps");
        selectedApps = new ArrayList<>();
        if (apps != null && apps.size() > 0) {
            selectedApps.add(apps.get(0));
        } else {
            dismissDialog();
        }
    }

    private void installSelected() {
        // Turns each selected app into a download task and queues them all in one call.
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        for (BaseInfo info : selectedApps) {
            tasks.add(DownloadTask.fromDownloadInfo(info));
        }
        DownloadService.enqueueTasks(getActivity(), 0, tasks);
    }

    private void dismissDialog() {
        dismiss();
    }

    private void setupViews(int dialogWidth) {
        headerLayout = (RelativeLayout) getView().findViewById(R.id.recommend_header);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header height keeps a 300:990 ratio to the dialog width. For example, a width of 630
        // gives 630 * 300 / 990 = 190 after integer division.
        layoutParams.height = dialogWidth * 300 / 990;
        headerLayout.setLayoutParams(layoutParams);
        closeButton = getView().findViewById(R.id.recommend_close);
        closeButton.setOnClickListener(this);
        installButton = (TextView) getView().findViewById(R.id.recommend_install);
        installButton.setText(getString(R.string.recommend_selected_appcount, 1));
        installButton.setOnClickListener(this);
        netStateText = (TextView) getView().findViewById(R.id.recommend_netstate);
        // Sets the label from the current network type before any change callback arrives.
        updateNetState(NetworkStateHelper.getInstance().getNetworkType());
        recommendFragment = PageFragment.newInstance(PageFragment.createArgs(0L, 0, 102, 2));
        // The child is added through the child fragment manager, so its lifecycle follows this
        // dialog.
        getChildFragmentManager().beginTransaction().replace(R.id.recommend_frame, recommendFragment).commit();
        recommendFragment.setPageListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_recommend_dialog, container, false);
    }

    @Override
    public synchronized void onInfoChanged(BaseInfo info, boolean selected) {
        if (selected) {
            selectedApps.add(info);
        } else {
            if (selectedApps.contains(info)) {
                selectedApps.remove(info);
            }
        }
        installButton.setText(getString(R.string.recommend_selected_appcount, selectedApps.size()));
    }

    @Override
    public void onItemChecked(BaseFragment fragment, boolean checked) {
        // Fills the given fragment with the argument apps and makes this dialog its adapter's data
        // listener, so item selections reach onInfoChanged. The fragment must be a
        // BaseListFragment, or the cast fails.
        fragment.updateList(apps);
        ((BaseListFragment) fragment).getAdapter().setDataListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the base class creates the dialog, so the dialog is built
        // without a title bar.
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, getTheme());
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onRefresh() {

    }

    // 1 is wifi, 2 to 4 are mobile networks
    private void updateNetState(int state) {
        // Any type outside 1 to 4 is shown as no network.
        switch (state) {
            case 2:
            case 3:
            case 4:
                netStateText.setText(R.string.recommend_netstate_mobile1);
                break;
            case 1:
                netStateText.setText(R.string.recommend_netstate_wifi);
                break;
            default:
                netStateText.setText(R.string.recommend_netstate_null);
                break;
        }
    }

    @Override
    public void onNetworkState(final int state) {
        // Network callbacks are posted through the handler, so the label is updated on the thread
        // that created it in onActivityCreated.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateNetState(state);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int dialogHeight = getResources().getDimensionPixelOffset(R.dimen.recommend_dialog_height);
        // The width is 63% of the height, and the window is 200 pixels shorter than the dimension.
        // For example, a height of 1000 gives a 630 by 800 window.
        int dialogWidth = dialogHeight * 63 / 100;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight - 200);
        // This registration is undone in onDismiss.
        ConnectionReceiver.addListener(this);
        handler = new Handler();
        loadApps();
        setupViews(dialogWidth);
        StatisticsHelper.logEvent(getActivity(), 102, 200);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recommend_close) {
            dismissDialog();
            return;
        }
        // A press on the install button with nothing selected only shows a notice.
        if (selectedApps.size() == 0) {
            SnackbarHelper.showSnackbar(getView(), R.string.recommend_selected_null);
            return;
        }
        // Reads the network type at click time rather than from the label, so the choice follows
        // the current connection.
        switch (NetworkStateHelper.getInstance().getNetworkType()) {
            case 2:
            case 3:
            case 4:
                // On mobile data a confirmation snackbar showing the selection count stays up
                // until a button is pressed. Its action installs and closes the dialog; its second
                // button only hides the snackbar.
                SnackbarHelper.showActionSnackbar(getView(), getString(R.string.recommend_netstate_mobile, selectedApps.size()), R.string.update_downloaded_goto, true,
                        new SnackbarHelper.SnackbarCallback() {
                            @Override
                            public boolean onParentTouch(Snackbar snackbar, View view, MotionEvent motionEvent) {
                                return true;
                            }

                            @Override
                            public void onSnackbarShown(Snackbar snackbar) {

                            }

                            @Override
                            public void onSnackbarDismissed(Snackbar snackbar, int event) {

                            }

                            @Override
                            public void initSnackbarView(Snackbar snackbar, TextView contentView,
                                                         Button button1, View button2) {
                                ((Button) button2).setText(R.string.cancel);
                            }

                            @Override
                            public void onActionBtnClick(View view, Snackbar snackbar) {
                                installSelected();
                                snackbar.dismiss();
                                dismissDialog();
                            }

                            @Override
                            public void onCustomBtnClick(View view, Snackbar snackbar) {
                                snackbar.dismiss();
                            }
                        }, Snackbar.LENGTH_INDEFINITE);
                break;
            case 1:
                // On wifi the downloads are queued without asking.
                installSelected();
                dismissDialog();
                break;
            default:
                SnackbarHelper.showSnackbar(getView(), R.string.recommend_netstate_null);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the lists, unregistering the listeners and clearing pending handler posts stops
        // network updates from reaching views after the dialog has gone.
        selectedApps = null;
        apps = null;
        ConnectionReceiver.removeListener(this);
        recommendFragment.clearPageListener();
        handler.removeCallbacksAndMessages(null);
    }

}
