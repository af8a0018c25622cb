/*
 * Binds one hot-word row and sets its dividers from its neighbours. A top divider appears above
 * the first hot word of a run. Bottom dividers appear only between consecutive hot words.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HotWordInfo;

public class HotWordViewHolder extends BaseHolder {
    View itemView;
    View topDivider;
    View bottomDivider;
    TextView title;

    public HotWordViewHolder(View itemView, BaseListAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
    }

    @Override
    protected void initViews(View view, Object... objects) {
        itemView = view;
        topDivider = view.findViewById(R.id.iv_top_divide);
        bottomDivider = view.findViewById(R.id.iv_bottom_divide);
        title = (TextView) view.findViewById(R.id.history_key);
    }

    private boolean isPrevNotHotWord(){
        // A null neighbour counts the same as an item of another type.
        BaseInfo prev = adapter.getItem(getAdapterPosition() - 1);
        return prev == null || prev != null && !(prev instanceof HotWordInfo);
    }

    private boolean isNextNotHotWord(){
        BaseInfo next = adapter.getItem(getAdapterPosition() + 1);
        return next == null || next != null && !(next instanceof HotWordInfo);
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener l) {
        title.setText(info.getTitle());
        topDivider.setVisibility(isPrevNotHotWord()?View.VISIBLE:View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topDivider.getLayoutParams();
        // Two thirds of 7 dp, multiplied before dividing: at density 3, 21 × 2 / 3 = 14 px.
        lp.height=DensityUtils.dp2px(itemView.getContext(), 7.0f)*2/3;
        topDivider.setLayoutParams(lp);
        bottomDivider.setVisibility(isNextNotHotWord()?View.GONE:View.VISIBLE);

        itemView.setTag(info);
        itemView.setOnClickListener(l);
    }

    @Override
    public void reset() {

    }
}
