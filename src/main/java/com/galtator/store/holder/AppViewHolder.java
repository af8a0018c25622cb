/*
 * Binds one app entry into a list row, with a compact layout when the mode is 1 and a full layout
 * otherwise. bind fills the row through bindInfo, which branches on the adapter's page id. Page
 * 303 and page 401 show detail lines with an uninstall or install label. Other pages show a
 * network icon, a download state, and either detail lines (page 302) or tag chips. Dividers,
 * visibility and click targets then follow from neighbouring items and the span count. The holder
 * is also the click listener for check boxes and checkable icons; it writes each choice back into
 * the info and reports it to the registered DataListener.
 */
package com.galtator.store.holder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadTask;
import com.galtator.store.adapter.BaseListAdapter;
import com.galtator.store.bean.AlbumListInfo;
import com.galtator.store.bean.AppInfo;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.ComponentInfo;
import com.galtator.store.download.DownloadHelper;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.listeners.DataListener;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.view.AppIconView;

public class AppViewHolder extends BaseHolder implements View.OnClickListener {
    /**
     * Layout mode from the first extra argument of initViews. Value 1 selects the compact layout,
     * where the dividers, tag row, description and check box are never looked up and stay null.
     */
    int mode;
    /**
     * Copied from the info in bindInfo's default branch and read by updateVisibility. It keeps the
     * last bound value, so reset works with the previous row's count.
     */
    int spanCount;
    AppIconView icon;
    TextView title;
    TextView size;
    TextView description;
    TextView download;
    View itemView;
    View bottomDivider;
    View topDivider;
    LinearLayout classifyLayout;
    CheckBox checkBox;
    /**
     * Receiver of check changes; setCheckListener replaces it only with a non-null listener.
     */
    DataListener checkListener;

    /**
     * The adapter is stored after the base constructor so later calls can ask it for the page id,
     * neighbouring items and the data listener.
     */
    public AppViewHolder(View itemView, int mode, BaseListAdapter adapter) {
        super(itemView, mode);
        this.adapter = adapter;
    }

    @Override
    protected void initViews(View view, Object... objects) {
        // Missing or empty extra arguments fall back to mode 0, the full layout.
        mode = (objects != null && objects.length > 0) ? (int) objects[0] : 0;
        itemView = view;
        icon = (AppIconView) view.findViewById(R.id.iv_appicon);
        title = (TextView) view.findViewById(R.id.iv_name);
        size = (TextView) view.findViewById(R.id.iv_size);
        download = (TextView) view.findViewById(R.id.download);
        // In compact mode these views are not looked up, so later uses of them are guarded by
        // isSimpleMode or a null check.
        if (!isSimpleMode()) {
            topDivider = view.findViewById(R.id.iv_top_divide);
            bottomDivider = view.findViewById(R.id.iv_bottom_divide);
            classifyLayout = (LinearLayout) view.findViewById(R.id.iv_classify);
            description = (TextView) view.findViewById(R.id.iv_description);
            checkBox = (CheckBox) view.findViewById(R.id.cb_download);
        }
    }

    @Override
    public void bind(Context context, BaseInfo info, View.OnClickListener l) {
        // Content is bound before visibility because bindInfo assigns spanCount, which
        // updateVisibility reads right after.
        bindInfo(context, info, adapter.getPageId());

        /**** bind tag ****/
        icon.setAppTag(info);

        updateVisibility();
        itemView.setTag(info);
        // On page 102 the row itself is not clickable; selection goes through the icon, which
        // bindInfo wires to this holder.
        itemView.setOnClickListener(adapter.getPageId() == 102 ? null : l);

        // The info is the tag so the shared listener can tell which app's button was tapped.
        download.setTag(info);
        download.setOnClickListener(l);

        // Fetched on every bind; a null listener from the adapter leaves the previous one in
        // place.
        setCheckListener(adapter.getDataListener());
    }

