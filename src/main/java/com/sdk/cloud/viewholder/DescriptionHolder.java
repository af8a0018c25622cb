/*
 * Shows an item's description cut to a short form, with an arrow button that toggles between the
 * short and the full text. bindItem computes both strings from the item's target value and keeps
 * them in fields, which onClick reads later. The expanded flag lives in the holder, not in the
 * item, so a reused holder shows the next item in whatever state the last click left.
 */
package com.sdk.cloud.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.cloud.model.CloudItem;
import com.sdk.lib.ui.abs.AbsViewHolder;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.ui.adapter.BaseRecyclerAdapter;

public class DescriptionHolder extends AbsViewHolder implements View.OnClickListener {
    TextView contentView;
    ImageView arrowIcon;
    View moreButton;
    boolean expanded = false;
    String fullText;
    String shortText;
    int mode;
    int margin;

    public DescriptionHolder(View itemView, int itemLayout, BaseRecyclerAdapter viewAdapter) {
        super(itemView, itemLayout);
        this.viewAdapter = viewAdapter;
        margin = itemView.getResources().getDimensionPixelSize(PlayerResources.ResDimen.dimen_fpsdk_margin_default);
        itemView.setPadding(margin, 0, 0, 0);
    }

    /**
     * Text longer than 140 characters is cut to its first 100; text up to 140 stays whole. The
     * input is expected to have passed through stripBreaks already.
     */
    private String shorten(String fullText){
        String text = fullText;
        if(text != null && text.length() > 140){
            text = text.substring(0,100);
        }
        return text;
    }

    /**
     * Every "<br>" becomes a line break, and then only the first line break is removed, so
     * "<br>Intro<br>More" becomes "Intro\nMore". Null or empty input is returned unchanged.
     */
    private String stripBreaks(String fullText) {
        if (!TextUtils.isEmpty(fullText)) {
            fullText = fullText.replaceAll("<br>", "\n").replaceFirst("\n", "");
        }
        return fullText;
    }

    private void bindItem(Context context, ListItem item, int layoutRes){
        if(item == null ||(!(item instanceof CloudItem))){
            return;
        }
        CloudItem cloudItem = (CloudItem) item;
        fullText = cloudItem.getTarget();
        fullText = stripBreaks(fullText);
        shortText = shorten(fullText);
        contentView.setText(expanded?fullText:shortText);

       // 显示展开箭头
       if (TextUtils.isEmpty(fullText) || fullText.equals(shortText)) {
           moreButton.setVisibility(View.GONE);
       } else {
           moreButton.setVisibility(View.VISIBLE);
       }
       // The arrow points up when expanded and down otherwise, matching the text just set.
       arrowIcon.setImageResource(expanded?PlayerResources.ResDrawable.ic_fpsdk_appdetail_up:PlayerResources.ResDrawable.ic_fpsdk_appdetail_down);
    }


    @Override
    public void bindData(Context context, ListItem item, View.OnClickListener listener) {
        bindItem(context,item,viewAdapter.getItemLayout());
        // The holder itself handles the button, so the listener passed in is not used for it.
        moreButton.setOnClickListener(this);
    }

    @Override
    public void refresh() {

    }


    @Override
    protected void initView(View itemView, Object... obj) {
        mode = 0;
        if(obj!=null && obj.length>0){
            mode = (int) obj[0];
        }
        contentView = itemView.findViewById(PlayerResources.ResId.description_content);
        arrowIcon = itemView.findViewById(PlayerResources.ResId.description_more);
        moreButton = itemView.findViewById(PlayerResources.ResId.v_description_more);
    }

    @Override
    public void onClick(View v) {
        // Each press flips the flag and swaps the text and arrow icon to match.
        if (v.getId() == PlayerResources.ResId.v_description_more) {
            if(!expanded) {
                contentView.setText(fullText);
                arrowIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_appdetail_up);
                expanded = true;
            }else {
                contentView.setText(shortText);
                arrowIcon.setImageResource(PlayerResources.ResDrawable.ic_fpsdk_appdetail_down);
                expanded = false;
            }
        }
    }
}
