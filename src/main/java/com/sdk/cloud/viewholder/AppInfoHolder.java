/*
 * Fills a row of five app-info text fields from a CloudItem. The constructor indents the row,
 * initView finds the fields, and bindData passes the item to bindItem, which writes each field.
 * Items that are null or are not a CloudItem leave the fields untouched.
 */
package com.sdk.cloud.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;
import com.sdk.lib.util.FormatUtils;

public class AppInfoHolder extends AbsViewHolder {
    TextView safeView;
    TextView developerView;
    TextView languageView;
    TextView sizeView;
    TextView versionView;
    int mode;
    int margin;

    public AppInfoHolder(View itemView, int itemLayout, BaseRecyclerAdapter viewAdapter) {
        super(itemView, itemLayout);
        this.viewAdapter = viewAdapter;
        // The default margin becomes left padding only, so the row is indented on the left while
        // top, right and bottom padding are zero.
        margin = itemView.getResources().getDimensionPixelSize(PlayerResources.ResDimen.dimen_fpsdk_margin_default);
        itemView.setPadding(margin, 0, 0, 0);
    }

    private void bindItem(Context context, ListItem item, int layoutRes){
        if(item == null ||(!(item instanceof CloudItem))){
            return;
        }
        CloudItem cloudItem = (CloudItem) item;
        safeView.setText(cloudItem.getThumbnail());
        developerView.setText(cloudItem.getIcon2());

        int lang;
        // An empty cover value, or exactly "zn", selects the Chinese language title; any other
        // value, for example "en" or "fr", selects the English one.
        if(TextUtils.isEmpty(cloudItem.getCover())||cloudItem.getCover().equals("zn")) {
            lang = PlayerResources.ResString.string_fpsdk_title_language_zh;
        }else{
            lang = PlayerResources.ResString.string_fpsdk_title_language_en;
        }
        languageView.setText(lang);

        // The duration field is shown as the size through FormatUtils.formatSize.
        sizeView.setText(FormatUtils.formatSize(cloudItem.getDuration()));
        versionView.setText(cloudItem.getDescription());
    }




    @Override
    public void bindData(Context context, ListItem item, View.OnClickListener listener) {
        bindItem(context,item,viewAdapter.getItemLayout());

    }


    @Override
    public void refresh() {

    }


    @Override
    protected void initView(View itemView, Object... obj) {
        mode = 0;
        if(obj!=null && obj.length>0){
            // The first extra argument must be an Integer, since the cast unboxes it; with no
            // arguments mode stays 0.
            mode = (int) obj[0];
        }
        safeView = itemView.findViewById(PlayerResources.ResId.appinfo_safe);
        developerView = itemView.findViewById(PlayerResources.ResId.appinfo_developer);
        languageView = itemView.findViewById(PlayerResources.ResId.appinfo_language);
        sizeView = itemView.findViewById(PlayerResources.ResId.appinfo_size);
        versionView = itemView.findViewById(PlayerResources.ResId.appinfo_version);
    }
}
