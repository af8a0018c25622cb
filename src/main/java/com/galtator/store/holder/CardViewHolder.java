/*
 * Binds a square grid card with a local image resource, a title and at most one badge: a count, a
 * "new" label, or none. Each card is a third of the screen width on both sides.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.CardInfo;
import com.galtator.store.helper.GlideImageLoader;

public class CardViewHolder extends BaseHolder{
    private ImageView icon;
    private TextView title,numberView,newView;

    public CardViewHolder(View itemView, Object... objects) {
        super(itemView, objects);
    }

    @Override
    protected void initViews(View view, Object... objects) {
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        title = (TextView) view.findViewById(R.id.tv_name);
        numberView = (TextView) view.findViewById(R.id.tv_pop_number);
        newView = (TextView) view.findViewById(R.id.tv_pop_new);
        // 宽高动态相等
        int cardSize = (view.getContext().getResources().getDisplayMetrics().widthPixels
                / 3) -
                DensityUtils.dp2px(view.getContext(), 0);
        // A 1080 px wide screen gives 360 × 360 px cards.
        final ViewGroup.LayoutParams lps = view.getLayoutParams();
        lps.width = cardSize;
        lps.height = cardSize;
        view.setLayoutParams(lps);
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener l) {
        CardInfo cardInfo = null;
        // Anything other than a CardInfo, including null, leaves the card unbound.
        if(info!=null && info instanceof CardInfo){
            cardInfo = (CardInfo)info;
        }
        if(cardInfo == null){
            return;
        }
        title.setText(cardInfo.getTitle());
        // The image URL holds a numeric resource id here; Integer.parseInt throws
        // NumberFormatException if it is not a number.
        GlideImageLoader.loadResId(context,Integer.parseInt(cardInfo.getImageUrl()),icon);

        // Badge rules: num > 0 with open type 307 shows "new" and hides the count; num > 0 with
        // another type shows the count and hides "new"; num ≤ 0 hides both. For example, num 3
        // with open type 100 shows "3".
        boolean isNewFlag =  false;
        if(cardInfo.getNum() > 0 ){
            isNewFlag = info.getOpenType() == 307;
            if(isNewFlag){
                newView.setText("new");
                newView.setVisibility(View.VISIBLE);
            }else{
                numberView.setText("" + cardInfo.getNum());
                numberView.setVisibility(View.VISIBLE);
            }
        }else{
            numberView.setVisibility(View.GONE);
        }
        if(isNewFlag){
            numberView.setVisibility( View.GONE);
        }else{
            newView.setVisibility( View.GONE);
        }
        itemView.setTag(info);
        itemView.setOnClickListener(l);
    }

    @Override
    public void reset() {

    }
}
