package com.dalrarel.playsdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalrarel.gamebridge.sdk.IPlaySDK;
import com.sdk.cloud.CloudSdk;
import com.sdk.cloud.ui.appdetail.AppListFragment;
import com.sdk.lib.ui.tabs.BaseRecyclerFragment;

/**
 * The SDK's main screen: starts the SDK and shows the cloud game list.
 */
public class PlaySDKActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudSdk sdk = CloudSdk.getInstance();
        if (!sdk.isInitialized()) {
            // The SDK handles its own downloads and logs.
            sdk.init(getApplicationContext(), sdk, sdk, false);
        }
        // The game list (-6001), or the SDK's own download list (-6002) when opened as its manager.
        int type = getIntent().getIntExtra("type", IPlaySDK.PLAYSDK_PAGE_LIST);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AppListFragment.newInstance(
                            BaseRecyclerFragment.createArgs(String.valueOf(type), getIntent().getIntExtra("from", type), type, 2)))
                    .commit();
        }
    }
}
