/*
 * Fetches a discovery page whose first element selects a layout mode and whose second element is
 * the item list, then embeds one child fragment for that mode. onActivityCreated reads the
 * arguments, finds the content frame and calls loadData. showData stores the list, flushes any
 * pending statistics event and calls showFragment. setPending logs at once when a child exists;
 * otherwise it keeps the values in pendingTab until data arrives. The child gets this fragment as
 * its page listener, and onItemChecked hands it the stored list when an item is unchecked.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ddmnq.store.R;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.StatisticsHelper;
import com.galtator.store.listeners.ItemCheckListener;

import java.util.List;

public class JumpFragment extends BaseListFragment implements ItemCheckListener {
    private int from, type, layoutMode;
    private int layoutType;
    private BaseInfo baseInfo;
    private FrameLayout contentFrame;
    private BaseFragment currentFragment;
    /**
     * Last list passed to showData, which onItemChecked reuses.
     */
    private List<? extends BaseInfo> data;
    private PendingTab pendingTab;

    /**
     * Any type other than -1 replaces pageNum with 200. For example, (5, 204, 3) logs (204, 200),
     * and (-1, 204, 3) logs (204, 3).
     */
    private void showPending(int type, int layoutMode, int pageNum) {
        if (type != -1) {
            pageNum = 200;
        }
        StatisticsHelper.logEvent(activity, layoutMode, pageNum);
    }

    class PendingTab {
        /**
         * -1 is the default, so showPending keeps the stored num unless a type was set.
         */
        int type = -1;
        int num = 0;
    }

    public static Bundle buildArguments(int from, int type, int layoutType) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putInt("type", type);
        args.putInt("layoutType", layoutType);
        args.putParcelable("baseInfo", new BaseInfo());
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_jump, container, false);
    }

    @Override
    protected List<? extends BaseInfo> fetchData(boolean fromRefresh) {
        // The first element of the Pair is read as the layout mode and the second as the list; a
        // null Pair yields a null list.
        Pair cardPage = StoreApi.getInstance().getDiscoveryPageWithType(getContext(), 1);
        if (cardPage == null)
            return null;
        layoutMode = (Integer) cardPage.first;
        return (List) cardPage.second;
    }

    public void setPending(int type, int pageNum) {
        if (currentFragment != null) {
            showPending(type, currentFragment.getType(), pageNum);
        } else {
            pendingTab = new PendingTab();
            pendingTab.type = type;
            pendingTab.num = pageNum;
        }
    }

    @Override
    public void onItemChecked(BaseFragment fragment, boolean isChecked) {
        if (!isChecked && fragment != null) {
            fragment.updateList(data);
        }
    }

    @Override
    protected void showData(List<? extends BaseInfo> data, boolean append) {
        if (data == null)
            return;
        // Logged with the freshly fetched layoutMode, then cleared so the event fires once.
        if (pendingTab != null) {
            showPending(pendingTab.type, layoutMode, pendingTab.num);
            pendingTab = null;
        }
        this.data = data;
        showFragment(layoutMode);
    }

    public BaseFragment registerScrollListener() {
        return currentFragment;
    }

    private void showFragment(int type) {
        // The child is created only once; later loads only replace the stored list.
        if (null != currentFragment) return;
        // The parameter type shadows the field, so the layout mode goes into the child's
        // arguments. Modes other than 204 and 205 create no child and leave the frame unchanged.
        switch (type) {
            case 204:
                Bundle arg = AppListFragment.buildArguments(from, type, layoutType);
                currentFragment = AppListFragment.newInstance(arg);
                break;
            case 205:
                currentFragment = PageFragment.newInstance(PageFragment.createArgs(from, from, type, layoutType));
                break;
        }
        if (null == currentFragment) return;
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
        currentFragment.setPageListener(this);
        contentFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        from = getArguments().getInt("from", 614);
        type = getArguments().getInt("type", 0);
        layoutType = getArguments().getInt("layoutType", 0);
        baseInfo = getArguments().getParcelable("baseInfo");
        // Looked up before loadData because showFragment makes this frame visible.
        contentFrame = (FrameLayout) getView().findViewById(R.id.content_frame);
        loadData(false);
    }

    @Override
    public void onLoadEmpty() {
        super.onLoadEmpty();
        try {
            if (null != contentFrame) {
                // Stretches the frame to the full screen height; any exception is only printed.
                contentFrame.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
                contentFrame.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshData() {
    }
}