    /**
     * Picks the icon source, title, button label and extra row from the page id, then refreshes
     * dividers. updateDividers uses getAdapterPosition, so it reads the neighbours of the position
     * the holder currently shows.
     */
    private void bindInfo(Context context, BaseInfo info, int pageId) {
        if (size != null) {
            // Compact rows get no prefix; full rows get two leading spaces.
            size.setText((isSimpleMode() ? "" : "  ") + CommonUtils.formatBinarySize(info.getSize()));
        }
        if (description != null) {
            description.setText(info.getBaseShortDescript());
        }
        // Page 303 uses the local drawable and a fixed uninstall label; no download state is
        // bound.
        if (pageId == 303) {
            icon.setImageDrawable(info.getDrawableIcon());
            title.setText(info.getTitle());
            download.setText(R.string.mine_uninstall);
            bindDetails(context, info);
        } else if (pageId == 401) {
            // A locally held drawable takes precedence; the network URL is used only when none is
            // set.
            if (info.getDrawableIcon() == null) {
                icon.setNetUrlImg(info.getImageUrl());
            } else {
                icon.setImageDrawable(info.getDrawableIcon());
            }
            title.setText(info.getTitle());
            // A download task in state 7 for this package switches the label to installing; no
            // task, or any other state, shows install.
            DownloadTask task = DownloadTask.findByPackageAndType(context, 0, info.getDownPackageName());
            if (task!=null && task.state == 7) {
                download.setText(context.getString(R.string.download_installing));
            }else {
                download.setText(R.string.mine_install);
            }
            download.setVisibility(info.isShowCheckBox() == 1 ? View.GONE : View.VISIBLE);  //当有选中状态时去掉更新按钮
            // The check box and the download button are mutually exclusive: isShowCheckBox 1 shows
            // the box and hides the button, and any other value does the reverse.
            checkBox.setVisibility(info.isShowCheckBox() == 1 ? View.VISIBLE : View.GONE);
            checkBox.setChecked(info.isCheckedCheckBox() == 1);
            checkBox.setTag(info);
            // Clicks come back to onClick, which stores the new state in the info.
            checkBox.setOnClickListener(this);
            bindDetails(context, info);
        } else {
            StringBuilder pos = new StringBuilder();
            // On page 202 the title gets a number prefix of getAdapterPosition() + 4 and a dot. For example, getAdapterPosition()
            // returning 1 gives "5.Name".
            if (pageId == 202) {
                pos.append(getAdapterPosition() + 4);
                pos.append(".");
            }
            // append returns pos itself, so off page 202 sb holds just the title.
            StringBuilder sb = pos.append(info.getTitle());
            DownloadHelper.bindState(info, this.download, adapter);
            spanCount = info.getItemSpanCount();

            icon.setNetUrlImg(info.getImageUrl());
            // Only page 102 shows the checkable overlay on the icon.
            icon.setCheckBoxVisibility(pageId == 102);
            title.setText(sb.toString());
            // Page 302 gets size and version lines; every other page in this branch gets tag
            // chips.
            if (pageId == 302) {
                bindDetails(context, info);
            } else {
                bindTags(context, info);
            }
            if (pageId == 102) {
                icon.setIconRecommendStyle();
                icon.setChecked(info.isCheckedCheckBox() == 1);
                icon.setTag(info);
                icon.setOnIconClickListener(this);
            }
        }
        updateDividers();
    }

