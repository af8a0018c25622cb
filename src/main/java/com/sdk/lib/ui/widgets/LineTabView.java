/*
 * Shows a row of equal-width text tabs above a page indicator and keeps them in step with a
 * ViewPager. setViewPager must come first: it hands the pager to the indicator and registers this
 * view as the indicator's page-change listener, and setTabs returns without effect while no pager
 * is set. setTabs then rebuilds the row from the TabData titles and colours the chosen tab.
 * Tapping a tab moves the pager, and onPageSelected recolours the row.
 */
package com.sdk.lib.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.ui.abs.model.ListItem;
import com.sdk.lib.util.DisplayUtil;
import com.sdk.lib.ui.fragmentinfo.TabData;

import java.util.ArrayList;
import java.util.List;

public class LineTabView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;

    private List<TabData> tabs = new ArrayList<>();

    private LinearLayout tabContainer;

    private int selectedIndex = -1;

    private DefaultPageIndicator tabIndicator;

    /**
     * Width in px of each tab. populateTabs sets it before any tab is created, because createTab
     * reads it for the layout params.
     */
    private int tabWidth;

    private int tabPadding;

    private int titleColor;
    private int selectedColor;

    public LineTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), PlayerResources.ResLayout.layout_fpsdk_view_tab, this);
        tabIndicator = (DefaultPageIndicator) findViewById(PlayerResources.ResId.tab_indicator);
        tabContainer = (LinearLayout) findViewById(PlayerResources.ResId.tab_name);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        tabContainer.setGravity(Gravity.CENTER);
        this.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this.getContext(), PlayerResources.ResColor.color_fpsdk_background));
        // Gives each tab label 10 dp of padding above and below.
        tabPadding = DisplayUtil.dip2px(this.getContext(), 10);
        titleColor = android.support.v4.content.ContextCompat.getColor(this.getContext(), PlayerResources.ResColor.color_fpsdk_title);
        selectedColor = android.support.v4.content.ContextCompat.getColor(this.getContext(), PlayerResources.ResColor.color_fpsdk_background_system);
    }

    private View createTab(int position, String name) {
        TextView tabView = new TextView(this.getContext());
        // The tab index is stored as the tag so onClick can map the tapped view back to a pager
        // page.
        tabView.setTag(position);
        tabView.setPadding(0, tabPadding, 0, tabPadding);
        tabView.setLayoutParams(new LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextColor(titleColor);
        tabView.setText(name);
        tabView.setOnClickListener(this);
        return tabView;
    }

    private void populateTabs() {
        // A null or empty list returns before removeAllViews, so the existing tab views stay in
        // place.
        if (tabs == null || tabs.size() == 0) return;
        tabContainer.removeAllViews();
        if (tabs.size() == 1) {
            // With a single tab, the tab and the indicator get a third of the width. For example,
            // a 1080 px screen with getPaddingLeft and getPaddingRight both 0 gives 360 px.
            tabWidth = DisplayUtil.getScreenWidth(this.getContext()) - this.getPaddingLeft() - this.getPaddingRight();
            tabWidth = tabWidth / 3;
            LinearLayout.LayoutParams params = (LayoutParams) tabIndicator.getLayoutParams();
            params.width = tabWidth;
        }else{
            // With several tabs, the usable screen width is split evenly; for example, 1080 px
            // over 4 tabs gives 270 px each. The indicator width is not touched in this branch.
            tabWidth = DisplayUtil.getScreenWidth(this.getContext()) - this.getPaddingLeft() - this.getPaddingRight();
            tabWidth = tabWidth / tabs.size();
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabData tab = tabs.get(i);
            tabContainer.addView(createTab(i, tab.getTitle()));
        }
    }

    private void updateTabColors(int selectedIndex) {
        // An index past the last tab leaves the colours unchanged. A negative index, such as the
        // initial -1, matches no tab, so every tab gets the unselected colour.
        if(selectedIndex >= tabContainer.getChildCount()) return;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tabView = (TextView) tabContainer.getChildAt(i);
            tabView.setTextColor(i==selectedIndex ? selectedColor : titleColor);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void setTabs(List<TabData> tabs, int position) {
        if (viewPager == null) return;
        this.tabs = tabs;
        this.selectedIndex = position;
        // populateTabs must run before updateTabColors, because the colours are applied to the
        // freshly created child views.
        populateTabs();
        invalidate();
        updateTabColors(position);
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
        this.selectedIndex = position;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null) return;
        if (!(tag instanceof Integer)) return;
        // Only Integer tags set by createTab reach here. The tab colours are not changed in this
        // method; they follow the page-selection callback.
        int pos = (int) tag;
        viewPager.setCurrentItem(pos);
    }

    public void setViewPager(ViewPager viewPager) {
        // Passing the same pager again is skipped, so the indicator is not set up twice.
        if (this.viewPager == viewPager) return;
        this.viewPager = viewPager;
        tabIndicator.setViewPager(this.viewPager);
        tabIndicator.setOnPageChangeListener(this);
    }
}
