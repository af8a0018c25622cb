/*
 * Shows a full-screen, swipeable gallery of the screenshots carried by a BaseInfo from the
 * launching intent, opened at a given index. onCreate reads the extras and fills
 * PreviewPagerAdapter with the info's nested list, capped at ten entries. It then builds one
 * indicator dot per page, and onPageSelected keeps the selected dot in step with the pager. Each
 * page is an ImageView that loads the normal screenshot URL, falling back to the thumbnail, and
 * tapping any page closes the activity. refreshIndicators has to run after the adapter has data
 * and the pager's current item is set, because it counts dots from getCount and highlights
 * getCurrentItem.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.helper.GlideImageLoader;
import com.galtator.store.util.DensityUtils;
import com.sdk.cloud.widgets.ScrollingViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreview extends BaseActivity implements ViewPager.OnPageChangeListener, ScrollingViewPager.OnChildViewClickListener {
    private ScrollingViewPager viewPager;
    private PreviewPagerAdapter adapter;
    private LinearLayout indicatorLayout;
    /**
     * Indicator dot margin in dp, converted to pixels in refreshIndicators, where the top margin
     * gets twice this value.
     */
    private int margin = 3;
    private BaseInfo baseInfo;
    private List<BaseInfo> infoList;

    /**
     * Builds the intent that onCreate reads back under the keys appid, baseInfo and index.
     * NEW_TASK lets a non-activity context start it, and CLEAR_TOP closes activities above an
     * instance already in the task.
     */
    public static void start(Context context, long appId, BaseInfo baseInfo, int index) {
        Intent intent = new Intent(context, ImagePreview.class);
        intent.putExtra("appid", appId);
        intent.putExtra("baseInfo", baseInfo);
        intent.putExtra("index", index);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moves the highlight to the dot of the page now shown.
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected BaseFragment getFragment() {
        return null;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        // The fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_activity_imagepreview);
        Bundle bundle = getIntent().getExtras();
        int index = bundle.getInt("index");
        bundle.getLong("appid");
        baseInfo = getIntent().getParcelableExtra("baseInfo");
        // Pages come from the list nested inside baseInfo, not from baseInfo itself.
        infoList = baseInfo.getInfoList();
        indicatorLayout = (LinearLayout) findViewById(R.id.layout_index);
        adapter = new PreviewPagerAdapter(this);
        adapter.setData(infoList);
        viewPager = (ScrollingViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnChildViewClickListener(this);
        viewPager.setAdapter(adapter);
        // Positions the pager before refreshIndicators reads getCurrentItem to choose the
        // highlighted dot.
        viewPager.setCurrentItem(index);
        refreshIndicators();
    }

    /**
     * Every dot gets the same drawable and shares one LayoutParams instance, so the only thing
     * that tells the current dot apart is the selected state set in updateIndicator.
     */
    private void addIndicatorDot(LinearLayout.LayoutParams params) {
        ImageView dot = new ImageView(this);
        dot.setScaleType(ImageView.ScaleType.FIT_XY);
        dot.setLayoutParams(params);
        dot.setImageResource(R.drawable.iv_page_index_circle);
        indicatorLayout.addView(dot);
    }

    /**
     * Selects only the dot at curIndex and clears all others, so a curIndex outside the child
     * range leaves every dot unselected. The catch logs and skips any child that cannot be cast to
     * ImageView.
     */
    private void updateIndicator(int curIndex) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            try {
                ImageView dot = (ImageView) indicatorLayout.getChildAt(i);
                if (i == curIndex) {
                    dot.setSelected(true);
                } else {
                    dot.setSelected(false);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshIndicators() {
        // Old dots are removed first so that repeated calls do not stack duplicates.
        indicatorLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Whatever pixel value TOP gets, the top margin is double it. For example, a TOP of 6
        // gives 6 left, 12 top, 6 right and 6 bottom.
        int TOP = DensityUtils.dp2px(this, margin);
        params.setMargins(TOP, TOP * 2, TOP, TOP);
        for (int i = 0; i < adapter.getCount(); i++) {
            addIndicatorDot(params);
        }
        updateIndicator(viewPager.getCurrentItem());
    }

    @Override
    public void onChildClick(int position) {

    }

    /**
     * Creates one fixed-size ImageView per BaseInfo and serves as the click listener for every
     * page, so a tap on any image finishes the activity.
     */
    class PreviewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * The adapter keeps its own list, and setData replaces its contents rather than the
         * reference.
         */
        private List<BaseInfo> infoList = new ArrayList<>();
        private Context context;
        private int pageMargin;
        private ViewGroup.LayoutParams itemLayoutParams;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
            // Pages leave a tenth of the screen width on each side and keep an 800:480 aspect ratio
            int width = this.context.getResources().getDisplayMetrics().widthPixels;
            pageMargin = width / 10;
            width = width - pageMargin * 2;
            // On a 1080 px wide screen, pageMargin is 108, width becomes 864 and height is 864 *
            // 800 / 480 = 1440, with integer division truncating any remainder.
            int height = width * 800 / 480;
            itemLayoutParams = new ViewGroup.LayoutParams(width, height);
        }

        public BaseInfo getItem(int pos) {
            return infoList.get(pos);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // getItem indexes the list directly, so position must be below getCount. A null entry
            // produces no page.
            final BaseInfo info = getItem(position);
            if (info == null) {
                return null;
            }
            ImageView item = new ImageView(context);
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            item.setLayoutParams(itemLayoutParams);
            ViewPager viewPager = (ViewPager) container;
            // The view is added here and removed in destroyItem, and the view itself is returned
            // as the page key that isViewFromObject compares against.
            viewPager.addView(item);
            item.setTag(position);
            String imgUrl;
            // Prefers the normal-size screenshot and falls back to the thumbnail when the normal
            // URL is null or empty. If both are empty, the ImageView stays blank.
            if (TextUtils.isEmpty(info.getScreenShotNormalPic())) {
                imgUrl = info.getScreenShotThumbnail();
            } else {
                imgUrl = info.getScreenShotNormalPic();
            }
            if (!TextUtils.isEmpty(imgUrl))
                GlideImageLoader.loadUrlPlain(context, imgUrl, item);
            item.setOnClickListener(this);
            return item;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // A null key comes from instantiateItem returning null for a null entry, and then
            // there is no view to remove.
            if (null != object) {
                View view = (View) object;
                if (null != view) {
                    ViewPager viewPager = (ViewPager) container;
                    viewPager.removeView(view);
                }
            }
        }

        public void setData(List<BaseInfo> list) {
            infoList.clear();
            // Only the first ten screenshots are shown
            infoList.addAll(list.size() > 10 ? list.subList(0, 10) : list);
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public void onClick(View view) {
            // Only the page ImageViews register this listener, so any page tap closes the preview.
            if (view instanceof ImageView)
                finish();
        }
    }
}
