/*
 * Shows a fixed tip text that opens the DownloadStarter dialog when tapped; the bound item is
 * ignored.
 */
package com.sdk.cloud.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.helper.DownloadStarter;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;

public class TipHolder extends AbsViewHolder {
    TextView tipView;
    int mode;

    public TipHolder(View itemView, int itemLayout, BaseRecyclerAdapter viewAdapter) {
        super(itemView, itemLayout);
        this.viewAdapter = viewAdapter;
    }

    private void bindItem(Context context, ListItem item, int layoutRes){
        // The text comes from a string resource, so every item shows the same tip.
        tipView.setText(PlayerResources.ResString.string_fpsdk_title_cloudgame_tip_shortmsg);
    }




    @Override
    public void bindData(final Context context, ListItem item, View.OnClickListener listener) {
        bindItem(context,item,viewAdapter.getItemLayout());
        // Each bind sets a new listener that replaces the previous one, so a tap uses the context
        // from the latest bindData call; the context is final so the listener can capture it.
        tipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DownloadStarter.showDialog(context);
            }
        });
    }



    @Override
    public void refresh() {

    }


    @Override
    protected void initView(View itemView, Object... obj) {
        mode = 0;
        // The first extra argument must be an Integer, because the cast unboxes it.
        if(obj!=null && obj.length>0){
            mode = (int) obj[0];
        }
        tipView = itemView.findViewById(PlayerResources.ResId.title);

    }
}
