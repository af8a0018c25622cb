/*
 * Loads and shows one tab of an app's detail screen: the profile with grade, screenshots and
 * comments (type 601), gifts (602) or html pages (603). newArguments packs the bundle, and
 * onActivityCreated unpacks it, builds the adapter, creates the comment callback for type 601 and
 * starts the first load. fetchData picks the data source from the page type and reads paging state
 * from a trailing PageInfo. UI work found during fetching, such as toasts and the activity's
 * header info, is posted to the fragment's handler and performed in onHandleMessage.
 */
package com.galtator.store.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ddmnq.store.R;
import com.galtator.store.activity.AppDetailActivity;
import com.galtator.store.adapter.DetailAdapter;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.PageInfo;

import java.util.List;

public class AppDetailListFragment extends BaseListFragment {
    private long appId;
    private int pageType;
    private int fromType;
    private int layoutType;
    private BaseInfo baseInfo;

    /**
     * Passes a fresh BaseInfo, so the "baseInfo" key is always filled and fetchData finds no
     * cached list and fetches the app itself.
     */
    public static Bundle newArguments(long appId, int from, int type, int layoutType) {
        return newArguments(appId, from, type, layoutType, new BaseInfo());
    }

    public static Bundle newArguments(long appId, int from, int type, int layoutType, BaseInfo baseInfo) {
        Bundle args = new Bundle();
        args.putLong("appid", appId);
        args.putInt("from", from);
        args.putInt("type", type);
        args.putInt("layoutType", layoutType);
        args.putParcelable("baseInfo", baseInfo != null ? baseInfo : new BaseInfo());
        return args;
    }

    /**
     * Removing pending what=1 messages first means only the newest toast text is delivered when
     * several arrive before the handler runs.
     */
    private void showToast(String message) {
        handler.removeMessages(1);
        Message msg = handler.obtainMessage(1);
        msg.getData().putString("message", message);
        handler.sendMessage(msg);
    }

    /**
     * Sends the first entry of the list, the app info, to the host activity as what=0; a null or
     * empty list sends nothing, and an older pending item is dropped.
     */
    private void sendInfoMessage(List<BaseInfo> infoList) {
        BaseInfo item = null;
        if (infoList != null && infoList.size() != 0) {
            item = infoList.get(0);
        }
        if (item == null) {
            return;
        }
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);
        msg.obj = item;
        handler.sendMessage(msg);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_recycler, container, false);
    }

    /**
     * For type 601 the first page is built as screenshot entry (if it has items), then the two
     * app/grade entries, then the first comment page; later pages return comments only. Types 602
     * and 603 ignore paging, and any other type returns null.
     */
    protected List<? extends BaseInfo> fetchData(boolean next) {
        List<BaseInfo> data = null;
        switch (pageType) {
            case 601:
                if (!next) {
                    data = baseInfo != null ? baseInfo.getInfoList() : null;
                    // The cached list is reused only when it holds exactly two entries, the same
                    // shape the pager fragment stores; anything else is fetched again by app id.
                    if (data == null || data.size() != 2) {
                        data = StoreApi.getInstance().getAppWithGrade(getContext(), appId);
                    }
                    sendInfoMessage(data);
                    BaseInfo screenshot = StoreApi.getInstance().getScreenShot(getContext(), appId);
                    if (screenshot != null && screenshot.getInfoList().size() > 0) {
                        data.add(0, screenshot);
                    }
                    data.addAll(StoreApi.getInstance().getComments(getContext(), appId, getPage()));
                } else {
                    data = StoreApi.getInstance().getComments(getContext(), appId, getPage());
                }
                break;
            case 602:
                data = StoreApi.getInstance().getGifts(getContext(), appId);
                break;
            case 603:
                data = StoreApi.getInstance().getUnionHtmls(getContext(), appId);
                break;
        }

        // A PageInfo as the last element carries paging state for the base list, for example a
        // comment page ending in a PageInfo updates where the next load starts.
        if (data != null && data.size() > 0) {
            BaseInfo lastItem = data.get(data.size() - 1);
            if (lastItem instanceof PageInfo) {
                setPageInfo((PageInfo) lastItem);
            }
        }

        return data;
    }

    protected void onVisibilityChanged(int duration, boolean visible, boolean animate) {
        super.onVisibilityChanged(duration, visible, animate);
    }

    /**
     * Only the profile tab posts comments, and only once its callback exists; the result codes are
     * handled in the callback set up in onActivityCreated.
     */
    public void onDownloadStateChanged(long id, int status, String name, String version) {
        if (pageType == 601 && dataCallback != null) {
            StoreApi.getInstance().addComment(getContext(), id, status, name, version, dataCallback);
        }
    }

    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 1:
                String message = msg.getData().getString("message", "");
                // An empty or missing text shows no toast.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                BaseInfo item = (BaseInfo) msg.obj;
                if (activity instanceof AppDetailActivity) {
                    ((AppDetailActivity) activity).bindInfo(item);
                }
                break;
        }
    }

    /**
     * A next-page load appends to the adapter, while a first-page load replaces all items.
     */
    protected void showData(List<? extends BaseInfo> items, boolean next) {
        if (next) {
            adapter.addItems(items);
        } else {
            adapter.setItems(items);
        }
    }

    protected void refreshData() {
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        // Arguments are required because every field below comes from them; without them the
        // fragment fails at once.
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        appId = getArguments().getLong("appid", 0L);
        pageType = getArguments().getInt("type", 0);
        // The source page defaults to 200 when none was passed.
        fromType = getArguments().getInt("from", 200);
        layoutType = getArguments().getInt("layoutType", 0);
        baseInfo = getArguments().getParcelable("baseInfo");

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DetailAdapter(activity, fromType, pageType, recyclerView);
        recyclerView.setAdapter(adapter);
        applyLayoutManager(layoutType, pageType);

        // Only the profile tab needs a callback, since onDownloadStateChanged posts comments only
        // for type 601.
        if (pageType == 601) {
            dataCallback = new DataCallback() {
                public void onCountChanged(int resultCode) {
                    super.onCountChanged(resultCode);
                    switch (resultCode) {
                        case 1:
                            // Result 1 reloads the first page so the new comment appears, then
                            // thanks the user; result 20 only shows the already-commented text.
                            loadData(false);
                            showToast(activity.getString(R.string.discuss_thanks));
                            break;
                        case 20:
                            showToast(activity.getString(R.string.discuss_error_already));
                            break;
                    }
                }
            };
        }

        // Loading comes last so the adapter, layout manager and callback are all in place before
        // data arrives.
        loadData(false);
    }
}
