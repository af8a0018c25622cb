/*
 * Shows one gift entry: title, texts, an expiry date, and a claim button whose label, background
 * and icon follow the gift's state. bind stores the context and click listener, fills the texts,
 * and calls bindGiftState, which uses the gift copy returned by GiftInfo.getGiftFromDb when there
 * is one and the bound item otherwise. A button click reads that copy again and then opens a
 * GiftCodeDialog, forwards the click to the stored listener, copies the stored code, or shows a
 * snackbar message. Closing the dialog and onInfoBound both run bindGiftState again, so the button
 * follows the new state.
 */
package com.galtator.store.holder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.dialog.GiftCodeDialog;
import com.galtator.store.support.SnackbarHelper;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.PackageUtils;

public class GiftHolder extends BaseHolder implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Item padding from a dimen resource, set in initViews; bind uses it for the sides and half of
     * it for the top.
     */
    int                padding;
    /**
     * Width passed in by the creator and cast from long; a value of exactly 1400 selects the
     * alternate padding and line limit in bind.
     */
    int                screenWidth4;
    ImageView          iconView;
    TextView           titleView;
    TextView           contentView;
    TextView           dateView;
    TextView           descriptView;
    TextView           getButton;
    View               divider;
    View               rootView;
    /**
     * Stored by bind; onInfoBound does nothing until this is set.
     */
    Context            context;
    View.OnClickListener clickListener;

    public GiftHolder(View view, BaseListAdapter adapter, long screenWidth) {
        super(view, adapter);
        this.adapter = adapter;
        this.screenWidth4 = (int) screenWidth;
    }

    /**
     * True when getItem returns null for the next position or returns something other than a
     * GiftInfo, which makes this the last gift of a run; bind then hides the divider. Example:
     * gifts at 3 and 4 followed by an AppInfo at 5 show a divider under 3 only.
     */
    private boolean isNextNotGift() {
        BaseInfo info = adapter.getItem(getAdapterPosition() + 1);
        return info == null ? true : (info != null && !(info instanceof GiftInfo));
    }

    /**
     * Binds the date, icon and button from the stored copy when one exists, else from info. The
     * date shows the overdue text once the current time passes the expire date or the state is 31.
     * Otherwise it shows the expire date formatted as yyyy-MM-dd inside the time_day string.
     */
    private void bindGiftState(Context context, BaseInfo info) {
        GiftInfo giftInfo = (GiftInfo) info;
        GiftInfo localInfo = GiftInfo.getGiftFromDb(info, true);
        boolean sameIdExist = false;
        sameIdExist = localInfo != null;
        giftInfo = sameIdExist ? localInfo : giftInfo;
        //显示时间date
        if (System.currentTimeMillis() > giftInfo.getGiftExpireDate() || giftInfo.getGiftState() == 31) {
            dateView.setText(R.string.gift_time_overdue);
        } else {
            String string = CommonUtils.formatDate(giftInfo.getGiftExpireDate(), "yyyy-MM-dd");
            String expire = context.getString(R.string.time_day, string);
            dateView.setText(expire);
        }
        //显示礼包状态信息
        switch (giftInfo.getGiftState()) {
            case 30:
                iconView.setImageResource(R.mipmap.ic_gift_collected);
                getButton.setText(context.getString(R.string.gift_state_over));
                getButton.setBackgroundResource(R.drawable.bg_gift_delete);
                break;
            case 1:
                // With a stored copy, delete state 1 shows the unclaimed label and background and
                // any other value shows the collected ones; the icon is the collected one in both
                // cases.
                if (sameIdExist) {
                    iconView.setImageResource(R.mipmap.ic_gift_collected);
                    getButton.setText(context.getString(giftInfo.getGiftDeleteState() == 1 ? R.string.gift_state_unclaimed : R.string.gift_state_collected));
                    getButton.setBackgroundResource(giftInfo.getGiftDeleteState() == 1 ? R.drawable.bg_gift_unclaimed : R.drawable.bg_gift_collected);
                    break;
                } else if (System.currentTimeMillis() > giftInfo.getGiftExpireDate()) {
                    iconView.setImageResource(R.mipmap.ic_gift_overdue);
                    getButton.setText(context.getString(R.string.gift_state_overdue));
                    getButton.setBackgroundResource(R.drawable.bg_gift_overdue);
                    break;
                } else if (giftInfo.getTargetNum() == 0) {
                    iconView.setImageResource(R.mipmap.ic_gift_collected);
                    getButton.setText(context.getString(R.string.gift_state_over));
                    getButton.setBackgroundResource(R.drawable.bg_gift_delete);
                } else {
                    iconView.setImageResource(R.mipmap.ic_gift_unclaimed);
                    getButton.setText(context.getString(R.string.gift_state_unclaimed));
                    getButton.setBackgroundResource(R.drawable.bg_gift_unclaimed);
                }
                break;
            case 31:
                iconView.setImageResource(R.mipmap.ic_gift_overdue);
                getButton.setText(context.getString(R.string.gift_state_overdue));
                getButton.setBackgroundResource(R.drawable.bg_gift_overdue);
                break;
            case 32:
                iconView.setImageResource(R.mipmap.ic_gift_collected);
                getButton.setText(R.string.gift_state_delete);
                getButton.setBackgroundResource(R.drawable.bg_gift_delete);
                break;
        }
    }

    @Override
    public void bind(Context context, final BaseInfo info, View.OnClickListener listener) {
        this.context= context;
        this.clickListener=listener;
        titleView.setText(info.getTitle());
        contentView.setText(info.getBaseShortDescript());
        descriptView.setText(info.getBaseDescript());
        // The divider is shown only between two consecutive gifts.
        divider.setVisibility(isNextNotGift() ? View.GONE : View.VISIBLE);
        bindGiftState(context, info);
        getButton.setTag(info);
        // A width of exactly 1400 caps the description at 5 lines and uses a 16dp right padding
        // instead of padding.
        if (screenWidth4 != 1400) {
            rootView.setPadding(padding, padding/2, padding, 0);
        } else {
            descriptView.setMaxLines(5);//最大5行
            rootView.setPadding(padding, padding/2, DensityUtils.dp2px(itemView.getContext(), 16), 0);
        }
    }


    @Override
    protected void initViews(View view, Object... params) {
        padding = view.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);
        rootView = view;
        iconView = view.findViewById(R.id.gift_icon);
        titleView = view.findViewById(R.id.gift_title);//标题
        contentView = view.findViewById(R.id.gift_content);//小标题
        dateView = view.findViewById(R.id.gift_date);
        descriptView = view.findViewById(R.id.gift_descript);//介绍
        getButton = view.findViewById(R.id.gift_getbutton);
        // The holder handles its own button clicks; onClick reads the gift from the tag that bind
        // puts on the button.
        getButton.setOnClickListener(this);
        divider = view.findViewById(R.id.gift_divide);
    }

    @Override
    public void reset() {

    }
    /**
     * Runs bindGiftState again for updated info, but only once bind has stored a context.
     */
    @Override
    public void onInfoBound(BaseInfo info) {
        super.onInfoBound(info);
        if (context != null && info != null) {
            bindGiftState(context, info);
        }
    }

    /**
     * Works from the stored copy when one exists, as bindGiftState does. State 30 reports that
     * none are left. Otherwise, with no copy or with delete state 1, an unexpired gift opens the
     * code dialog when its package is installed. If the package is not installed, the click goes
     * to clickListener while targetNum is above 0, and a message reports none left when it is not.
     * An expired gift reports expiry, and a copy with any other delete state has its code copied.
     */
    @Override
    public void onClick(View v) {
        BaseInfo info;
        int msg;
        Object obj = v.getTag();
        if (obj != null && obj instanceof BaseInfo) {
            info = (BaseInfo) obj;
        } else {
            return;
        }
        GiftInfo giftInfo = (GiftInfo) info;
        GiftInfo localInfo = GiftInfo.getGiftFromDb(info, true);
        boolean sameIdExist = localInfo != null;
        giftInfo = sameIdExist ? localInfo : giftInfo;

        switch (giftInfo.getGiftState()) {
            case 30:
                msg = R.string.gift_error_null;
                break;
            default:
                if (!sameIdExist || giftInfo.getGiftDeleteState() == 1) {
                    if (System.currentTimeMillis() < giftInfo.getGiftExpireDate()) {
                        if (PackageUtils.isPackageInstalled(giftInfo.getPackageName())) {
                            Dialog dialog = new GiftCodeDialog(v.getContext(), giftInfo).getDialog();
                            // The holder listens for dismissal so that the button is bound again
                            // from the stored copy once the dialog closes.
                            dialog.setOnDismissListener(this);
                            dialog.setCancelable(false);
                            dialog.show();
                            return;
                        } else if (giftInfo.getTargetNum() > 0) {
                            clickListener.onClick(v);
                            return;
                        } else {
                            msg = R.string.gift_error_null;
                            break;
                        }
                    } else {
                        msg = R.string.gift_error_expire;
                        break;
                    }
                } else {
                    if (sameIdExist) {
                        CommonUtils.copyToClipboard(giftInfo.getGiftCode());
                        msg = R.string.gift_code_copied;
                    } else {
                        return;
                    }
                    break;
                }
            // Cases 31 and 32 are reached only by their state value: every path in default ends in
            // return or break.
            case 31:
                msg = R.string.gift_error_expire;
                break;
            case 32:
                msg = R.string.gift_hasreceive;
                break;
        }
        // Every path that breaks out of the switch has set msg, which is shown in a snackbar
        // anchored on the button.
        SnackbarHelper.show(v, msg);
    }

    /**
     * Binds the state again with the button's own context, using the gift that bind put in the
     * button's tag.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Object obj = getButton.getTag();
        if (obj != null && obj instanceof BaseInfo) {
            GiftInfo giftInfo = (GiftInfo) obj;
            bindGiftState(getButton.getContext(), giftInfo);
        }
    }
}
