/*
 * Shows a rating summary: total score, stars, rater count and one bar row per star-count entry,
 * plus a button that opens CommentDialog for the bound record. bind first scans the owning adapter
 * for any DiscussInfo item. The resulting flag then decides whether the bottom link, top icon,
 * brand view and bar panel are visible. The bar rows and texts are built in a runnable posted to
 * the item view, so they are set after bind returns, on the main thread.
 */
package com.galtator.store.holder;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.DiscussInfo;
import com.galtator.store.dialog.CommentDialog;
import com.galtator.store.helper.CommonUtils;

public class GradeHolder extends BaseHolder implements View.OnClickListener {

    int padding;
    TextView scoreView; //总分数
    RatingBar ratingBar; //星星评分
    TextView countView; //评论人数
    LinearLayout barPanel; //评分条容器
    TextView bottomView; //查看全部评论按钮
    TextView commentView; //发表评论按钮
    View panel;
    private RelativeLayout brandView; //商标
    private ImageView topIcon; //评分图标
    private boolean hasDiscuss;

    public GradeHolder(View v, BaseListAdapter adapter) {
        super(v,adapter);
        barLevels = v.getContext().getResources().getStringArray(R.array.grade_item);
        // The BaseHolder constructor only forwards the adapter to initViews, so it is stored here
        // for bind to scan.
        this.adapter = adapter;
    }

    /**
     * Row i of the bars takes barIcons[i] and barLevels[i], which come from the grade_item string
     * array.
     */
    int [] barIcons = {R.mipmap.ic_progress_download, R.mipmap.ic_progress_newhot, R.mipmap.ic_progress_worth, R.mipmap.ic_progress_rebate};
    String [] barLevels;

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener l) {
        // hasDiscuss is only ever set to true, never back to false. Once one bind finds a review,
        // later binds of this holder keep showing the review views.
        if(adapter!=null) {
            for(int i = 0; i < adapter.getItemCount(); i++) {
                Object obj = adapter.getItem(i);
                if(obj instanceof DiscussInfo) {
                    hasDiscuss = true;
                    break;
                }
            }
        }

    this.itemView.post(new Runnable() {
        @Override
        public void run() {
            // Old rows are cleared first so that a rebind does not add a second set beneath the
            // first.
            barPanel.removeAllViews();
            final long persons = info.getGradeScorePersons();
            final float total = info.getGradeTotalScoreCount();
            int[] counts = info.getGradeStarCounts();
            for(int i=0;i<counts.length;i++){
                int barIndex = i;
                int percent = counts[i];
                View barItem = LayoutInflater.from(context).inflate(R.layout.layout_child_discuss_bar, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                barItem.setLayoutParams(params);
                //ratingbar image
                ImageView star = barItem.findViewById(R.id.bar_icon);
                star.setImageResource(barIcons[barIndex]);
                //ratingbar level
                TextView level = barItem.findViewById(R.id.bar_star_level);
                level.setText(barLevels[i]);
                //ratingbar percentage
                TextView percentage = barItem.findViewById(R.id.bar_percentage);
                percentage.setText(formatPercent(context, percent
                        ,barIndex));
                ProgressBar progressBar = barItem.findViewById(R.id.bar_progressbar);
                // The first bar holds a download count scaled down by 2000, so 100000 gives
                // progress 50. The other bars use their value directly.
                progressBar.setProgress(barIndex ==0?(percent/2000):percent);
                barPanel.addView(barItem);
            }
            scoreView.setText(String.valueOf(total));
             ratingBar.setRating(total);
             countView.setText(context.getString(R.string.grade_countperson,persons));
             commentView.setTag(info);

             bottomView.setVisibility(hasDiscuss?View.VISIBLE:View.GONE);
             topIcon.setVisibility(hasDiscuss?View.VISIBLE:View.GONE);
             brandView.setVisibility(hasDiscuss?View.VISIBLE:View.GONE);
            barPanel.setVisibility(hasDiscuss?View.VISIBLE:View.GONE);
        }
    });

    }

    /**
     * Bar 0 shows its value through CommonUtils.formatCount inside the detail_grade_down string.
     * Bar 2 picks a label from grade_quality at value/20, so 65 gives index 3. Any other bar shows
     * the value with a percent sign, as in 65%.
     */
    private String formatPercent(Context context, int percent, int barIndex) {
       switch (barIndex){
           case 0:
               return context.getString(R.string.detail_grade_down, CommonUtils.formatCount(percent));
           case 2:
               String[] quality = context.getResources().getStringArray(R.array.grade_quality);
               if(quality!=null && quality.length>0)
               return quality[percent/20];
               return "";
           default:
              return percent+"%";
       }
    }

    @Override
    protected void initViews(View v, Object... params) {
        padding = v.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);

        panel = v.findViewById(R.id.grade_panel);
        // Same padding rule as the review rows: full on the sides, half at the bottom.
        panel.setPadding(padding,0,padding,padding/2);
        topIcon = v.findViewById(R.id.grade_topicon);
        scoreView = v.findViewById(R.id.grade_score);
        ratingBar = v.findViewById(R.id.grade_star);
        brandView = v.findViewById(R.id.grade_brand);
        countView = v.findViewById(R.id.grade_totalcount);
        barPanel = v.findViewById(R.id.grade_bar_panel);
        commentView = v.findViewById(R.id.grade_comment);
        bottomView = v.findViewById(R.id.grade_bottom);

        // Only the comment button listens. Its tag, set in bind, is the record that onClick reads.
        commentView.setOnClickListener(this);
    }


    @Override
    public void reset() {
    }

    @Override
    public void onClick(View v) {
        Object objTag = v.getTag();
        // The dialog opens only when the tag is a BaseInfo, which happens once a bind has run.
        if(objTag != null) {
            if(objTag instanceof BaseInfo) {
                BaseInfo info = (BaseInfo) objTag;
                showDetailDialog(v.getContext(), info);
            }
        }
    }

    private void showDetailDialog(Context context, BaseInfo info) {
        Dialog dialog = new CommentDialog(context, info).getDialog();
        // A back press or an outside touch does not dismiss this dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
}
