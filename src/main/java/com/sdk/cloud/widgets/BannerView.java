/*
 * Shows a banner image. setBanner keeps the item and, when its label is non-empty, adds a
 * CENTER_CROP ImageView of the given size whose image ImageLoader loads from the label.
 */
package com.sdk.cloud.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.util.ImageLoader;

/**
 * @file BannerView 自定义的ViewGroup,显示banner图片
 *
 */
public class BannerView extends FrameLayout{
	private ListItem banner;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void addBannerImage(ListItem item,int width,int height) {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		imageView.setLayoutParams(param);
		ImageLoader.getInstance(getContext()).display(item.getLabel(), imageView);
		addView(imageView);
	}

	public void setBanner(ListItem item,final int width,final int height) {
        banner = item;
        // A null item or an empty label adds nothing; every other call adds one more ImageView on
        // top of the earlier ones.
        if(banner != null && !TextUtils.isEmpty(banner.getLabel())){
        	 addBannerImage(item,width,height);
        }
    }
}
