/*
 * Backs the download-management list, whose rows and click behaviour depend on pageType: 402 uses
 * the finished-download layout for every row, 401 and 302 use the plain app row, and on 401 and
 * 303 the download button installs or uninstalls instead of downloading. Rows are removed through
 * the base handler: refreshItem and refreshItemForTask post message 0 carrying the item, and
 * onMessage removes that item when the message arrives. The cancel button asks for confirmation in
 * a snackbar before deleting the task, its temp file and the row, then calls the optional
 * OnDeleteListener.
 */
package com.galtator.store.adapter;

import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.helper.CommonUtils;
import com.dalrarel.sdk.download.DownloadException;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.download.DownloadTaskManager;
import com.dalrarel.sdk.install.StorageUtils;
import com.galtator.store.activity.BaseActivity;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.PageInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.PackageUtils;
import com.galtator.store.holder.AppHolder;
import com.galtator.store.holder.AppViewHolder;
import com.galtator.store.holder.BaseHolder;
import com.galtator.store.holder.BlankHolder;
import com.galtator.store.support.SnackbarHelper;

import java.util.List;

/**
 * 下载管理列表配置器
 */
public class DownloadAdapter extends BaseListAdapter {

    /**
     * Optional; when set, it is called after a confirmed delete has gone through.
     */
    private OnDeleteListener deleteListener;

    public interface OnDeleteListener{
        void onDeleted();
    }

    /**
     * Holds the most recently inflated row view; each createHolder call for type 50 or 51
     * overwrites it.
     */
    View downloadItemView = null;
    public DownloadAdapter(BaseActivity context, long fromPageId, int pageType, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.fromPageId = fromPageId;
        this.pageType = pageType;
    }

    /**
     * Same as the other constructor, but filterType is also passed to the base adapter.
     */
    public DownloadAdapter(BaseActivity context, long fromPageId, int pageType, RecyclerView recyclerView, int filterType) {
        super(context, recyclerView, filterType);
        this.fromPageId = fromPageId;
        this.pageType = pageType;
    }

    /**
     * The loop leaves info on the first item whose package equals the task's, or on the last item
     * it read if none does, and the check after the loop tells the two apart. With items [A, B]
     * and a task for B, the loop breaks at index 1 and B is posted; with a task for C, info ends
     * on B and nothing is posted.
     */
    private void refreshItemForTask(DownloadTask dt) {
        if (dt == null) {
            return;
        }
        BaseInfo info = null;
        for (int i = 0; i < getItemCount(); i++) {
            info = getItem(i);
            if(info == null){
                continue;
            }
            String packageName = info.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if (packageName.equals(dt.packageName)) {
                break;
            }
        }
        if (info != null && !TextUtils.isEmpty(dt.packageName) && dt.packageName.equals(info.getPackageName())) {
            postItemUpdate(info);
        }
    }
    /**
     * Any update still queued for the same item is removed before the new one is sent. A burst of
     * calls before the handler runs therefore delivers each distinct item once.
     */
    private void postItemUpdate(BaseInfo info){
        handler.removeMessages(0, info);
        Message msg = handler.obtainMessage(0);
        msg.obj = info;
        handler.sendMessage(msg);
    }
    private void refreshItem(BaseInfo info){
        if(info == null){
            return;
        }
        postItemUpdate(info);
    }

