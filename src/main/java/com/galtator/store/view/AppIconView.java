/*
 * Shows an app icon with an optional tag badge and a selection checkbox, all inflated into this
 * FrameLayout when the view is created. onMeasure sizes the icon from the measured width and
 * places the tag views. setAppTag picks the tag images by the info's tag type. The other setters
 * pass values through to the child views.
 */
package com.galtator.store.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.helper.TagIconMap;

public class AppIconView extends FrameLayout {

    /**
     * These are assigned in initView. Every constructor calls it first, so the setters can rely on
     * them not being null.
     */
    ImageView mAppImg;
    ImageView mAppTagBg;
    TextView mAppTagWord;
    CheckBox mCheckBox;

    public AppIconView(Context context) {
        super(context);
        initView(context);
    }

    public AppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the layout's children go straight under this view, so
        // findViewById on this can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_view_appicon, this, true);
        mAppImg = (ImageView) this.findViewById(R.id.iv_icon);
        mAppTagBg = (ImageView) this.findViewById(R.id.iv_tag_back);
        mAppTagWord = (TextView) this.findViewById(R.id.iv_tag);
        mCheckBox = (CheckBox) this.findViewById(R.id.iv_select);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The icon size comes from the width the parent pass measured. If toPx returns 40 for 20f,
        // a 100px-wide view gets a 60x60 icon.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int min = this.getMeasuredWidth();
        FrameLayout.LayoutParams params = (LayoutParams) mAppImg.getLayoutParams();
        params.width = params.height = min - DensityUtils.toPx(this.getContext(), 20f);
        mAppImg.setLayoutParams(params);
        FrameLayout.LayoutParams paramsTagBg = (LayoutParams) mAppTagBg.getLayoutParams();
        paramsTagBg.leftMargin = DensityUtils.toPx(this.getContext(), 6f);
        mAppTagBg.setLayoutParams(paramsTagBg);
        FrameLayout.LayoutParams paramsTagWord = (LayoutParams) mAppTagWord.getLayoutParams();
        paramsTagWord.leftMargin = DensityUtils.toPx(this.getContext(), 6f);
        paramsTagWord.topMargin = DensityUtils.toPx(this.getContext(), 10f);
        mAppTagWord.setLayoutParams(paramsTagWord);
    }

    public void setAppTag(BaseInfo obj) {
        // A null pair means the tag type has no icons. Both tag views then become INVISIBLE,
        // keeping their space, and their old image and text stay as they were.
        Pair<Integer, Integer> tagPair = TagIconMap.getTagIcons(obj.getTagBgType());
        mAppTagBg.setVisibility(tagPair == null ? View.INVISIBLE : View.VISIBLE);
        mAppTagWord.setVisibility(tagPair == null ? View.INVISIBLE : View.VISIBLE);
        if (tagPair != null) {
            mAppTagBg.setImageResource(tagPair.first);
            mAppTagWord.setText(obj.getTagWord());
            mAppTagWord.setBackgroundResource(tagPair.second);
        }
    }

    public void setCheckBoxSize(int dimens) {
        // The converted value is used for both width and height, so the checkbox stays square.
        int dimen2 = DensityUtils.toPx(this.getContext(), dimens);
        FrameLayout.LayoutParams params = (LayoutParams) mCheckBox.getLayoutParams();
        params.width = dimen2;
        params.height = dimen2;
        mCheckBox.setLayoutParams(params);
    }

    public void setCheckBoxVisibility(boolean visibility) {
        // false gives INVISIBLE, not GONE, so the hidden checkbox still takes up layout space.
        mCheckBox.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setIconRecommendStyle() {
        setIconSize(getResources().getDimensionPixelOffset(R.dimen.recommend_icon_size));
    }

    public void setIconSize(int dimens) {
        // The view must already have layout params from its parent or its layout file, because lp
        // is used without a null check.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = dimens;
        lp.height = dimens;
        this.setLayoutParams(lp);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays. setImageDrawable, by contrast,
        // passes null through.
        if (null != bitmap) {
            mAppImg.setImageBitmap(bitmap);
        }
    }

    public void setImageDrawable(Drawable d) {
        mAppImg.setImageDrawable(d);
    }

    public void setNetUrlImg(String urlImg) {
        GlideImageLoader.loadUrlRounded(this.getContext(), urlImg, mAppImg);
    }

    public void setOnIconClickListener(OnClickListener l) {
        setOnClickListener(l);
    }


}
