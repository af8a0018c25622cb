/*
 * Shows one user review: nickname, text, creation time and star rating. The divider below the
 * review is hidden when it is the last review. To decide that, the holder asks the adapter given
 * to its constructor for the item at the next position.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.DiscussInfo;

public class DiscussHolder extends BaseHolder{

     TextView nikeNameView,contentView,timeView;
     RatingBar ratingView;
     View divider;
     int padding;
     View itemView;
     BaseListAdapter adapter4;

     public DiscussHolder(View v,BaseListAdapter adapter) {
        super(v,adapter);
        // This is assigned after the BaseHolder constructor has already run initViews, so only
        // bind-time code such as isLastDiscuss can read it.
        adapter4 = adapter;
    }

    @Override
    public void bind(Context context, BaseInfo record, View.OnClickListener clickListener) {
        nikeNameView.setText(record.getDiscussNikeName());
        contentView.setText(record.getDiscussContent());
        timeView.setText(record.getCreateTime());
        ratingView.setProgress(record.getDiscussStar());
        divider.setVisibility(isLastDiscuss()?View.GONE:View.VISIBLE);
    }

    /**
     * 是否是最后的评论
     */
    private boolean isLastDiscuss() {
         // The review counts as last when the adapter returns null for the next position, or
         // returns an item that is not a DiscussInfo, such as a different row type following the
         // reviews.
         BaseInfo info = adapter4.getItem(getAdapterPosition()+1);
        return info==null || (info!=null && !(info instanceof DiscussInfo));
    }

    @Override
    protected void initViews(View v, Object... params) {
        padding = v.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);
        itemView = v;
        // Sides get the full padding and the bottom gets half; for example, 16 px gives 16, 0, 16,
        // 8.
        itemView.setPadding(padding,0,padding,padding/2);
        nikeNameView = v.findViewById(R.id.discuss_nikename);
        contentView = v.findViewById(R.id.discuss_content);
        ratingView = v.findViewById(R.id.discuss_ratingBar);
        timeView = v.findViewById(R.id.discuss_time);
        divider = v.findViewById(R.id.discuss_divide);
    }

    @Override
    public void reset() {
    //do nothing
    }
}