    @Override
    public int getItemViewType(int position) {

        // Page 402 uses type 50 for every row, whatever the item's class.
        if (pageType == 402) {
            return 50;
        }
        // On page 401 a PageInfo item keeps the base type and every other item becomes an app row.
        if(pageType==401&&!(getItem(position) instanceof PageInfo)){
            return 51;
        }
        if(pageType==302){
            return 51;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Message 0 is the one sent by postItemUpdate, and its item is removed from the list
        // rather than redrawn, so both refresh paths end with the row gone.
        if (msg.what == 0) {
            BaseInfo updateApp;
            updateApp = (BaseInfo) msg.obj;
            if (updateApp != null) {
                removeItem(updateApp);
            }
        }
    }

    @Override
    protected void handleClick(View v) {
        Object tag = v.getTag();
        // Views whose tag is null or not a BaseInfo are ignored.
        if (tag == null || !(tag instanceof BaseInfo)) {
            return;
        }
        final BaseInfo info = (BaseInfo) tag;
        int id = v.getId();
        switch (id) {
            case R.id.download:
                // Pages 401 and 303 handle the button themselves and return; every other page
                // falls through to the shared download flow below.
                switch (getPageId()){
                    case 401:
                        // The button's text is read back: while it shows the installing string,
                        // taps do nothing, and otherwise the APK at the item's file path is
                        // installed.
                        String s=((TextView)v).getText().toString();
                        if (!TextUtils.isEmpty(s)&&s.equals(context.getString(R.string.download_installing)))
                        {
                            return;
                        }
                        PackageUtils.installApk(info.getTitle(), info.getFilePath());
                        return;
                    case 303:
                        PackageUtils.uninstallApp(context, info.getPackageName());
                        return ;
                }
                // The current and originating page ids are written onto the item before
                // DownloadHelper receives it.
                info.setDownCurrentPageId(getPageId());
                info.setDownFromPageId(fromPageId);
                DownloadHelper.onDownloadClick(v, info);
                break;
            case R.id.v_cancel:
                SnackbarHelper.show(v, R.string.dialog_delete_title, R.string.btn_ok,true, new SnackbarHelper.SnackbarCallback() {
                        @Override
                        public void onActionBtnClick(View btnV, Snackbar snackbar) {
                            // Only the first task found for the package is deleted. If none
                            // exists, the confirmation does nothing: the row stays and
                            // deleteListener is not called.
                            List list = DownloadTask.getTasksByPackage(context, info.getPackageName());
                            if (list == null || list.size() <= 0) {
                                return;
                            }
                            DownloadTask task = (DownloadTask) list.get(0);
                            DownloadTaskManager.getInstance(context).delete(task);
                            // The temp file location is derived from the task's download URL.
                            CommonUtils.deleteFileAt(StorageUtils.getTempFilePath(context, task.downloadUrl));
                            DownloadHelper.notifyPackageRemoved(info.getPackageName());
                            refreshItem(info);
                            if(deleteListener!=null)
                                deleteListener.onDeleted();

                        }

                        @Override
                        public void onSnackbarShown(Snackbar snackbar) {
                        }

                        @Override
                        public void onSnackbarDismissed(Snackbar snackbar, int key) {

                        }

                        // Any touch on the parent view dismisses the prompt without deleting.
                        @Override
                        public boolean onParentTouch(Snackbar snackbar, View parent, MotionEvent event) {
                            snackbar.dismiss();
                            return false;
                        }

                        @Override
                        public void initSnackbarView(Snackbar sb, TextView text, Button actionButton, View customView) {
                            // The custom view is cast to a Button and labelled as cancel; tapping
                            // it only dismisses the snackbar.
                            Button b = (Button) customView;
                            b.setText(R.string.btn_cancel);
                        }

                        @Override
                        public void onCustomBtnClick(View customBtnView, Snackbar sb) {
                            sb.dismiss();
                        }
                }, Snackbar.LENGTH_INDEFINITE);
                break;
        }
    }

    @Override
    public void onFailed(DownloadTask dt, DownloadException e) {
        super.onFailed(dt, e);
    }

    @Override
    public void onComplete(DownloadTask dt) {
        super.onComplete(dt);
    }


    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onCancel(DownloadTask dt) {
        // Only page 402 removes the cancelled task's row and reports its package as removed; other
        // pages keep just the base behaviour.
        super.onCancel(dt);
        if (pageType == 402) {
            refreshItemForTask(dt);
            DownloadHelper.notifyPackageRemoved(dt.packageName);
        }
    }


    @Override
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        // Types 50 and 51 are resolved here before the base adapter is asked, the reverse of the
        // order in the other adapters. Anything still unresolved becomes a BlankHolder on a bare
        // TextView, so this method never returns null.
        BaseHolder holder;
        switch (viewType) {
            case 50:
                downloadItemView = inflater.inflate(R.layout.layout_item_app_download_finish_list, parent, false);
                holder = new AppHolder(downloadItemView, 0, this);
                break;
            case 51:
                downloadItemView = inflater.inflate(R.layout.layout_item_app_list, parent, false);
                holder = new AppViewHolder(downloadItemView, 0, this);
                break;
            default:
                holder = null;
                break;
        }
        if (holder == null) {
            holder = super.createHolder(parent, viewType);
        }
        if (holder == null) {
            View itemView = new TextView(parent.getContext());
            holder = new BlankHolder(itemView,this);
        }
        trackHolder(holder);

        return holder;
    }

    @Override
    public int getPageId() {
        return pageType;
    }



}
