/*
 * Shows the personal-center entries in a recycler. fetchData returns the list that
 * registerScrollListener builds, and showData hands it to the adapter created in setupRecycler.
 * onActivityCreated reads the arguments, prepares the recycler and performs the first load. Badge
 * numbers come from the CommonUtils task and update counts and from the isHasSelfNewEdition
 * preference.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.adapter.SubjectAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.CardInfo;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal-center menu built locally from three parallel arrays. Each onResume() call rebuilds it, so the
 * badge counts stay current after returning.
 */
public class MineFragment extends BaseListFragment {
    /**
     * Read from the keys mType and mFrom, which buildArguments writes.
     */
    private int type, from;
    private int layoutType;

    //个人中心条目：下载管理 应用升级 应用管理 系统设置 意见反馈
    private final static int[] MINE_TITLES = {R.string.mine_download_manager, R.string.mine_upgrade,
            R.string.mine_app_manager, R.string.mine_setting, R.string.mine_advise, R.string.mine_favourite};
    private final static Integer[] MINE_ICONS = {R.mipmap.ic_mine_download, R.mipmap.ic_mine_upgrade,
            R.mipmap.ic_mine_app_management, R.mipmap.ic_mine_settting, R.mipmap.ic_mine_suggestions, R.mipmap.ic_mine_favourite};
    /**
     * Index i of each array describes the same entry. MINE_TITLES.length drives the loop, so the
     * other two arrays must be at least that long.
     */
    private static int[] MINE_TYPES = {400, 302, 303, 307, 308, 306};

    public static Bundle buildArguments(int type, int from, int layoutType) {
        Bundle args = new Bundle();
        args.putInt("mType", type);
        args.putInt("mFrom", from);
        args.putInt("layoutType", layoutType);
        return args;
    }

    public static MineFragment newInstance(Bundle args) {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<? extends BaseInfo> fetchData(boolean fromRefresh) {
        // The list is rebuilt locally on every call, so fromRefresh has no effect.
        return registerScrollListener();
    }


    @Override
    protected void showData(List<? extends BaseInfo> data, boolean append) {
        if (append)
            adapter.addItems(data);
        else
            adapter.setItems(data);
    }


    private List<BaseInfo> registerScrollListener() {
        List<BaseInfo> infoList = new ArrayList<>();
        int len = MINE_TITLES.length;
        for (int i = 0; i < len; i++) {
            int type = MINE_TYPES[i];
            // The icon resource id is stored as its decimal string form.
            CardInfo cardInfo = new CardInfo(activity.getString(MINE_TITLES[i]), "" + MINE_ICONS[i], type);
            int num = 0;
            // Only 400, 302 and 307 may get a badge; the other entries never call setNum.
            switch (type) {
                case 400:
                    num = CommonUtils.getTotalTaskCount(getActivity());
                    cardInfo.setNum(num);
                    break;
                case 302:
                    num = CommonUtils.getUpdateAppCount(getActivity());
                    cardInfo.setNum(num);
                    break;
                case 307:
                    // The 307 entry gets 1 when the self-update flag is set and is left untouched
                    // otherwise.
                    if (AppPrefs.getInstance().getBoolean("isHasSelfNewEdition", false)) {
                        num = 1;
                        cardInfo.setNum(num);
                    }
                    break;
            }
            infoList.add(cardInfo);
        }
        return infoList;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_recycler, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            throw new NullPointerException("arguments is null!!!");
        }
        type = getArguments().getInt("mType");
        // from defaults to 301 when missing, and mType defaults to 0.
        from = getArguments().getInt("mFrom", 301);
        layoutType = getArguments().getInt("layoutType", 0);
        // The recycler and adapter must exist before loadData, because showData writes to the
        // adapter.
        setupRecycler(getView());
        loadData(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads after super.onResume(), so download and update counts refresh on every return.
        loadData(false);
    }


    @Override
    protected void onVisibilityChanged(int type, boolean visible,
                                       boolean isSilent) {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    private void setupRecycler(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubjectAdapter(activity, type, from, recyclerView);
        recyclerView.setAdapter(adapter);
        // The layout manager is chosen from layoutType and type.
        applyLayoutManager(layoutType, type);
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void loadPage(int page, boolean fromRefresh, boolean recordPage) {

    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public void adjustLayout() {

    }

    @Override
    public void createViews(final ViewGroup viewGroup) {

    }
}
