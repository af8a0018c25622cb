/*
 * Shows a settings screen whose rows toggle stored preferences, open the APK folder browser, clear
 * cached download files and start an update check. Only the constructor taking an ISettingHelper
 * inflates the layout and wires listeners; the other constructors leave every field null. Each
 * checkbox is loaded from AppPrefs at build time and made non-clickable. When its row is tapped,
 * onClick flips the box and writes the new value back under the same key. Cache clearing runs
 * ClearCacheTask off the UI thread after the user confirms in a snackbar, and the update row calls
 * ISettingHelper behind a shared three-second throttle.
 */
package com.galtator.store.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ddmnq.store.R;
import com.dalrarel.sdk.download.DownloadTask;
import com.dalrarel.sdk.install.LockManager;
import com.galtator.store.activity.FileExplorer;
import com.galtator.store.dialog.DialogBuilder;
import com.galtator.store.fragment.BaseFragment;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.CommonUtils;
import com.galtator.store.helper.PackageUtils;
import com.galtator.store.support.SnackbarHelper;
import com.galtator.store.window.InstanceRegistry;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class MineSettingView extends FrameLayout implements View.OnClickListener {

    private Context mContext;
    private ISettingHelper mHelper;
    private CheckBox cb_notice;
    private CheckBox cb_flow_update;
    private CheckBox cb_flow_save;
    private CheckBox cb_delete_pkg;
    private CheckBox cb_second_install;
    private RelativeLayout rl_notice;
    private RelativeLayout rlTrumpet;
    private RelativeLayout rl_flow_update;
    private RelativeLayout rl_flow_second;
    private RelativeLayout rl_flow_save;
    private RelativeLayout rl_pkg_position;
    private RelativeLayout rl_clear_cache;
    private RelativeLayout rl_delete_pkg;
    private RelativeLayout rl_check_update;
    /**
     * Holds the most recent clear run so a new request can cancel it first; null until the first
     * run.
     */
    private ClearCacheTask mClearCacheTask;
    private CheckBox cbTrumpet;
    /**
     * Time of the last accepted update-row click in epoch milliseconds, shared by both branches of
     * that row; starting at 0 lets the first click pass.
     */
    private long lastClickTime = 0L;
    /**
     * Minimum gap in milliseconds between accepted update-row clicks; a gap of exactly 3000 is
     * still rejected because the test is strictly greater.
     */
    public static final int MIN_CLICK_DELAY_TIME = 3 * 1000;

    public MineSettingView(Context context) {
        super(context);
    }

    public MineSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MineSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The constructor that builds the screen; helper may be null, in which case the update row
     * only shows its snackbar message.
     */
    public MineSettingView(Context context, ISettingHelper helper) {
        super(context);
        this.mContext = context;
        this.mHelper = helper;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_fragment_mine_setting, this, true);
        TextView tv_check_update = (TextView) findViewById(R.id.tv_check_update);
        // The label is the check-update string followed by the version name in parentheses, e.g.
        // version name 2.1 gives the string then (当前:2.1).
        tv_check_update.setText(getResources().getString(R.string.setting_checknewversion) + "(当前:" + CommonUtils.getAppVersionName() + ")");
        TextView tv_show_find_new = (TextView) findViewById(R.id.tv_show_find_new);
        // The new-version marker is visible only when the stored flag is true; the same flag later
        // decides which helper callback the update row calls.
        boolean isHasSelfNewEdition = AppPrefs.getInstance().getBoolean("isHasSelfNewEdition", false);
        if(isHasSelfNewEdition){
            tv_show_find_new.setVisibility(VISIBLE);
        }else{
            tv_show_find_new.setVisibility(GONE);
        }
        cb_notice = (CheckBox) findViewById(R.id.cb_notice);
        cb_notice.setChecked(AppPrefs.getInstance().getBoolean("softUpdatePrompt", true));
        // Boxes are made non-clickable so taps reach the enclosing row, whose handler flips the
        // box and saves it; the same pattern repeats for every box below.
        cb_notice.setClickable(false);

        cbTrumpet= (CheckBox) findViewById(R.id.cb_trumpet);
        // Checked means the stored trumpet state equals 0, which is also the default; any other
        // stored value shows as unchecked.
        cbTrumpet.setChecked((int)AppPrefs.getInstance().get("trumpetState",0)==0);
        cbTrumpet.setClickable(false);

        cb_flow_update = (CheckBox) findViewById(R.id.cb_flow_update);
        cb_flow_update.setChecked(AppPrefs.getInstance().getBoolean("autoUpdate", true));
        cb_flow_update.setClickable(false);

        cb_second_install = (CheckBox) findViewById(R.id.cb_second_install);
        cb_second_install.setChecked(AppPrefs.getInstance().getBoolean("autoMiao", false));
        cb_second_install.setClickable(false);

        cb_flow_save = (CheckBox) findViewById(R.id.cb_flow_save);
        cb_flow_save.setChecked(AppPrefs.getInstance().getBoolean("provinceTraffic", true));
        cb_flow_save.setClickable(false);

        cb_delete_pkg = (CheckBox) findViewById(R.id.cb_delete_pkg);
        cb_delete_pkg.setChecked(AppPrefs.getInstance().getBoolean("delApkInstalled", true));
        cb_delete_pkg.setClickable(false);

        rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
        rlTrumpet= (RelativeLayout) findViewById(R.id.rl_trumpet);
        rl_flow_update = (RelativeLayout) findViewById(R.id.rl_flow_update);
        rl_flow_second = (RelativeLayout) findViewById(R.id.rl_flow_second);
        rl_flow_save = (RelativeLayout) findViewById(R.id.rl_flow_save);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rl_pkg_position = (RelativeLayout) findViewById(R.id.rl_pkg_position);
        rl_delete_pkg = (RelativeLayout) findViewById(R.id.rl_delete_pkg);
        rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);

        rl_notice.setOnClickListener(this);
        rlTrumpet.setOnClickListener(this);
        rl_flow_update.setOnClickListener(this);
        rl_flow_second.setOnClickListener(this);
        rl_flow_save.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);
        rl_pkg_position.setOnClickListener(this);
        rl_delete_pkg.setOnClickListener(this);
        rl_check_update.setOnClickListener(this);

        TextView mPackagePositionTxt = (TextView) findViewById(R.id.tv_package_position);
        // Shows the directory that ClearCacheTask later scans, read from LockManager.
        mPackagePositionTxt.setText(LockManager.getInstance(context).getApkPath());

    }

    /**
     * 显示更新弹框，是否更新
     */
    private void showAutoUpdatePrompt() {
        // Turning automatic updates on needs confirmation: only the positive button checks the box
        // and saves autoUpdate as true, while the keep button has no listener, so the box stays
        // unchecked.
        new DialogBuilder(mContext).setTitle(R.string.pref_title_flow)
                .setMessage(R.string.pref_dialog_text_auto_update)
                .setNegativeButton(R.string.btn_keep, null)
                .setPositiveButton(R.string.btn_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb_flow_update.setChecked(true);
                        AppPrefs.getInstance().put("autoUpdate", cb_flow_update.isChecked());
                    }
                }).getDialog().show();
    }

    private void startClearCache() {
        // The progress message appears on this view at once; completion is announced later by
        // onPostExecute.
        SnackbarHelper.showMessage(this, R.string.progress_process);
        // Any earlier run is passed to cancelTask before being replaced, so mClearCacheTask refers
        // to the newest task.
        CommonUtils.cancelTask(mClearCacheTask, true);
        mClearCacheTask = new ClearCacheTask();
        mClearCacheTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped row id; toggle rows flip their box first and then store
        // isChecked, so the stored preference matches what is shown.
        switch (v.getId()) {
            case R.id.rl_notice:
                cb_notice.setChecked(!cb_notice.isChecked());
                AppPrefs.getInstance().put("softUpdatePrompt", cb_notice.isChecked());
                break;
            case R.id.rl_trumpet:
                cbTrumpet.setChecked(!cbTrumpet.isChecked());
                // Checked stores 0 and unchecked stores 2, matching initView, which treats only 0
                // as checked.
                int state=cbTrumpet.isChecked()?0:2;
                AppPrefs.getInstance().put("trumpetState",state);
                // After the change, the fragment registered under id 201, if one exists, is asked
                // to reset its data.
                BaseFragment f201 = InstanceRegistry.findById(201L);
                if(f201!=null)f201.onDataReset();
                break;
            case R.id.rl_flow_update:
                // Off to on goes through showAutoUpdatePrompt; on to off happens at once without
                // asking.
                if (!cb_flow_update.isChecked()) {
                    showAutoUpdatePrompt();
                } else {
                    cb_flow_update.setChecked(false);
                    AppPrefs.getInstance().put("autoUpdate", cb_flow_update.isChecked());
                }
                break;
            case R.id.rl_flow_second:
                cb_second_install.setChecked(!cb_second_install.isChecked());
                AppPrefs.getInstance().put("autoMiao", cb_second_install.isChecked());
                break;
            case R.id.rl_flow_save:
                cb_flow_save.setChecked(!cb_flow_save.isChecked());
                AppPrefs.getInstance().put("provinceTraffic", cb_flow_save.isChecked());
                break;
            case R.id.rl_delete_pkg:
                cb_delete_pkg.setChecked(!cb_delete_pkg.isChecked());
                AppPrefs.getInstance().put("delApkInstalled", cb_delete_pkg.isChecked());
                break;
            case R.id.rl_clear_cache:
                // The snackbar stays until dismissed: its action button cancels, its custom OK
                // button runs the clear, and touching the parent dismisses it.
                SnackbarHelper.showWithActions(v, R.string.pref_dialog_text_data_clear,
                        R.string.btn_cancel, true, new SnackbarHelper.SnackbarCallback() {
                            @Override
                            public void initSnackbarView(Snackbar snackbar, TextView snackbarText, Button snackbarButton, View custView) {
                                Button customButton = (Button) custView;
                                customButton.setText(R.string.btn_ok);
                            }

                            @Override
                            public void onActionBtnClick(View view, Snackbar snackbar) {
                                snackbar.dismiss();
                            }

                            @Override
                            public void onCustomBtnClick(View view, Snackbar snackbar) {
                                startClearCache();
                            }

                            @Override
                            public void onSnackbarShown(Snackbar snackbar) {

                            }

                            @Override
                            public void onSnackbarDismissed(Snackbar snackbar, int event) {

                            }

                            @Override
                            public boolean onParentTouch(Snackbar snackbar, View parent, MotionEvent event) {
                                snackbar.dismiss();
                                // Returning false leaves the touch to normal handling after
                                // dismissing.
                                return false;
                            }
                        }, Snackbar.LENGTH_INDEFINITE);
                break;
            case R.id.rl_pkg_position:
                FileExplorer.start(mContext);
                break;
            case R.id.rl_check_update:
                // With the new-version flag set the helper is asked to handle the known version,
                // otherwise to check for one; both paths share lastClickTime.
                boolean isHasSelfNewEdition = AppPrefs.getInstance().getBoolean("isHasSelfNewEdition",false);
                if(isHasSelfNewEdition){
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    // With lastClickTime 10000, a click at 12500 (gap 2500) is ignored, while one
                    // at 13001 (gap 3001) is accepted and becomes the new reference.
                    if (currentTimeMillis - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTimeMillis;
                        SnackbarHelper.showMessage(v, R.string.please_waiting);
                        if(mHelper!=null){
                            mHelper.handleNewVersion();
                        }
                    }
                }else{
                    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                    if (currentTimeMillis - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTimeMillis;
                        SnackbarHelper.showMessage(v, R.string.start_check_new_version);
                        if(mHelper!=null){
                            mHelper.handleCheckUpdate();
                        }
                    }
                }

        }
    }



    /**
     * Deletes the top-level contents of the APK directory in the background and reports completion
     * on the UI thread; the String type parameters are unused and doInBackground returns null.
     */
    class ClearCacheTask extends AsyncTask<String, String, String> {
        private boolean mCancel = false;

        @Override
        protected String doInBackground(String... params) {
            String path = LockManager.getInstance(mContext).getApkPath();

            File baseFile = new File(path);
            // Nothing is deleted when the path is not a directory, and listFiles can return null
            // on an I/O error, hence the null check.
            if (baseFile.isDirectory()) {
                File[] childFiles = baseFile.listFiles();
                if (childFiles != null) {
                    // Only direct children are examined; subdirectories are removed whole rather
                    // than scanned entry by entry.
                    for (File childFile : childFiles) {
                        if (childFile == null || !childFile.exists()) {
                            continue;
                        }
                        if (childFile.isFile()) {
                            // .tmp files are kept, and non-APK files are deleted. Example with
                            // a.apk, b.tmp, c.txt and folder sub: with delApkInstalled off only
                            // c.txt and sub are removed; with it on, a.apk and its first download
                            // record go too.
                            if (!childFile.getName().endsWith(".tmp")) {
                                if (childFile.getName().endsWith(".apk")) {
                                    // The package name is read from the APK file itself, before
                                    // the preference check, so its download records can be looked
                                    // up.
                                    String shortPkg = PackageUtils.getApkInfo(mContext, Uri.parse(childFile.getAbsolutePath())).packageName;
                                    // 如果设置中启用了【安装完成后删除apk文件】，则要把数据库记录也删除
                                    if (AppPrefs.getInstance().getBoolean("delApkInstalled", true)) {
                                        // 删除APK文件
                                        CommonUtils.deleteFileAt(childFile.getPath());
                                        // 删除数据库记录
                                        List<DownloadTask> tasks = DownloadTask.getTasksByPackage(mContext, shortPkg);
                                        // Only the first matching record is removed; an empty or
                                        // null list leaves the database untouched.
                                        if (null != tasks && tasks.size() > 0) {
                                            DownloadTask.delete2(mContext, tasks.get(0));
                                        }
                                    }
                                } else {
                                    CommonUtils.deleteFileAt(childFile.getPath());
                                }
                            }
                        } else if (childFile.isDirectory()) {
                            // Removes the directory and everything in it without throwing on
                            // failure.
                            org.apache.commons.io.FileUtils.deleteQuietly(childFile);
                        }
                    } // end of for loop
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground; the message is suppressed when mCancel
            // is set.
            if (!mCancel) {
                SnackbarHelper.showMessage(MineSettingView.this, R.string.prompt_cache_cleared);
            }
        }
    }

    /**
     * Implemented by the screen's owner to act on the update row: handleNewVersion when a newer
     * build is already flagged, handleCheckUpdate otherwise.
     */
    public interface ISettingHelper {
        void handleCheckUpdate();
        void handleNewVersion();
    }
}
