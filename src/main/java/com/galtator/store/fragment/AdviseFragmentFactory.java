/*
 * Shows one of three local lists picked by the "type" argument and lets the user batch-delete
 * entries from the first and third. onActivityCreated() reads the arguments, builds the adapter
 * and views in initViews() and then wires clicks in bindListeners(). Each onResume() reloads
 * through loadData(false), which leads to fetchData() and then showData(). The items field is
 * shared by showData(), the select-all box, onClick() and onRefresh(). Batch mode runs in a fixed
 * order: the batch text shows checkboxes and the snackbar, the delete button removes checked
 * entries, and cancel hides the checkboxes again.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ddmnq.store.R;
import com.galtator.store.adapter.DownloadAdapter;
import com.galtator.store.adapter.SubjectAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.decoration.ItemSpacingDecoration;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.listeners.DataListener;
import com.galtator.store.support.SnackbarHelper;
import com.dalrarel.sdk.install.StorageUtils;
import com.galtator.store.util.DensityUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Receives delete callbacks from DownloadAdapter and checkbox-change callbacks from either adapter
 * through DataListener.
 */
public class AdviseFragmentFactory extends BaseListFragment implements View.OnClickListener,
        DownloadAdapter.OnDeleteListener, DataListener {
    // 401: finished downloads, 402: unfinished downloads, 1302: gifts
    private int type;
    /**
     * Passed unchanged to whichever adapter initViews() builds.
     */
    private int from;
    /**
     * Read from the "layoutType" argument in onActivityCreated(), defaulting to 0, and handed to
     * applyLayoutManager().
     */
    private int layoutType;
    private Button actionButton;
    private CheckBox selectAllBox;
    private TextView totalText;
    private TextView cancelText;
    private TextView batchProcessText;
    private RelativeLayout batchProcessLayout;
    private RelativeLayout selectLayout;
    /**
     * Built only for types 401 and 1302, and stays null if SnackbarHelper returns no pair;
     * showSnackbar() and dismissSnackbar() check for that.
     */
    private Snackbar snackbar;
    /**
     * The list last given to showData(); for types 401 and 1302 it ends with a PageInfo end
     * marker.
     */
    private List<BaseInfo> items;

    /**
     * No "layoutType" is stored here, so onActivityCreated() falls back to layout type 0.
     */
    public static Bundle createArguments(int type, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("from", from);
        return bundle;
    }

    /**
     * Type 401 deletes the APK file and its download record, while 1302 updates the gift row by
     * sId and appId with true. Both then report the package as removed, and any other type does
     * nothing.
     */
    private void deleteItemFiles(BaseInfo item) {
        if (type == 401) {
            CommonUtils.renameAndDelete(new File(item.getFilePath()));
            CommonUtils.deleteDownloadRecord(activity, item.getPackageName());
            DownloadHelper.notifyPackageRemoved(item.getPackageName());
        }
        if (type == 1302) {
            GiftInfo.updateGiftFromDb(item.getsId(), item.getAppId(), true);
            DownloadHelper.notifyPackageRemoved(item.getPackageName());
        }

    }

    /**
     * Must run after initViews(), since every view used here is assigned there.
     */
    private void bindListeners() {
        batchProcessLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        batchProcessText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // Copies the box state onto every entry, the trailing PageInfo included, as 1 or 0, then
        // redraws the whole list.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selectAllBox.isChecked()) {
                    if (items != null && items.size() > 0) {
                        for (BaseInfo appInfo : items) {
                            appInfo.setCheckedCheckBox(1);
                        }
                    }
                } else {
                    if (items != null && items.size() > 0) {
                        for (BaseInfo appInfo : items) {
                            appInfo.setCheckedCheckBox(0);
                        }
                    }
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
        // The action button exists only for these types, and may still be null if no snackbar pair
        // was created.
        if (type == 401 || type == 1302) {
            if (actionButton != null) {
                actionButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Swaps the batch bar for the select bar and shows the snackbar that holds the delete button.
     */
    private void enterSelectMode() {
        batchProcessLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.VISIBLE);
        showSnackbar();
    }

    private void exitSelectMode() {
        batchProcessLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        dismissSnackbar();
    }

    /**
     * Called first in showData() so each load starts with both bars hidden.
     */
    private void hideActions() {
        batchProcessLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.GONE);
        dismissSnackbar();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // Gift lists use SubjectAdapter; the rest use DownloadAdapter, whose delete callback
        // reloads through onDeleted().
        if (type == 1302) {
            adapter = new SubjectAdapter(activity, from, type, recyclerView);
        } else {
            adapter = new DownloadAdapter(activity, from, type, recyclerView);
            ((DownloadAdapter) adapter).setDeleteListener(this);
        }
        adapter.setDataListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The layout manager is applied after the adapter is set, keyed by layoutType and the list
        // type.
        applyLayoutManager(layoutType, (long) type);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(DensityUtils.dpToPx(activity, 7.0F), adapter));
        batchProcessLayout = (RelativeLayout) view.findViewById(R.id.rl_download_show_batch_process);
        selectLayout = (RelativeLayout) view.findViewById(R.id.rl_download_show_cb);
        totalText = (TextView) view.findViewById(R.id.tv_download_show_total);
        batchProcessText = (TextView) view.findViewById(R.id.tv_download_batch_process);
        cancelText = (TextView) view.findViewById(R.id.tv_download_cancel);
        selectAllBox = (CheckBox) view.findViewById(R.id.cb_select_all);
        if (type == 401 || type == 1302) {
            // getView() is the same root passed in from onActivityCreated(), so the snackbar is
            // attached to this fragment's layout.
            Pair<Snackbar, Button> actionPair = SnackbarHelper.createActionPair(getView());
            if (actionPair != null) {
                snackbar = actionPair.first;
                actionButton = actionPair.second;
            }
        }
    }

    public static AdviseFragmentFactory newInstance(Bundle bundle) {
        AdviseFragmentFactory instance = new AdviseFragmentFactory();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_download_finish_recycler, container, false);
        return view;
    }

    /**
     * The refresh flag is not used; each call rebuilds the whole list from local sources.
     */
    @Override
    protected List<? extends BaseInfo> fetchData(boolean refresh) {
        switch (type) {
            case 401: {
                List<BaseInfo> infoList = CommonUtils.getLocalApkList(activity);
                // An end marker is added only to a non-empty list, which is why showData() and
                // onClick() subtract one from the size.
                if (infoList.size() > 0) {
                    BaseInfo lastPageInfo = new PageInfo().parseEnd();
                    infoList.add(lastPageInfo);
                }
                return infoList;
            }
            case 402:
                List<BaseInfo> infoList = CommonUtils.getDownloadingTaskList(activity);
                // Progress comes from the bytes of the temp file so far against the item's full
                // size; a missing temp file counts as 0 bytes.
                for (BaseInfo appInfo : infoList) {
                    String apkPath = StorageUtils.getTempFilePath(activity, appInfo.getApkUrl());
                    File apkFile = new File(apkPath);
                    long fileLength = 0;
                    if (apkFile.exists()) {
                        fileLength = apkFile.length();
                    }
                    appInfo.setDownloadProgress(CommonUtils.calcPercent(fileLength, appInfo.getSize()) + "%");
                }
                return infoList;
            case 1302:
                List<BaseInfo> all_gifts_from_native = GiftInfo.getAllGiftsFromDb(false);
                if (all_gifts_from_native.size() > 0) {
                    BaseInfo lastPageInfo = new PageInfo().parseEnd();
                    all_gifts_from_native.add(lastPageInfo);
                }
                return all_gifts_from_native;
            // Any other type yields null, which showData() passes to the adapter without setting
            // items.
            default:
                return null;
        }
    }

    /**
     * Called by DownloadAdapter after it deletes an entry, so the list and counts are rebuilt from
     * storage.
     */
    @Override
    public void onDeleted() {
        loadData(false);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    @Override
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onInfoChanged(BaseInfo item, boolean installed) {

    }

    @Override
    protected void showData(List<? extends BaseInfo> content, boolean append) {
        hideActions();
        // items is replaced only when content is non-empty.
        if (content != null && content.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // Only these two types get the batch bar, so unfinished downloads never show batch
            // controls.
            if (type == 401 || type == 1302) {
                batchProcessLayout.setVisibility(View.VISIBLE);
                if (type == 1302) {
                    // The count leaves out the end marker: three gifts plus the marker give a size
                    // of 4, and the text shows 3.
                    totalText.setText(String.format(activity.getString(R.string.tv_download_show_total_gift_format), content.size() - 1));
                } else if (type == 401) {
                    totalText.setText(String.format(activity.getString(R.string.tv_download_show_total_format), content.size() - 1));
                }
                selectLayout.setVisibility(View.GONE);
            }
            items = (List<BaseInfo>) content;
        }
        if (append) {
            adapter.addItems(content);
        } else {
            adapter.setItems(content);
        }
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public void showSnackbar() {
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * PageInfo entries are skipped when judging the result, and an empty list returns true. For
     * [checked, unchecked, marker] the result is false and the marker's flag is reset to 0, so a
     * later delete leaves the marker in place.
     */
    public boolean isAllChecked(List<BaseInfo> appInfos) {
        boolean allChecked = true;
        BaseInfo lastInfo = null;
        for (BaseInfo appInfo : appInfos) {
            if (appInfo instanceof PageInfo) {
                lastInfo = appInfo;
                continue;
            }
            if (appInfo.isCheckedCheckBox() != 1) {
                allChecked = false;
            }
        }
        if (!allChecked && lastInfo != null) {
            lastInfo.setCheckedCheckBox(0);
        }
        return allChecked;
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        type = getArguments().getInt("type");
        from = getArguments().getInt("from");
        layoutType = getArguments().getInt("layoutType", 0);
        initViews(getView());
        bindListeners();
    }

    /**
     * Returns true only when refresh is false.
     */
    @Override
    protected boolean checkLoadable(boolean refresh) {
        return !refresh;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If nothing is checked the user gets a toast, yet the loop below still runs and
            // removes nothing.
            case R.id.btn_delete:
                if (adapter.getItemCount() > 0) {
                    boolean chekced = false;
                    for (BaseInfo appInfo : items) {
                        if (appInfo.isCheckedCheckBox() == 1) chekced = true;
                    }
                    if (!chekced) {
                        Toast.makeText(activity, R.string.please_select, Toast.LENGTH_SHORT).show();
                    }
                }
                // Iterator.remove() keeps the shared list and the adapter in step while entries
                // are dropped mid-loop.
                Iterator<BaseInfo> iterator = items.iterator();
                while (iterator.hasNext()) {
                    BaseInfo appInfo = iterator.next();
                    if (appInfo.isCheckedCheckBox() == 1) {
                        // The end marker can be checked through select-all; it is removed from the
                        // list but has no files to delete.
                        if (!(appInfo instanceof PageInfo)) {
                            deleteItemFiles(appInfo);
                        }
                        adapter.removeItem(appInfo);
                        iterator.remove();
                    }
                    // Once only the end marker remains in the adapter, it is dropped too so an
                    // empty list is left.
                    if (adapter.getItemCount() == 1 && appInfo instanceof PageInfo) {
                        adapter.removeItem(appInfo);
                        iterator.remove();
                    }
                }
                if (items.size() > 0) {
                    int formatRes = type == 1302 ? R.string.tv_download_show_total_gift_format
                            : R.string.tv_download_show_total_format;
                    // Recounts what remains minus the end marker, using the gift or download
                    // wording by type.
                    totalText.setText(String.format(activity.getString(formatRes), items.size() - 1));
                } else {
                    selectLayout.setVisibility(View.GONE);
                    dismissSnackbar();
                    // With the list empty, the select bar and snackbar are hidden and the load
                    // view is put into state 3.
                    loadView.setState(3);
                }
                break;
            case R.id.tv_download_batch_process: {
                // Each entry starts unchecked and shows its checkbox, matching the cleared
                // select-all box.
                selectAllBox.setChecked(false);
                if (items != null && items.size() > 0) {
                    for (BaseInfo appInfo : items) {
                        appInfo.setShowCheckBox(1);
                        appInfo.setCheckedCheckBox(0);
                    }
                }
                adapter.notifyDataSetChanged();
                enterSelectMode();
                break;
            }
            case R.id.tv_download_cancel:
                // Only the checkboxes are hidden; the checked flags stay as they were until the
                // next batch start.
                if (items != null && items.size() > 0) {
                    for (BaseInfo appInfo : items) {
                        appInfo.setShowCheckBox(0);
                    }
                }
                adapter.notifyDataSetChanged();
                exitSelectMode();
                break;
        }
    }

    /**
     * DataListener callback from the adapter, run after a single checkbox changes, so the
     * select-all box follows the entries.
     */
    @Override
    public void onRefresh() {
        if (items != null && items.size() > 0) {
            selectAllBox.setChecked(isAllChecked(items));
        }
    }

    /**
     * Reloading on each resume picks up downloads and gifts that changed while the fragment was
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData(false);
    }
}
