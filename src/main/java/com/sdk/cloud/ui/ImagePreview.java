/*
 * Shows a full-screen pager of up to ten images taken from the children of the item passed in the
 * intent, with a row of small dot indicators. start launches it with the item and a starting
 * index, readIntentExtras reads both, and initView fills the adapter, moves to the starting page
 * and builds one dot per page. Selecting a page marks the matching dot, and tapping an image
 * closes the screen.
 */
package com.sdk.cloud.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sdk.cloud.R;
import com.sdk.cloud.model.CloudGameItem;
import com.sdk.cloud.widgets.ScrollingViewPager;
import com.sdk.lib.ui.abs.dialog.BaseActivity;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.util.DisplayUtil;
import com.sdk.lib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面Activity
 *
 */
public class ImagePreview extends BaseActivity implements ViewPager.OnPageChangeListener,
		ScrollingViewPager.OnChildViewClickListener {
	private LinearLayout indicatorLayout;
	private ScrollingViewPager viewPager;
	/**
	 * Margin unit in dp for the indicator dots.
	 */
	private int indicatorMargin = 3;
	private ImagePreviewAdapter adapter;
	private ListItem imageInfo;
	private List<ListItem> imageList;
	private int tabIndex;

	/**
	 * 预览
	 *
	 * @param info 游戏信息Bean
	 */
	public static void start(Context context, ListItem info, int index) {
		Intent intent = new Intent(context, ImagePreview.class);
		intent.putExtra("info", info);
		intent.putExtra("tab", index);
		// NEW_TASK allows launching from a context that is not an activity; CLEAR_TOP reuses the
		// task's existing stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateIndicator(position);
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		tabIndex = getIntent().getIntExtra("tab", 0);
		imageInfo = getIntent().getParcelableExtra("info");
		// The images are the children of the passed item, so "info" must be present.
		imageList = imageInfo.getChildren();

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_fpsdk_imagepreview;
	}

	@Override
	public void initView() {
		indicatorLayout = (LinearLayout) findViewById(R.id.layout_index);

		adapter = new ImagePreviewAdapter(this);
		adapter.setImages(imageList);

		viewPager = (ScrollingViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnChildViewClickListener(this);
		viewPager.setAdapter(adapter);

		// The start page is set before setupIndicators, which reads getCurrentItem to pick the
		// selected dot; ViewPager clamps an out-of-range index.
		viewPager.setCurrentItem(tabIndex);
		setupIndicators();
	}

	private void addIndicator(LinearLayout.LayoutParams params) {
		ImageView indicator = new ImageView(this);
		indicator.setScaleType(ImageView.ScaleType.FIT_XY);
		indicator.setLayoutParams(params);
		indicator.setImageResource(R.drawable.bg_fpsdk_indicator);
		indicatorLayout.addView(indicator);
	}

	private void updateIndicator(int index) {
		// Marks only the dot at index as selected; an exception from one child is caught so the
		// loop still visits the rest.
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			try {
				ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
				if (i == index) {
					indicator.setSelected(true);
				} else {
					indicator.setSelected(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setupIndicators() {
		indicatorLayout.removeAllViews();
		// At density 2, dp3 is 6 and dp5 is 10, giving 10x10 px dots with 6 px side margins, 12 px
		// top and 6 px bottom.
		int dp3 = DisplayUtil.dp2px(this, indicatorMargin);
		int dp5 = DisplayUtil.dp2px(this, 5.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp5, dp5);
		params.setMargins(dp3, dp3 * 2, dp3, dp3);
		for (int i = 0; i < adapter.getCount(); i++) {
			addIndicator(params);
		}
		updateIndicator(viewPager.getCurrentItem());
	}

	@Override
	public void onChildClick(int i) {

	}

	class ImagePreviewAdapter extends PagerAdapter implements
			View.OnClickListener {
		private Context context;
		private List<ListItem> images = new ArrayList<ListItem>();
		private int horizontalPadding;

		private ViewGroup.LayoutParams pageParams;

		public ImagePreviewAdapter(Context context) {
			this.context = context;
			int w = this.context.getResources().getDisplayMetrics().widthPixels;
			// One tenth of the screen width on each side; for a 1080 px width, the page is 864 px
			// wide and 800*864/480 = 1440 px tall, a 480:800 ratio, with the multiplication done
			// first so integer division loses less.
			horizontalPadding = w / 10;
			int vw = w - horizontalPadding * 2;
			int vh = 800 * vw / 480;
			pageParams = new ViewGroup.LayoutParams(vw, vh);
		}

		public CloudGameItem getItem(int position) {
			// Each entry must be a CloudGameItem for this cast to work.
			return (CloudGameItem) images.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			CloudGameItem image = getItem(position);
			if (image == null) {
				return null;
			}
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(pageParams);
			((ViewPager) container).addView(imageView);

			imageView.setTag(R.id.id_fpsdk_iv_tag, position);
			String url;
			// The hint URL is preferred, with label2 as the fallback; when both are empty the page
			// stays blank.
			if (TextUtils.isEmpty(image.getHint())) {
				url = image.getLabel2();
			} else {
				url = image.getHint();
			}
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.getInstance(ImagePreview.this)
						.display(url, imageView);
			}

			imageView.setOnClickListener(this);
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (object != null) {
				View view = (View) object;
				if (view != null) {
					((ViewPager) container).removeView(view);
				}
			}
		}

		public void setImages(List<ListItem> images) {
			this.images.clear();
			// 最多显示10张
			List<ListItem> list = images.size() > 10 ? images.subList(0, 10) : images;
			this.images.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			// Tapping any page closes the preview through the animated or default finish.
			if (v instanceof ImageView) {
				finish();
			}
		}

	}
}
