/*
 * Hosts the file explorer fragment under a toolbar whose custom view holds the explorer's buttons.
 * Every leaf view in that custom view gets this activity as its click listener, and clicks reach
 * the fragment by view id. The edit button first switches the fragment into selection mode. The
 * back key is consumed here and handed to the fragment.
 */
package com.galtator.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ddmnq.store.R;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.fileexplorer.FileExplorerFragment;
import com.galtator.store.fragment.BaseFragment;

/**
 * Hosts the file explorer. Its action bar carries the explorer's buttons, and every button and
 * the back key go to the fragment.
 */
public class FileExplorer extends BaseActivity implements View.OnClickListener {
    private FileExplorerFragment fragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, FileExplorer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fileexplorer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.layout_fileexplorer_actionbar);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(R.string.fileexplorer_title);
        // This must run after setCustomView, because getCustomView returns the inflated layout
        // that the walk needs.
        listenClicks((ViewGroup) actionBar.getCustomView());
        fragment = new FileExplorerFragment();
        fragment.setArguments(FileExplorerFragment.createArgs(8, 0, 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Recurses into nested groups so that buttons inside inner layouts are reached; the groups
     * themselves get no listener.
     */
    private void listenClicks(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                listenClicks((ViewGroup) child);
            } else {
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_btn) {
            // Selection mode is the fragment's public editMode; cancel_dir keeps it and redraws
            // the bar and the rows with their check boxes.
            fragment.editMode = true;
            fragment.onActionClicked(R.id.cancel_dir);
            return;
        }
        fragment.onActionClicked(v.getId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.handleKeyDown(keyCode, event);
            // Returning true without calling super keeps the default back handling from running,
            // so whether the screen closes is up to the fragment.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseInfo getBaseInfo() {
        // This screen has no app info.
        return null;
    }
}