    /**
     * Builds a white, centered chip with the tag background and a 4 dp right margin; callers
     * recolor its background per use.
     */
    private TextView createTag(Context context, String text) {
        int padding = DensityUtils.dp2px(context, 2.0f);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = DensityUtils.dp2px(itemView.getContext(), 4);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.bg_app_tag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14px));
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Rebuilds the horizontal chip row: a gray size chip first, then up to three tags from
     * getAppTag. The separator is tried in order: ASCII comma, full-width comma, space. A string
     * with none of them becomes one chip, and "puzzle casual" gives chips "puzzle" and "casual".
     */
    private void bindTags(Context context, BaseInfo info) {
        if (!isSimpleMode() && classifyLayout != null) {
            // The layout is reused across rows, so earlier chips are removed first.
            classifyLayout.removeAllViews();
            classifyLayout.setOrientation(LinearLayout.HORIZONTAL);
            description.setVisibility(View.VISIBLE);
            TextView size = createTag(context, CommonUtils.formatBinarySize(info.getSize()));
            // mutate() gives this chip its own drawable state, so recoloring it does not change
            // other views that use the same background resource.
            GradientDrawable d = (GradientDrawable) size.getBackground().mutate();
            d.setColor(Color.parseColor("#C0C0C0"));
            classifyLayout.addView(size);
            String s = info.getAppTag();
            if (!TextUtils.isEmpty(s)) {
                String[] infoList = info.getAppTag().split(",");
                if (s.contains(",")) {
                    infoList = info.getAppTag().split(",");
                } else if (s.contains("，")) {//注意这里是中文的，
                    infoList = info.getAppTag().split("，");
                } else if (s.contains(" ")) {
                    infoList = info.getAppTag().split(" ");
                }
                if (infoList != null && infoList.length > 0) {
                    // i < 3 caps the row at three tag chips; skipped empty pieces also advance the
                    // index.
                    for (int i = 0; i < infoList.length && i < 3; i++) {
                        String item = infoList[i];
                        // An empty piece is replaced by the next non-empty one. For example, "a,,b"
                        // yields chips "a" and "b".
                        while (TextUtils.isEmpty(item)) {
                            i++;
                            item = infoList[i];
                        }
                        TextView t = createTag(context, item);
                        GradientDrawable tagDrawable = (GradientDrawable) t.getBackground().mutate();
                        // Tag chips take the info's own color, unlike the fixed gray size chip.
                        tagDrawable.setColor(info.getDescriptColor());
                        classifyLayout.addView(t);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the layout as a vertical list and hides the description. It always adds a size
     * line, and off page 401 also adds a single-line version line ellipsized at the end.
     */
    private void bindDetails(Context context, BaseInfo info) {
        if (!isSimpleMode() && classifyLayout != null) {
            classifyLayout.removeAllViews();
            classifyLayout.setOrientation(LinearLayout.VERTICAL);
            description.setVisibility(View.GONE);
            TextView size = createTag(context, CommonUtils.formatBinarySize(info.getSize()));
            GradientDrawable d = (GradientDrawable) size.getBackground();
            // A transparent background makes the chip read as plain text.
            d.setColor(ContextCompat.getColor(context, R.color.transparent));
            size.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_18px));
            size.setTextColor(context.getResources().getColor(R.color.text_summary));
            size.setText(context.getString(R.string.software_size) + ": " + CommonUtils.formatBinarySize(info.getSize()));
            classifyLayout.addView(size);
            int pageId = adapter.getPageId();
            if (pageId != 401) {
                TextView version = createTag(context, context.getString(R.string.software_version) + ": " + info.getVersionName());
                version.setGravity(Gravity.START);
                d = (GradientDrawable) version.getBackground();
                d.setColor(ContextCompat.getColor(context, R.color.transparent));
                version.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_18px));
                version.setTextColor(ContextCompat.getColor(context, R.color.text_summary));
                version.setSingleLine(true);
                version.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) version.getLayoutParams();
                lp.topMargin = DensityUtils.dp2px(itemView.getContext(), 4);
                version.setLayoutParams(lp);
                // On page 302 the version line becomes installed → offered, each cut to 10
                // characters, with the offered one in red. For example, installed "1.2.3" and
                // offered "1.3.0" show the current-version text, "1.2.3→" and a red "1.3.0".
                if (adapter.getPageId() == 302) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.getPackageName(), 0);
                        if (packageInfo != null) {
                            version.setText(Html.fromHtml(context.getString(R.string.current_version) +
                                    (packageInfo.versionName.length() > 10 ? packageInfo.versionName.substring(0, 10) : packageInfo.versionName) + "→" + "<font color='" + "#ff0000'>" +
                                    (info.getVersionName().length() > 10 ? info.getVersionName().substring(0, 10) : info.getVersionName()) + "</font>"));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package is not installed, the plain version text set above
                        // remains.
                        e.printStackTrace();
                    }
                }
                classifyLayout.addView(version);
            }
        }
    }

    /**
     * Only compact rows change here. A span count above 4 hides title and size. The download
     * button shows only with a span count of 4 or less and off page 102, so span 5 leaves just the
     * icon.
     */
    private void updateVisibility() {
        if (isSimpleMode()) {
            title.setVisibility(spanCount > 4 ? View.GONE : View.VISIBLE);
            size.setVisibility(spanCount > 4 ? View.GONE : View.VISIBLE);
            download.setVisibility(spanCount <= 4 && adapter.getPageId() != 102 ? View.VISIBLE : View.GONE);
            if (adapter.getPageId() == 102) {
                // Compact rows on page 102 drop their padding.
                itemView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * The bottom divider shows when the next item is missing, an AppInfo or a ComponentInfo, or on
     * page 1400; otherwise it stays invisible. It spans the full width before a ComponentInfo and
     * is inset 16 dp per side elsewhere. The top divider shows only when there is a previous item
     * and the next one is an AlbumListInfo.
     */
    private void updateDividers() {
        if (!isSimpleMode()) {
            int position = getAdapterPosition();
            BaseInfo next = adapter.getItem(position + 1);
            if (next == null || next instanceof AppInfo || next instanceof ComponentInfo || adapter.getPageId() == 1400) {
                bottomDivider.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomDivider.getLayoutParams();
                if(next != null && next instanceof ComponentInfo){
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                }else{
                    lp.leftMargin = lp.rightMargin = DensityUtils.dp2px(itemView.getContext(), 16);
                }
                bottomDivider.setLayoutParams(lp);
            } else {
                bottomDivider.setVisibility(View.INVISIBLE);
            }
            BaseInfo prev = adapter.getItem(position - 1);
            if (prev != null && next instanceof AlbumListInfo) {
                topDivider.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topDivider.getLayoutParams();
                // Aligning both parent edges makes the top divider span the row.
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                topDivider.setLayoutParams(lp);
            } else {
                topDivider.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onInfoChanged(BaseInfo info) {
        super.onInfoChanged(info);
        if (info != null) {
            DownloadHelper.bindState(info, this.download, adapter);
        }
    }

    @Override
    public void reset() {
        icon.setImageDrawable(null);
        updateVisibility();
    }

    private boolean isSimpleMode() {
        return mode == 1;
    }

    @Override
    public void onDetached() {
        // The animation follows the current item's getAnimaType. Type 1 runs a 600 ms duration
        // animation, type 2 a scale animation over 800 ms with values 1.0 and 0.8, and type 3 a
        // float animation. Any other value plays nothing.
        switch (adapter.getItem(getAdapterPosition()).getAnimaType()) {
            case 1:
                DensityUtils.startDurationAnimation(icon, 600L, null);
                break;
            case 2:
                DensityUtils.startScaleAnimation(icon, 800L, false, 1.0f, 0.8f, 1.0f, 0.8f);
                break;
            case 3:
                DensityUtils.startFloatAnimation(icon, 1.0f, null);
                break;
            default:
                break;
        }
    }

    /**
     * 对外注册选中事件
     */
    public void setCheckListener(DataListener checkListener) {
        // A null listener is ignored and any earlier one is kept, since bind passes the adapter's
        // listener each time.
        if (checkListener == null) {
            return;
        }
        this.checkListener = checkListener;
    }

    /**
     * 改变iconChecked/CheckBox状态 bean 关联上选中状态 刷新列表
     * ***/
    @Override
    public void onClick(View v) {
        // The tag is the info set in bindInfo; a view without one is ignored.
        BaseInfo info = (BaseInfo) v.getTag();
        if (info == null) {
            return;
        }
        boolean checked;
        if (v instanceof AppIconView) {
            AppIconView iconView = (AppIconView) v;
            // The icon does not toggle itself, so the new state is the inverse of its current one
            // and is applied here.
            checked = !iconView.isChecked();
            iconView.setChecked(checked);
        } else if (v instanceof CheckBox) {
            // A CheckBox has already toggled itself when onClick runs, so its current state is the
            // new one.
            checked = ((CheckBox) v).isChecked();
        } else {
            return;
        }

        // Stored as 1 or 0 in the info, which bindInfo reads through isCheckedCheckBox when the
        // row is bound again.
        info.setCheckedCheckBox(checked ? 1 : 0);
        if (checkListener != null) {
            // The listener is told to refresh before it receives the changed item.
            checkListener.onRefresh();
            checkListener.onInfoChanged(info, checked);
        }
    }
}
