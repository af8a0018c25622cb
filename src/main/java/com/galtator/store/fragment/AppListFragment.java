/*
 * Shows the discovery listing from StoreApi, one page per load, in a RecyclerViewPager with a
 * SubjectAdapter. onActivityCreated() reads from, type and layoutType from the arguments and
 * builds the pager. The base class then calls fetchData() and showData(). When a fetched page ends
 * with a PageInfo, that entry is stored through setPageInfo() so the base class can track paging,
 * and it stays in the returned list as well.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.adapter.SubjectAdapter;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.widget.RecyclerViewPager;

import java.util.List;

public class AppListFragment extends BaseListFragment {
    private int from;
    private int type;
    private int layoutType;
    private BaseInfo baseInfo;

    /**
     * Every bundle carries a new, empty BaseInfo under "baseInfo", so the value read back in onActivityCreated()
     * is not null when arguments come from here.
     */
    public static Bundle buildArguments(int from, int type, int layoutType) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putInt("type", type);
        bundle.putInt("layoutType", layoutType);
        bundle.putParcelable("baseInfo", new BaseInfo());
        return bundle;
    }

    public static AppListFragment newInstance(Bundle bundle) {
        AppListFragment instance = new AppListFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_recyclerviewpager, container, false);
        return view;
    }

    @Override
    protected List<? extends BaseInfo> fetchData(boolean refresh) {
        // getPage() supplies the page number to request from the base class's paging state.
        List<BaseInfo> applist = StoreApi.getInstance().getDiscoveryPage(getContext(), getPage());
        if (applist != null && applist.size() > 0) {
            BaseInfo lastInfo = applist.get(applist.size() - 1);
            if (lastInfo instanceof PageInfo) {
                setPageInfo((PageInfo) lastInfo);
            }
        }
        return applist;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    @Override
    protected void showData(List<? extends BaseInfo> content, boolean append) {
        if (append) {
            adapter.addItems(content);
        } else {
            adapter.setItems(content);
        }
        // The refresh spinner stops after both appends and full replacements.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        // Missing values fall back to from 614, type 0 and layout type 0.
        from = bundle.getInt("from", 614);
        type = bundle.getInt("type", 0);
        layoutType = bundle.getInt("layoutType", 0);
        baseInfo = bundle.getParcelable("baseInfo");
        // The layout's R.id.recycler view must be a RecyclerViewPager, because it is cast here and
        // again after the layout manager is applied.
        recyclerView = (RecyclerViewPager) getView().findViewById(R.id.recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubjectAdapter(activity, from, type, recyclerView);
        recyclerView.setAdapter(adapter);

        // Trigger offset and fling factor are set on the pager after the layout manager, at 0.15
        // and 0.25.
        applyLayoutManager(layoutType, type);
        ((RecyclerViewPager) recyclerView).setTriggerOffset(0.15f);
        ((RecyclerViewPager) recyclerView).setFlingFactor(0.25f);
    }

}
