/*
 * Gives every tab in a TabLayout a fixed pixel width and margins by reaching its private tab strip
 * through reflection.
 */
package com.galtator.store.support;

import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;

import com.dalrarel.lib.util.RefInvoke;
import com.galtator.store.util.DensityUtils;

public class TabIndicatorUtils {

    /**
     * 设置tabLayout不等宽
     */
    public static void setTabSpacing(final TabLayout tabs,final int tabWidth) {
        // The value dipToPx returns for 15 is used as both the left and right margin, with zero
        // top and bottom margins.
        int left = DensityUtils.dipToPx(tabs.getContext(),15.0F);
        setTabSpacing(tabs,tabWidth,left,0,left,0);
    }

    public static void setTabSpacing(final TabLayout tabs,final int tabWidth,int marginLeft,int marginTop,int marginRight,int marginBottom) {
        // slidingTabIndicator is a private TabLayout field; the null check skips all work when the
        // lookup yields nothing.
        LinearLayout mTabStrip = (LinearLayout) RefInvoke.getFieldOjbect(tabs.getClass(),tabs,"slidingTabIndicator");
        if(mTabStrip != null){
            int count = mTabStrip.getChildCount();
            if(count > 0){
                for(int i=0;i<count;i++){
                    LinearLayout itemView = (LinearLayout) mTabStrip.getChildAt(i);
                    LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();

                    mLayoutParams.width = tabWidth;
                    // Weight 0 stops the strip from sharing out spare space, so tabWidth is kept
                    // as given.
                    mLayoutParams.weight = 0;
                    mLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                    itemView.setLayoutParams(mLayoutParams);
                    itemView.invalidate();
                }
            }
        }
    }


}
