/*
 * Shows an app's detail panel: a description that can expand and collapse, a service phone row, a
 * safety tag, the developer, language, size and version. bind hands all view work to a Runnable
 * posted on the item view, which normalizes the description and makes a shortened copy. onClick
 * handles two views: the phone row dials the stored number, and the more button switches between
 * the short and full description. The expanded flag keeps its value across binds, so a rebound
 * holder opens in the state the user left it in.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.App;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.CommonUtils;

public class ProfileHolder extends BaseHolder implements View.OnClickListener {
    /**
     * Both paddings come from the same dimen resource.
     */
    int horizontalPadding, sidePadding;
    int halfWidth, coverHeight;
    View profilePanel;
    /**
     * Whether the full description is showing; bind and onClick both read it, and only onClick
     * changes it.
     */
    boolean expanded = false;
    View infoPanel, moreButton, phoneRow;
    ImageView moreIcon;
    TextView developerView, descriptView, languageView, sizeView, versionView,safeView;
    TextView serviceView,serviceTitle;
    /**
     * Set by bind's posted Runnable; onClick reads them to switch the description without
     * rebinding.
     */
    String shortDescript, fullDescript;
    String servicePhone;

    public ProfileHolder(View itemView, Object... params) {
        super(itemView, params);
    }

    /**
     * Cuts a description longer than 140 characters to its first 100. Shorter or null input comes
     * back as the same reference, and bind's identity check depends on that. Example: 150
     * characters give 100, and 120 characters come back unchanged.
     */
    private String shortenDescript(String descript) {
        normalizeBreaks(descript);
        return descript != null && descript.length() > 140 ? descript.substring(0, 100) : descript;
    }

    /**
     * Replaces the three HTML line-break spellings with newlines and drops one leading newline;
     * null or empty input is returned as is. Example: "<br>Hi<br/>there" becomes "Hi\nthere".
     */
    private String normalizeBreaks(String descript) {
        if (!TextUtils.isEmpty(descript)) {
            descript = descript.replace("<br>", "\n").replace("<br/>", "\n").replace("<br />", "\n");
            if (descript.startsWith("\n")) {
                descript = descript.replaceFirst("\n", "");
            }
        }
        return descript;
    }

    @Override
    public void bind(Context context, final BaseInfo info, View.OnClickListener listener) {
        // The views are filled in a Runnable posted to the item view's message queue, so they
        // change after bind has returned, not during it.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                fullDescript = info.getBaseDescript();
                fullDescript = normalizeBreaks(fullDescript);
                shortDescript = shortenDescript(fullDescript);
                //电话号码
                servicePhone = info.getDetailServicePhone();
                if(TextUtils.isEmpty(servicePhone)){
                    serviceTitle.setVisibility(View.GONE);
                    phoneRow.setVisibility(View.GONE);
                } else {
                    serviceTitle.setVisibility(View.VISIBLE);
                    phoneRow.setVisibility(View.VISIBLE);
                    serviceView.setText(servicePhone);
                }
                //app描述
                descriptView.setText(expanded ? fullDescript : shortDescript);
                // This compares references: shortenDescript returns its argument unchanged for
                // text of 140 characters or fewer, so the more icon is hidden exactly when nothing
                // was cut.
                if(fullDescript == shortDescript){
                    moreIcon.setVisibility(View.GONE);
                } else{
                    moreIcon.setVisibility(View.VISIBLE);
                }
                moreIcon.setImageResource(expanded ? R.mipmap.ic_profile_more_close : R.mipmap.ic_profile_more_show);
                safeView.setText(info.getDetailSafeTag());
                developerView.setText(info.getAppCreator());
                // An empty language or the value "zn" shows the Chinese label; any other value
                // shows the English one.
                languageView.setText(TextUtils.isEmpty(info.getLanguage()) || info.getLanguage().equals("zn") ? R.string.language_zh : R.string.language_en);
                sizeView.setText(CommonUtils.formatBinarySize(info.getSize()));
                versionView.setText(info.getVersionName());
            }
        });
    }

    /**
     * Opens the dialer with the number filled in, without placing the call; hyphens are removed
     * first, so "12-34" becomes tel:1234. The activity starts from the application context, which
     * needs FLAG_ACTIVITY_NEW_TASK, and only when some activity can handle the intent.
     */
    public void dialPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phone = phone.replaceAll("-", "");
        intent.setData(Uri.parse("tel:" + phone));
        if (intent.resolveActivity(context.getApplicationContext().getPackageManager()) != null) {
            context.getApplicationContext().startActivity(intent);
        }
    }

    @Override
    protected void initViews(View itemView, Object... params) {
        horizontalPadding = itemView.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);
        sidePadding = itemView.getResources().getDimensionPixelSize(R.dimen.discuss_item_padding);
        halfWidth = (itemView.getResources().getDisplayMetrics().widthPixels - sidePadding * 2) / 2;
        // Example: a 1080-pixel-wide display with 16-pixel side padding gives halfWidth (1080 -
        // 32) / 2 = 524 and coverHeight 524 * 1280 / 720 = 931.
        coverHeight = halfWidth * 1280 / 720;
        profilePanel = itemView.findViewById(R.id.profile_panel);
        profilePanel.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        infoPanel = itemView.findViewById(R.id.info_panel);
        infoPanel.setPadding(horizontalPadding, 0, horizontalPadding, horizontalPadding);
        descriptView = (TextView) itemView.findViewById(R.id.description_content);
        moreIcon=itemView.findViewById(R.id.description_more);
        serviceTitle = itemView.findViewById(R.id.appinfo_service_title);
        phoneRow = itemView.findViewById(R.id.v_appinfo_service);
        phoneRow.setOnClickListener(this);
        moreButton=itemView.findViewById(R.id.v_description_more);
        moreButton.setOnClickListener(this);

        serviceView = (TextView) itemView.findViewById(R.id.appinfo_service);
        safeView = (TextView) itemView.findViewById(R.id.appinfo_safe);
        developerView = (TextView) itemView.findViewById(R.id.appinfo_developer);
        languageView = (TextView) itemView.findViewById(R.id.appinfo_language);
        sizeView = (TextView) itemView.findViewById(R.id.appinfo_size);
        versionView = (TextView) itemView.findViewById(R.id.appinfo_version);
    }

    @Override
    public void reset() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_appinfo_service:
                // Dials servicePhone as stored by the last bind, using the application instance as
                // the context.
                dialPhone(App.getInstance(), servicePhone);
                break;
            case R.id.v_description_more:
                // Each click switches the text and the icon together and flips expanded, so the
                // next bind keeps the chosen state.
                if (!expanded) {
                    descriptView.setText(fullDescript);
                    moreIcon.setImageResource(R.mipmap.ic_profile_more_close);
                    expanded = true;
                } else {
                    descriptView.setText(shortDescript);
                    moreIcon.setImageResource(R.mipmap.ic_profile_more_show);
                    expanded = false;
                }
                break;
            default:
                break;
        }
    }
}
