/*
 * Specialises BaseSearchActivity. Typed keys fetch suggestions through StoreApi, the autofill and
 * result types are fixed values, and back navigation depends on sourceType and the show type of
 * baseInfo. readIntentExtras substitutes an empty HotWordInfo when baseInfo is null, so handleBack
 * and getBaseInfo can use it without a null check. This class supplies no result fragment and no
 * existing fragment; both hooks return null.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.galtator.store.api.StoreApi;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.bean.HotWordInfo;
import com.galtator.store.fragment.BaseFragment;

public class SearchActivity extends BaseSearchActivity {

    /**
     * Entry point that always sends isFromLauncherWork as false.
     */
    public static void start(Context context, int type, int from, BaseInfo defaultValue, boolean isDefaultAutoSearch) {
        startWithLauncherFlag(context, type, from, defaultValue, isDefaultAutoSearch, false);
    }

    public static void startWithLauncherFlag(Context context, int type, int from,
                             BaseInfo defaultValue, boolean isDefaultAutoSearch, boolean isFromLauncherWork) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        // May be null; readIntentExtras replaces a null baseInfo after the base class has read the
        // extras.
        intent.putExtra("baseInfo", defaultValue);
        intent.putExtra("search", isDefaultAutoSearch);
        intent.putExtra("isFromLauncherWork", isFromLauncherWork);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void searchWith(String key) {
        // The suggestions for the key reach the autofill panel through infoListener.
        StoreApi.getInstance().getSuggestWords(this, key, infoListener, sourceType);
    }

    @Override
    protected int getAutoFillType() {
        return 502;
    }

    @Override
    protected int getResultType() {
        return 503;
    }

    @Override
    protected boolean handleBack() {
        // For source type 201, pop the back stack first unless the show type is 208 or 209
        if (sourceType == 201) {
            if (baseInfo.getShowType() == 208 || baseInfo.getShowType() == 209) {
                finish();
                return false;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With entries on the back stack, one is popped and true is returned, keeping the
            // activity open. Every other branch finishes and returns false.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            } else {
                finish();
                return false;
            }
        } else {
            finish();
            return false;
        }
    }

    @Override
    protected BaseFragment createResultFragment() {
        return null;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @Override
    protected BaseFragment getExistingFragment() {
        return null;
    }

    @Override
    protected boolean readIntentExtras() {
        // The base class result is returned unchanged; only a null baseInfo is replaced
        // afterwards.
        boolean isDefaultAutoSearch = super.readIntentExtras();
        if (baseInfo == null) {
            // An empty hot word keeps baseInfo non-null for handleBack, which calls getShowType on
            // it.
            baseInfo = new HotWordInfo("");
        }
        return isDefaultAutoSearch;
    }

}
