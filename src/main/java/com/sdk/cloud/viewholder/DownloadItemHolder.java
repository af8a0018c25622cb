/*
 * Binds a row for a downloaded or downloadable item: icon, name, description, a classify line, a
 * download button and a divider. bindItem picks one of two layouts by the adapter's item layout
 * value. With -6002 it also wires the checkbox area to onClick, which asks for confirmation in a
 * ConfirmDialog and then removes that one item through the adapter config. onDataChanged refreshes
 * only the download button, and refresh clears the icon before the holder is reused.
 */
package com.sdk.cloud.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.dialog.ConfirmDialog;
import com.sdk.cloud.callback.ConfirmListener;
import com.sdk.cloud.helper.DownloadDispatcher;
import com.sdk.cloud.model.CloudItem;
import com.sdk.cloud.widgets.DownloadView;
import com.sdk.lib.download.storage.StorageManager;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadItemHolder extends AbsViewHolder implements View.OnClickListener {
    TextView nameView;
    TextView descView;
    TextView classifyView;
    ImageView checkbox;
    View checkboxLayout;
    ImageView icon;
    DownloadView downloadView;
    View dividerView;
    View rootView;

    int position;

    public DownloadItemHolder(View itemView, int itemLayout, BaseRecyclerAdapter viewAdapter) {
        super(itemView, itemLayout);
        this.viewAdapter = viewAdapter;
    }

    private void bindItem(Context context, ListItem item, int layoutRes){

        if(item == null ||(!(item instanceof CloudItem))){
            return;
        }
        CloudItem videoItem = (CloudItem) item;
        // The item's id is overwritten with the layout value passed in.
        videoItem.setId(layoutRes);
        nameView.setText(videoItem.getCode());
        descView.setText(videoItem.getTarget());

        //set th download state
        ImageLoader.getInstance(context).display(videoItem.getIcon(),icon);
        DownloadDispatcher.refreshDownloadState(context, videoItem, downloadView, viewAdapter, false);

        //过滤缓存显示
        if(layoutRes!=-6002){
            classifyView.setText(videoItem.getPreview()+" / "+StorageManager.formatSize(videoItem.getDuration()));
        }else{
            classifyView.setText(videoItem.getDescription());
            descView.setText(StorageManager.formatSize(videoItem.getDuration()));

            // In this layout the config can hide the download button.
            downloadView.setVisibility(viewAdapter.getConfig().isDownloadHidden()?View.GONE:View.VISIBLE);

            // The item is stored on the checkbox area so onClick can read it back from the clicked
            // view.
            checkboxLayout.setTag(videoItem);
            checkboxLayout.setOnClickListener(this);
        }

        //set the divider layout
        dividerView.setVisibility(isLastItem(item)?View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onDataChanged(ListItem dataItem) {
        super.onDataChanged(dataItem);
        // Unlike bindData, this checks the adapter for null before reading its config.
        if(dataItem!=null && viewAdapter!=null) {
            //fresh the download wrapper
            DownloadDispatcher.refreshDownloadState(viewAdapter.getConfig().getContext(), dataItem, downloadView, viewAdapter, false);
        }
    }

    @Override
    public void bindData(Context context, ListItem item, View.OnClickListener listener) {
        bindItem(context,item,viewAdapter.getItemLayout());

        // The item is stored under a keyed tag, so it does not replace any plain tag on the icon.
        icon.setTag(PlayerResources.ResId.id_fpsdk_iv_tag,item);
        downloadView.setTag(item);
        downloadView.setOnClickListener(listener);
    }

    @Override
    protected void initView(View itemView, Object... obj) {
        position = 0;
        if(obj!=null && obj.length>0){
            position = (int) obj[0];
        }
        rootView = itemView;
        icon = itemView.findViewById(PlayerResources.ResId.icon);
        checkbox = itemView.findViewById(PlayerResources.ResId.checkbox);
        checkboxLayout = itemView.findViewById(PlayerResources.ResId.layout_checkbox);
        nameView = itemView.findViewById(PlayerResources.ResId.name);
        downloadView = itemView.findViewById(PlayerResources.ResId.download);
        descView = itemView.findViewById(PlayerResources.ResId.desc);
        classifyView = itemView.findViewById(PlayerResources.ResId.classify);
        dividerView = itemView.findViewById(PlayerResources.ResId.divider);
    }

    @Override
    public void onClick(View v) {
        final ListItem listItem = (ListItem) v.getTag();
        // A view without a tag is ignored.
        if(listItem == null){
            return;
        }
        Context context = viewAdapter.getConfig().getContext();
        new ConfirmDialog(context,context.getResources().getString(PlayerResources.ResString.string_fpsdk_hint_delete_msg), new ConfirmListener() {
            @Override
            public void onConfirm() {
                List<ListItem> items = new ArrayList<>();
                items.add(listItem);
                // The confirmed item is wrapped in a one-element list because removeItems takes a
                // list.
                viewAdapter.getConfig().removeItems(items);
            }


        }).getDialog().show();
    }

    @Override
    public void refresh() {
        icon.setImageDrawable(null);
    }
}
