/*
 * Shows the game center splash screen and hands over to the home screen after three seconds. On
 * the first visit it shows a built-in image with an animation; on later visits it requests a
 * first-screen ad from StoreApi. The "firstEntryGameCenter" preference picks the path and is set
 * to false on every start, so only the first run takes the animation branch. On the ad path,
 * AdCallback passes the info to showAd, which posts it to the fragment handler; onHandleMessage
 * then loads the image and makes it clickable, and a click is routed through ItemClickRouter.
 */
package com.galtator.store.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ddmnq.store.R;
import com.galtator.store.activity.GameCenterActivity;
import com.galtator.store.api.DataCallback;
import com.galtator.store.api.StoreApi;
import com.galtator.store.util.DensityUtils;
import com.galtator.store.bean.BaseInfo;
import com.galtator.store.control.ItemClickRouter;
import com.galtator.store.helper.AppPrefs;
import com.galtator.store.helper.GlideImageLoader;

import java.util.List;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener{
    private int contentType;
    private ImageView normalImage;

    private LinearLayout advanceLayout;
    private ImageView advanceImage;
    private LinearLayout normalLayout;
    private int screenHeight;
    /**
     * Target size for the scale animation, 1554/1920 of the screen height: 1554 px on a 1920 px
     * tall screen and 1036 px on a 1280 px one.
     */
    private int imageHeight;

    @Override
    public void createViews(ViewGroup parent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_welcome, root, false);
    }

    @Override
    protected void onVisibilityChanged(int position, boolean when, boolean fromHod) {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Message 0 carries the BaseInfo posted by showAd.
        if(msg.what==0)
        {
            BaseInfo info = (BaseInfo) msg.obj;
            String imageUrl = info.getImageUrl();
            // The image loads only while a live GameCenterActivity is the host, but the tag and
            // click listener are set in any case, so a click can still route the info.
            if(!TextUtils.isEmpty(imageUrl)&&activity!=null&&!activity.isFinishing()&&activity instanceof GameCenterActivity)
            {
                GlideImageLoader.loadUrl(getContext(),imageUrl,advanceImage);
            }
            advanceImage.setTag(info);
            advanceImage.setOnClickListener(this);
        }


    }

    @Override
    public void loadPage(int page, boolean invisible, boolean showProgress) {

    }

    @Override
    public void updateList(List<? extends BaseInfo> list) {

    }

    @Override
    public void adjustLayout() {

    }

    @Override
    public int getLayoutType() {
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            throw new NullPointerException("Arguments is null!!!");
        }
        contentType=getArguments().getInt("type",0);
        normalLayout = (LinearLayout) getView().findViewById(R.id.ll_normal);
        normalImage = (ImageView) getView().findViewById(R.id.iv_normal);
        advanceLayout = (LinearLayout) getView().findViewById(R.id.ll_advance);
        advanceImage = (ImageView)getView().findViewById(R.id.iv_advance);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        imageHeight = screenHeight*1554/1920;
        boolean firstEntryGameCenter = AppPrefs.getInstance().getBoolean("firstEntryGameCenter", true);
        // Later visits request a first-screen ad; AdCallback then chooses between the ad and the
        // default animation.
        if(!firstEntryGameCenter)
        {
            dataCallback=new AdCallback();
            StoreApi.getInstance().getFirstScreen(getContext(),dataCallback);
        }else {
            normalLayout.setVisibility(View.VISIBLE);
            startWelcomeAnimation();
        }
        // Cleared right after it is read, so every visit after the first takes the ad branch.
        AppPrefs.getInstance().put("firstEntryGameCenter",false);
        // After 3000 ms dismissWelcome runs, whether or not an ad has loaded.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWelcome();
            }
        }, 3000);

    }

    private void runScaleAnimation()
    {
        // Passes imageHeight as both target dimensions; both callbacks are empty, so nothing runs
        // when the animation ends.
        DensityUtils.scaleImage(normalImage, imageHeight, imageHeight, 300, 200, new DensityUtils.AnimationCallback() {
            public void setLayout(int width, int height) {

            }

            public void onAnimatorEnd(Object data) {
            }
        });
    }

    private void runZoomAnimation()
    {
        // Used below Lollipop in place of runScaleAnimation; both callbacks are empty.
        DensityUtils.zoomImage(normalImage, 1.2f, 1800, new DensityUtils.AnimationCallback() {
            public void setLayout(int width, int height) {

            }

            public void onAnimatorEnd(Object data) {
            }
        });
    }

    /**
     * A null Bundle leaves the arguments unset, which makes onActivityCreated throw.
     */
    public static  WelcomeFragment newInstance(Bundle arg) {
        WelcomeFragment fragment = new WelcomeFragment();
        if (arg != null) {
            fragment.setArguments(arg);
        }
        return fragment;
    }

    /**
     * Receives the first-screen result. A null info falls back to the normal layout and animation;
     * otherwise the ad layout is shown and the info is forwarded to showAd.
     */
    class AdCallback extends DataCallback
    {

        @Override
        public void onInfoClicked(BaseInfo t) {
            if(t==null)
            {
                normalLayout.setVisibility(View.VISIBLE);
                startWelcomeAnimation();
                return;
            }else {
                advanceLayout.setVisibility(View.VISIBLE);
            }
            // Tags the info with page id 101 before it is shown and can be clicked.
            t.setDownFromPageId(101L);
            showAd(t);
        }
    }

    private void showAd(BaseInfo info)
    {
        if(info==null)
        {
            return;
        }
        // Removing any queued message 0 first keeps only the newest info pending, so repeated
        // callbacks do not show two ads one after the other.
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);
        msg.obj=info;
        handler.sendMessage(msg);
    }

    private void startWelcomeAnimation()
    {
        // Below API 21 the zoom animation runs; newer devices get the scale animation.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP)
        {
            runZoomAnimation();
            return;
        }
        runScaleAnimation();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only views tagged with a BaseInfo route a click, as advanceImage is in onHandleMessage;
        // getType() supplies this fragment's type.
        if(tag!=null&&tag instanceof BaseInfo)
        {
            ItemClickRouter.routeItemClick(v, (BaseInfo) tag, getType());
        }
    }

    private void dismissWelcome()
    {
        // Starts the home screen only if the host is a live GameCenterActivity whose
        // welcomeDismissed flag is false and whose isWelcomeShowing returns false; otherwise the
        // delayed call does nothing.
        if(activity!=null&&!activity.isFinishing()&&activity instanceof GameCenterActivity&&!((GameCenterActivity)activity).welcomeDismissed&&!((GameCenterActivity)activity).isWelcomeShowing())
        {
            ((GameCenterActivity)activity).startHome();
        }
    }

    /**
     * Writes the "type" key that onActivityCreated reads into contentType.
     */
    public static Bundle buildArguments(int contentType)
    {
        Bundle arg = new Bundle();
        arg.putInt("type",contentType);
        return arg;
    }
}
