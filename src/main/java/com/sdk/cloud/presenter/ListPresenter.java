/*
 * Drives a paged or detail list screen by picking a Loader from the view's position, starting
 * loads and turning results into items and load states for the view. setChecked starts a load, and
 * fetchPage sends it either to a local detail path or to the loader. Results come back through
 * onResult or handleResult into processResult. mLoading blocks overlapping loads, and mPaged holds
 * the paging state used for requests and for append decisions. attachView must run first, since
 * most methods read mView or mLoader.
 */
package com.sdk.cloud.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.bean.RequestItem;
import com.sdk.cloud.task.RequestTask;
import com.sdk.cloud.helper.ScheduleUtils;
import com.sdk.cloud.loader.AppListLoader;
import com.sdk.cloud.loader.ScheduleLoader;
import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.download.DownloadManager;
import com.sdk.lib.download.DownloadTask;
import com.sdk.lib.download.storage.StorageManager;
import com.sdk.lib.network.RequestParams;
import com.sdk.lib.net.callback.ResponseHandler;
import com.sdk.lib.net.callback.ResultChecker;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.contract.ListContract;
import com.sdk.lib.ui.fragmentinfo.PagedItem;
import com.sdk.lib.ui.loader.Loader;
import com.sdk.lib.ui.widgets.LoadingView;
import com.sdk.lib.util.FileUtils;
import com.sdk.lib.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class ListPresenter implements ResponseHandler, ListContract.ListPresenter<ListContract.ListView2> {

    /**
     * True while a load is in flight; setChecked ignores calls until a result, reset or a no-op
     * fetch clears it.
     */
    private boolean mLoading;
    private ListContract.ListView2 mView;
    /**
     * Paging state from the last list result; replaced by a fresh PagedItem when a load starts
     * from the top.
     */
    private PagedItem mPaged;
    private Loader mLoader;
    private Activity mActivity;

    public ListPresenter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds an aggregate result from the given item locally and handles it.
     */
    private void sendRequest(int categoryId, CloudItem cloudItem){
        RequestItem requestItem = new RequestItem();
        requestItem.setParent(cloudItem);
        requestItem.setMode(0);
        // Hands the item to handleResult synchronously with category 1, so processResult takes its
        // RequestItem branch without any network call; categoryId is passed on as the schedule
        // value.
        handleResult(1,categoryId,requestItem);

    }

    /**
     * 关联视图
     */
    public ListPresenter attachView(ListContract.ListView2 view) {
        mView = view;
        mView.bind(this);
        // Created after mView is set because createLoader reads the view position.
        mLoader = createLoader();

        return this;
    }

    public Loader createLoader() {
        Loader loader;
        // List positions use AppListLoader; every other position, detail ones included, uses
        // ScheduleLoader.
        if (ScheduleUtils.isListCode(mView.getPosition())) {
            loader = new AppListLoader();
        } else {
            loader = new ScheduleLoader();
        }
        return loader;
    }

    public void handleResult(int category, int schedule, ListItem data) {
        // Clears the in-flight flag first, so setChecked accepts a new load once any result has
        // arrived.
        mLoading = false;
        processResult(category, schedule, data);
    }


    @Override
    public void onResult(int category, int schedule, Object data) {
        // data must be a ListItem; anything else fails the cast with ClassCastException.
        handleResult(category, schedule, (ListItem) data);
    }

    @Override
    public void showItems(final Context context, List<ListItem> items) {
        // delete items and tempFile
        TaskExecutor.getInstance(context).submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor. For each item, which must be a CloudItem, the first
                // download task found by its package name is removed and its file deleted.
                for (ListItem item : items) {
                    CloudItem cloudItem = (CloudItem) item;
                    ArrayList<DownloadTask> list = DownloadTask.queryByPackage(context, cloudItem.getUrl3());
                    if (list != null && list.size() > 0) {
                        DownloadTask task = list.get(0);
                        DownloadManager.getInstance(context).removeTask(task);
                        // Tasks with a state above 5 use the final file path; lower states use the
                        // temp file keyed by the item code.
                        String fileUrl = task.state > 5 ? StorageManager.getTaskFilePath(context, task) : StorageManager.getTempFilePath(context, cloudItem.getItemCode());
                        FileUtils.deleteFile(fileUrl);
                    }
                }
                // After cleanup, a top-level reload is posted to the view's thread; with no
                // handler, no reload happens.
                if (mView.getHandler() != null) {
                    mView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setChecked(false);
                        }
                    });
                }
            }
        });


    }

    @Override
    public void setChecked(boolean checked) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        if (!checked) {
            // checked false starts over from the first page, with fresh paging state and a loading
            // indicator.
            mPaged = new PagedItem();
            mView.showLoading();
        }

        // Parsed as (isLastPage() && checked) ? false : true, so the fetch is skipped only when
        // continuing past the last page; for example, checked true on page 3 of 3 gives
        // fetchPage(false).
        boolean isLast = isLastPage() && checked ? false : true;
        fetchPage(isLast);
    }

    /**
     * 配置网络请求体
     */
    @Override
    public RequestParams getRequest() {
        RequestParams request = new RequestParams().collectDeviceInfo(mActivity);
        // Detail positions identify the item by game id, falling back to package name; with
        // neither, only device info is sent.
        if (ScheduleUtils.isDetailCode(mView.getPosition())) {
            if (mView.getItem() != null && mView.getItem() instanceof CloudItem) {
                CloudItem cloudItem = (CloudItem) mView.getItem();
                if (!TextUtils.isEmpty(cloudItem.getName())) {
                    request.putParam(RequestParams.gameIdKey, cloudItem.getName());
                } else if (!TextUtils.isEmpty(cloudItem.getUrl3())) {
                    request.putParam(RequestParams.packageNameKey, cloudItem.getUrl3());
                }
            }
        } else {
            // Requests the page after the current one; for example, current page 2 gives pageIndex
            // "3". Without paging state, it asks for page 1 with a page size of 20.
            request.putParam(RequestParams.pageIndexKey, mPaged != null ? mPaged.getCurrentPage() + 1 + "" : "1");
            request.putParam(RequestParams.pageSizeKey, mPaged != null ? mPaged.getPageSize() + "" : "20");
        }
        return request;
    }

    public void processResult(int category, int schedule, ListItem data) {
        // Only category 1 with data is handled. Otherwise, or if the result check fails, the
        // incoming category goes to showLoadState unchanged.
        if (category == 1 && data != null) {

            if (data instanceof RequestTask) {
                RequestTask item = (RequestTask) data;
                if (ResultChecker.checkResult(mView.getActivity(), item.getStatusCode(), item.getMessage())) {
                    // Paging info arrives as the result's parent; a missing one is replaced by an
                    // empty PagedItem.
                    mPaged = (PagedItem) data.getParent();
                    if (mPaged == null) {
                        mPaged = new PagedItem();
                    }
                    mView.onScrollState(LoadingView.getStateForNetwork(mActivity, isLastPage()));
                    boolean shouldAdd = isFollowingPage();
                    CloudSdk.getInstance().logEvents(mView.getActivity(), item.getPageId(), item.getFromId(), item.getSourceId(), item.getExtra());
                    mView.setFavorite(shouldAdd, item);
                    // On success, the view's load state becomes the result's status code.
                    category = item.getStatusCode();
                }
            } else if (data instanceof RequestItem) {

                RequestItem item = (RequestItem) data;
                if (ResultChecker.checkResult(mView.getActivity(), item.getResultCode(), item.getResultMessage())) {
                    // A detail result is a single page, so the scroll state is built as if the
                    // last page were reached.
                    mView.onScrollState(LoadingView.getStateForNetwork(mActivity, true));
                    ListItem parentItem = item.getParent(new Object[0]);
                    List<ListItem> lists = new ArrayList<>();
                    CloudSdk.getInstance().logEvents(mView.getActivity(), item.getEventId(), item.getSourceId(), item.getCategoryId(), item.getActionType());
                    if (parentItem != null && parentItem instanceof CloudItem) {
                        CloudItem cloudItem = (CloudItem) parentItem;
                        // The parent item is shown three times, as types 1006, 1007 and 1008. The
                        // copies come from clone so each entry keeps its own type instead of
                        // sharing one object.
                        cloudItem.setType(1006);
                        lists.add(cloudItem);

                        CloudItem cloudItem1 = (CloudItem) cloudItem.clone();
                        cloudItem1.setType(1007);
                        lists.add(cloudItem1);

                        CloudItem cloudItem2 = (CloudItem) cloudItem.clone();
                        cloudItem2.setType(1008);

                        lists.add(cloudItem2);

                        mView.trackEvent(parentItem.getName(), cloudItem.getTypeCode(), cloudItem.getAdId() + "");
                    }
                    // If the parent is not a CloudItem, the children list stays empty.
                    item.setChildren(lists);
                    // false makes the view replace its list rather than append to it.
                    mView.setFavorite(false, item);
                    category = item.getResultCode();
                }
            }
        }
        mView.showLoadState(category);
    }

    public void fetchPage(boolean append) {
        // false fetches nothing and just clears the in-flight flag.
        if (!append) {
            mLoading = false;
        } else {
            if (ScheduleUtils.isDetailCode(mView.getPosition())) {
                // 构建请求
                ListItem item = mView.getItem();
                // If the view's item is not a CloudItem, no request is made.
                if (item instanceof CloudItem) {
                    CloudItem cloudItem = (CloudItem) item;
                    // An item with no updateTime2 is turned into a detail result locally;
                    // otherwise the loader's pause call gets this presenter as its callback.
                    if (cloudItem.getUpdateTime2() == 0) {
                        sendRequest(mView.getPosition(), cloudItem);
                    } else {
                        mLoader.pause(mActivity, mView.getPosition(), this);
                    }
                }
            } else if (ScheduleUtils.isListCode(mView.getPosition())) {
                // List positions also pass the view's handler to the loader; other positions pass
                // only this callback.
                mLoader.startWithHandler(mActivity, mView.getPosition(), mView.getHandler(), this);
            } else {
                mLoader.startWithCallback(mActivity, mView.getPosition(), this);
            }


        }
    }

    @Override
    public void reset() {
        // Clears the in-flight flag so the next setChecked can load again, then lets the loader
        // show its message for this position.
        mLoading = false;
        mLoader.showMessage(mActivity, mView.getPosition());
    }

    public boolean isLastPage() {
        // False without paging state; for example, current page 3 with 3 pages counts as the last
        // page.
        return mPaged != null && mPaged.getCurrentPage() >= mPaged.getPageCount();
    }

    public boolean isFollowingPage() {
        // Needs both current page and page count above 1. Page 1 replaces the list, a following
        // page is added to it.
        return mPaged != null && mPaged.getCurrentPage() > 1 && mPaged.getPageCount() > 1;
    }


}
