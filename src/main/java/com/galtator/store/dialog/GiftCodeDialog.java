/*
 * Requests a gift from the store API as soon as the dialog is built, then shows the outcome:
 * either a status message or the gift code with a copy button. The constructor passes giftCallback
 * to receiveGift. When the result arrives, the callback posts to the custom view so the views
 * change on the UI thread, and it stores the returned gift in giftInfo. The copy button reads that
 * stored gift, so nothing is copied until a result with a code has arrived. The title comes from
 * the gift passed in, while the code and the state come only from the API result.
 */
package com.galtator.store.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.GiftInfo;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.support.SnackbarHelper;

/**
 * Recieve gift and show the gift code.
 */
public class GiftCodeDialog extends DialogBuilder implements DialogInterface.OnClickListener {
    /**
     * Null until a result arrives. The constructor's argument is used only for the title and the
     * request.
     */
    GiftInfo giftInfo;
    View detailView;
    TextView gettingText;
    TextView codeText;
    View view;
    /**
     * Created together with the dialog, so the API has a callback as soon as the request goes out.
     */
    DataCallback giftCallback = new GiftResultCallback();
    public GiftCodeDialog(Context context, GiftInfo giftInfo) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_giftcode, null);
        setCustomView(view);
        bindViews();
        setIcon(R.mipmap.ic_app_gift);
        setTitle(giftInfo.getTitle());
        setNegativeButton(R.string.btn_close_switch, this);
        setPositiveButton(R.string.btn_copy_switch, this);
        StoreApi.getInstance().receiveGift(context, giftInfo, giftCallback);
    }

    private void bindViews() {
        detailView = view.findViewById(R.id.gift_detail);
        gettingText = (TextView) view.findViewById(R.id.gift_getting);
        codeText = (TextView) view.findViewById(R.id.gift_code);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Without a loaded gift or code, nothing is copied and no message is shown.
                if (giftInfo == null || TextUtils.isEmpty(giftInfo.getGiftCode())) {
                    return;
                }
                CommonUtils.copyToClipboard(giftInfo.getGiftCode());
                SnackbarHelper.showMessage(R.string.gift_code_copied);
                giftCallback = null;
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                giftCallback = null;
                dialog.dismiss();
                break;
        }
    }

    class GiftResultCallback extends DataCallback {
        @Override
        public void onGiftLoaded(final GiftInfo gift) {
            // Posting through the view runs the update on the thread that owns the view, whichever
            // thread delivered the result.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // A null result means the request failed. Only the text changes here, so the
                    // views keep their current visibility.
                    if (gift == null) {
                        gettingText.setText(R.string.gift_code_request_faile);
                        return;
                    }
                    giftInfo = gift;
                    // States 30, 31 and 32 each show their own message and hide the detail view.
                    // Any other state falls through to the code check below.
                    switch (giftInfo.getGiftState()) {
                        case 30:
                            gettingText.setText(R.string.gift_error_null);
                            gettingText.setVisibility(View.VISIBLE);
                            detailView.setVisibility(View.GONE);
                            return;
                        case 31:
                            gettingText.setText(R.string.gift_error_expire);
                            gettingText.setVisibility(View.VISIBLE);
                            detailView.setVisibility(View.GONE);
                            return;
                        case 32:
                            gettingText.setText(R.string.gift_hasreceive);
                            gettingText.setVisibility(View.VISIBLE);
                            detailView.setVisibility(View.GONE);
                            return;
                    }
                    // A code is shown as a fixed label followed by the code in red, using HTML
                    // font markup. An empty code is treated like a failed request.
                    if (!TextUtils.isEmpty(giftInfo.getGiftCode())) {
                        codeText.setText(Html.fromHtml("礼包兑换码：" + "<font color=\"#ff0000\">" + giftInfo.getGiftCode() +
                                "</font>"));
                        gettingText.setVisibility(View.GONE);
                        detailView.setVisibility(View.VISIBLE);
                    } else {
                        gettingText.setText(R.string.gift_code_request_faile);
                        gettingText.setVisibility(View.VISIBLE);
                        detailView.setVisibility(View.GONE);
                    }
                }
            });

        }
    }
}
