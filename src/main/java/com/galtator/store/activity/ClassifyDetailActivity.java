/*
 * Hosts a category's detail pages in one ClassifyDetailFragment built from the intent extras, and
 * keeps the intent's info so that getBaseInfo can return it.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.fragment.ClassifyDetailFragment;

/**
 * Hosts a category's detail pages; the fragment brings its own toolbar and back button.
 */
public class ClassifyDetailActivity extends BaseActivity {
    private ClassifyDetailFragment fragment;
    /**
     * Null when the intent carried no info.
     */
    private BaseInfo baseInfo;

    /**
     * defaultTab is 1-based; 0 opens the first tab.
     */
    public static void start(Context context, String title, long sId, int type, int from, int defaultTab,
                             BaseInfo info) {
        Intent intent = new Intent(context, ClassifyDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("sid", sId);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("defaultTab", defaultTab);
        intent.putExtra("baseInfo", info);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        baseInfo = intent.getParcelableExtra("baseInfo");
        setContentView(R.layout.layout_activity_fragment);
        // When extras are missing, from and type default to 800 and the tab to 0.
        fragment = ClassifyDetailFragment.newInstance(ClassifyDetailFragment.createArguments(
            intent.getStringExtra("title"), intent.getIntExtra("from", 800), intent.getIntExtra("type", 800),
            intent.getIntExtra("defaultTab", 0), baseInfo));
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Messages sent to this screen have no effect.
     */
    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }
}
