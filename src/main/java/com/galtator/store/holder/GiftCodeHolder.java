/*
 * Shows one gift code row: icon, title, red code text, expiry line and a button whose text and
 * background depend on whether the gift has expired. The holder is the button's click listener,
 * set once in initViews, and bind sets the current item as the button's tag so onClick acts on it.
 * A valid code is copied to the clipboard; an expired one gets a message instead. In delete mode
 * the button is replaced by a checkbox that writes the checked state into the item and asks the
 * adapter's data listener to refresh.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.listeners.DataListener;
import com.galtator.store.support.SnackbarHelper;

public class GiftCodeHolder extends BaseHolder implements View.OnClickListener {


    ImageView iconView;
    TextView titleView;
    TextView codeView;
    TextView descView;
    TextView downloadView;
    View dividerView;
    TextView codeLabelView;
    CheckBox checkBox;

    View rootView;

    /**
     * Comes from the adapter on each bind. A null from the adapter keeps the previous listener.
     */
    DataListener selectionListener;

    public GiftCodeHolder(View itemView, BaseListAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
    }

    @Override
    protected void initViews(View view, Object... params) {
        rootView = view;
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        titleView = (TextView) view.findViewById(R.id.iv_name);
        codeView = (TextView) view.findViewById(R.id.iv_size);
        descView = (TextView) view.findViewById(R.id.iv_description);
        downloadView = (TextView) view.findViewById(R.id.download);
        codeLabelView = (TextView) view.findViewById(R.id.iv_gift_code);
        checkBox = (CheckBox) view.findViewById(R.id.cb_gift_delete);
        // Registered once here. bind refreshes only the tag, so onClick always reads the item that
        // was bound last.
        downloadView.setOnClickListener(this);
        dividerView = view.findViewById(R.id.iv_bottom_divide);
    }

    private boolean isLastItem() {
        BaseInfo nextInfo = adapter.getItem(getAdapterPosition() + 1);
        // True when there is no next item or it is not a GiftInfo, meaning this row ends the run
        // of gift rows.
        return nextInfo == null || (nextInfo != null && !(nextInfo instanceof GiftInfo));
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener itemClickListener) {
        // Fetched on each bind so a listener set on the adapter later is picked up by rows bound
        // after that.
        setSelectionListener(adapter.getDataListener());
        // icon
        GlideImageLoader.loadUrl(context, info.getImageUrl(), this.iconView);
        // name
        this.titleView.setText(info.getTitle());

        this.codeLabelView.setText(R.string.tv_gift_code);
        this.codeView.setText(info.getGiftCode());
        this.codeView.setTextColor(Color.RED);

        // status
        bindExpireState(context, info);

        // The last gift row of a run hides its divider and keeps its space.
        this.dividerView.setVisibility(isLastItem() ? View.INVISIBLE : View.VISIBLE);
        downloadView.setTag(info);

        // A value of 1 switches the row into selection mode. Any other value shows the button.
        if (info.isShowCheckBox() == 1) {
            downloadView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
        }

        // Restored from the item on every bind because views are recycled and would otherwise keep
        // another item's checked state.
        if (info.isCheckedCheckBox() == 1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // A new listener is made on each bind and captures this item. Each click writes 1 or 0
        // into the item before the refresh, so the listener sees the updated flag.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    info.setCheckedCheckBox(1);
                    if (selectionListener == null) {
                        return;
                    }
                    selectionListener.onRefresh();
                } else {
                    info.setCheckedCheckBox(0);
                    if (selectionListener == null) {
                        return;
                    }
                    selectionListener.onRefresh();
                }

            }
        });

    }

    private void bindExpireState(Context context, BaseInfo info) {
        // Compares the current time in milliseconds with the expiry date. Until the current time
        // passes that date, the gift counts as valid.
        if (System.currentTimeMillis() > info.getGiftExpireDate()) {
            descView.setText(context.getString(R.string.gift_tatal_date
                    , context.getString(R.string.gift_time_overdue)));
            downloadView.setText(context.getString(R.string.gift_time_overdue));
            downloadView.setBackgroundResource(R.drawable.bg_gift_overdue);
        } else {
            // Valid gifts show their expiry date formatted as year-month-day.
            String dateStr = CommonUtils.formatDate(info.getGiftExpireDate(), "yyyy-MM-dd");
            descView.setText(context.getString(R.string.time_day, dateStr));
            downloadView.setText(context.getString(R.string.gift_state_collected));
            downloadView.setBackgroundResource(R.drawable.bg_gift_collected);
        }
    }

    public void setSelectionListener(DataListener selectionListener) {
        if (selectionListener != null) {
            this.selectionListener = selectionListener;
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof BaseInfo) {
            BaseInfo info = (BaseInfo) tag;
            // Expiry is checked again at click time, so a code that expired after the row was
            // bound gets the overdue message and is not copied.
            if (System.currentTimeMillis() > info.getGiftExpireDate()) {
                SnackbarHelper.showMessage(rootView, R.string.gift_code_overdue);
            } else {
                // 复制
                CommonUtils.copyToClipboard(info.getGiftCode());
                SnackbarHelper.showMessage(rootView, R.string.gift_code_copied);
            }
        }

    }


    @Override
    public void reset() {
        // nothing
    }
}
