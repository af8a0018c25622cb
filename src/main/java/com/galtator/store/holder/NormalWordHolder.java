/*
 * Binds a plain word entry: the BaseInfo title goes into the text view found by initViews, and the
 * root view carries the BaseInfo as its tag for the click listener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;

public class NormalWordHolder extends BaseHolder {

    View rootView;
    TextView wordView;

    public NormalWordHolder(View itemView, Object... holderArgs) {
        super(itemView, holderArgs);
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener listener) {
        wordView.setText(baseInfo.getTitle());
        rootView.setTag(baseInfo);
        rootView.setOnClickListener(listener);
    }

    @Override
    protected void initViews(View itemView, Object... holderArgs) {
        rootView = itemView;
        wordView = (TextView) itemView.findViewById(R.id.normal_word);
    }

    /**
     * Nothing to clear, because bind overwrites the text, tag and listener each time.
     */
    @Override
    public void reset() {

    }
}
