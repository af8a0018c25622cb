/*
 * Shows a rotating notice bar built from the short descriptions in the BaseInfo's child list, plus
 * a close button that offers two ways to close it. initViews wires the close button and starts a
 * ViewFlipper that changes line every 3 seconds with slide animations. bind rebuilds the flipper's
 * children from the data, and release stops the flipping and drops them. Closing goes through an
 * indefinite Snackbar: each of its two buttons stores a different trumpetState value in AppPrefs
 * and removes this holder's item from the adapter.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ddmnq.store.R;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.support.SnackbarHelper;

import java.util.List;

public class NoticeHolder extends BaseHolder implements View.OnClickListener {

    ImageView closeButton;
    ViewFlipper titleFlipper;
    public NoticeHolder(View itemView, BaseListAdapter adapter) {
        super(itemView, adapter);
        // The adapter is kept so the Snackbar callbacks can remove this notice's item.
        this.adapter = adapter;
    }


    @Override
    public void release() {
        super.release();
        if (titleFlipper != null) {
            titleFlipper.stopFlipping();
            titleFlipper.removeAllViews();
        }
    }

    @Override
    public void bind(Context context, BaseInfo baseInfo, View.OnClickListener listener) {

        // Old lines are removed first so that rebinding a recycled holder does not append to the
        // previous notices.
        if (titleFlipper != null) titleFlipper.removeAllViews();

        List<BaseInfo> infos = baseInfo.getInfoList();
        if (null != infos && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                TextView textview = new TextView(context);
                BaseInfo item = infos.get(i);
                // Null entries are skipped, so the flipper can hold fewer lines than the list has
                // entries; a null or empty list leaves it with no lines.
                if (null != item) {
                    textview.setText(item.getBaseShortDescript());
                    // Each line carries its own child BaseInfo as its tag, so the shared listener
                    // receives the tapped notice rather than the parent item.
                    textview.setTag(item);
                    textview.setOnClickListener(listener);
                    // getDimension returns pixels, hence COMPLEX_UNIT_PX.
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_18px));
                    textview.setBackgroundResource(R.drawable.bg_recycler_item);
                    textview.setMaxLines(1);
                    if (null != titleFlipper) titleFlipper.addView(textview);
                }
            }
        }
    }

    @Override
    protected void initViews(View itemView, Object... holderArgs) {
        closeButton = (ImageView) itemView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        Context context = itemView.getContext();
        titleFlipper = (ViewFlipper) itemView.findViewById(R.id.iv_title);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.notice_bottom_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.notice_top_out);
        titleFlipper.setInAnimation(in);
        titleFlipper.setOutAnimation(out);
        // The flipper waits 3000 ms between lines and plays the in and out animations on each
        // change.
        titleFlipper.setFlipInterval(3000);
        titleFlipper.startFlipping();
    }

    @Override
    public void onClick(View anchor) {
        switch (anchor.getId()) {
            case R.id.iv_close:
                // LENGTH_INDEFINITE keeps the bar up until it is dismissed; the callbacks below
                // dismiss it on either button or on a touch of the parent.
                SnackbarHelper.showActionSnackbar(anchor, R.string.close_trumpet, R.string.close_perpetual, true, new SnackbarHelper.SnackbarCallback() {
                    @Override
                    public void initSnackbarView(Snackbar snackbar, TextView mainTextView, Button actionBtn, View customBtn) {
                        ((Button) customBtn).setText(R.string.close_once);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBtn.getLayoutParams();
                        // Fixes the action button at 80dp wide.
                        params.width = DensityUtils.dp2px(anchor.getContext(), 80);
                        actionBtn.setLayoutParams(params);
                    }

                    @Override
                    public void onActionBtnClick(View view, Snackbar snackbar) {
                        // The action button stores 2 here and the custom close_once button below
                        // stores 1. Each then removes the adapter item at this holder's position
                        // at click time, dismisses the bar and shows the same prompt.
                        AppPrefs.getInstance().put("trumpetState", 2);
                        adapter.removeItem(adapter.getItem(getAdapterPosition()));
                        snackbar.dismiss();
                        SnackbarHelper.showSnackbar(view, R.string.notice_prompt);
                    }

                    @Override
                    public void onCustomBtnClick(View view, Snackbar snackbar) {
                        AppPrefs.getInstance().put("trumpetState", 1);
                        adapter.removeItem(adapter.getItem(getAdapterPosition()));
                        snackbar.dismiss();
                        SnackbarHelper.showSnackbar(view, R.string.notice_prompt);
                    }

                    @Override
                    public boolean onParentTouch(Snackbar snackbar, View view, MotionEvent event) {
                        // The bar is dismissed on any parent touch, and false is returned so the
                        // touch is not reported as consumed.
                        snackbar.dismiss();
                        return false;
                    }

                    @Override
                    public void onSnackbarShown(Snackbar snackbar) {

                    }

                    @Override
                    public void onSnackbarDismissed(Snackbar snackbar, int event) {

                    }
                }, Snackbar.LENGTH_INDEFINITE);
                break;
        }
    }

    /**
     * Nothing to clear here; bind and release handle the flipper's children.
     */
    @Override
    public void reset() {

    }
}
