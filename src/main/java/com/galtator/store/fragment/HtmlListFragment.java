/*
 * Lists the HtmlInfo rows returned by getAllHtmlsFromDb in a recycler and reloads whenever that
 * content changes. onActivityCreated reads the arguments, builds the recycler and adapter through
 * unregisterScrollListener, and creates the observer through registerScrollListener. It then
 * registers the observer and loads, and onDestroy unregisters the observer. showData either
 * appends the fetched list or replaces the adapter's items with it.
 */
package com.galtator.store.fragment;

import android.database.ContentObserver;
import android.net.Uri;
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
import com.galtator.store.bean.HtmlInfo;
import com.galtator.store.decoration.ItemSpacingDecoration;
import com.galtator.store.util.DensityUtils;

import java.util.List;

public class HtmlListFragment extends BaseListFragment {
    private int from, type;
    private String title;
    /**
     * Stays null until registerScrollListener creates it, which is why onDestroy checks for null
     * before unregistering.
     */
    private ContentObserver observer = null;
    private int layoutType;

    public static Bundle buildArguments(String title, int title_type, int from, int layoutType) {
        Bundle arg = new Bundle();
        arg.putInt("type", title_type);
        arg.putInt("from", from);
        arg.putInt("layoutType", layoutType);
        arg.putString("title", title);
        return arg;
    }

    public static HtmlListFragment newInstance(Bundle args) {
        HtmlListFragment fragment = new HtmlListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_recycler, container, false);
    }

    @Override
    protected List<? extends BaseInfo> fetchData(boolean fromRefresh) {
        // fromRefresh is ignored, so a refresh and a first load fetch the same list.
        return HtmlInfo.getAllHtmlsFromDb();
    }


    @Override
    protected void showData(List<? extends BaseInfo> data, boolean append) {
        // When append is true the rows go after the current items; otherwise they replace them.
        if (append)
            adapter.addItems(data);
        else
            adapter.setItems(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        title = getArguments().getString("title");

        type = getArguments().getInt("type");
        from = getArguments().getInt("from");
        layoutType = getArguments().getInt("layoutType", 0);
        unregisterScrollListener();
        // Must run before the registration below, because the observer field is null until this
        // call.
        registerScrollListener();

        // notifyForDescendants is true, so a change to any URI under CONTENT_URI also triggers a
        // reload.
        activity.getContentResolver().registerContentObserver(HtmlInfo.CONTENT_URI, true, observer);
        loadData(false);
    }

    @Override
    protected boolean checkLoadable(boolean fromRefresh) {
        // For type 306 only non-refresh loads pass, so a refresh never reloads it; every other
        // type follows the base rule.
        if (type == 306) {
            return !fromRefresh;
        }
        return super.checkLoadable(fromRefresh);
    }

    private void unregisterScrollListener() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubjectAdapter(activity, from, type, recyclerView);
        recyclerView.setAdapter(adapter);
        // Item spacing is 7 dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(DensityUtils.dp2px(activity, 7.0F), adapter));
        applyLayoutManager(layoutType, type);
    }

    private void registerScrollListener() {
        // Passing handler makes onChange run on that handler's thread.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadData(false);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // ContentObserver's default two-argument onChange forwards to the one-argument
                // version, so this path reloads as well.
                super.onChange(selfChange, uri);
            }
        };
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }


    @Override
    protected void refreshData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
