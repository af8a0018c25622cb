/*
 * A title bar built from an inflated layout: a status bar spacer sized to the status bar height, a
 * back area, a title, and an option shown either as text or as an icon. In setTitle, titleMode
 * chooses whether the text goes in the title view or in the back area. Clicks on the back area or
 * on either option go to a single OnToolbarClickListener.
 */
package com.sdk.cloud.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;
import com.sdk.lib.util.DisplayUtil;

public class ToolbarView extends RelativeLayout implements View.OnClickListener{
	TextView titleView;
	ImageView backIconView;
	TextView backView;
	TextView optView;
	View optIconView;
	View statusBar;
	View backLayout;
	private OnToolbarClickListener listener;
	/**
	 * Mode 1 shows the title only, with no back area; setTitleModeListener must run before
	 * setTitle for another mode to apply.
	 */
	private int titleMode = 1;

	public ToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		final LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root and attach set to true returns this view, so the lookups
		// below search the toolbar itself.
		final View layout = layoutInflater.inflate(PlayerResources.ResLayout.layout_fpsdk_view_titlebar, this, true);
		titleView = (TextView) layout.findViewById(PlayerResources.ResId.title);
		backView = (TextView) layout.findViewById(PlayerResources.ResId.title_back);
		optView = (TextView) layout.findViewById(PlayerResources.ResId.title_opt);
		backIconView = (ImageView) layout.findViewById(PlayerResources.ResId.title_back_icon);
		backLayout = layout.findViewById(PlayerResources.ResId.layout_back);
		optIconView = layout.findViewById(PlayerResources.ResId.iv_opt);
		
		statusBar = layout.findViewById(PlayerResources.ResId.statusbar);
		LayoutParams param = (LayoutParams) statusBar.getLayoutParams();
		// Sets the height on the existing params object, which the spacer picks up at the next
		// layout.
		param.height = DisplayUtil.getStatusBarViewHeight();
		backLayout.setOnClickListener(this);
		optView.setOnClickListener(this);
		optIconView.setOnClickListener(this);
		// Both option views stay hidden until setOpt is called.
		optView.setVisibility(View.GONE);
		optIconView.setVisibility(View.GONE);
		
		setBackgroundResource(PlayerResources.ResDrawable.ic_fpsdk_user_header_bg);
	}
	
	public void clearBackground(){
		setBackground(null);
	}

	public void setTitleModeListener(int mode, OnToolbarClickListener listener){
		this.titleMode = mode;
		this.listener = listener;
	}

	public interface OnToolbarClickListener{
		public void onBackClick();
		public void onOptClick();
	}

	@Override
	public void onClick(View v) {
		// The back area calls onBackClick, and both the text and icon options call onOptClick;
		// without a listener, clicks do nothing.
		if(v.getId() == PlayerResources.ResId.layout_back){
			if(listener != null)
				listener.onBackClick();
		}
		if(v.getId() == PlayerResources.ResId.title_opt){
			if(listener != null)
				listener.onOptClick();
		}
		if(v.getId() == PlayerResources.ResId.iv_opt){
			if(listener != null)
				listener.onOptClick();
		}
	}

	public void setOpt(int stringId){
		// The text and icon options are exclusive: this overload shows the text, while
		// setOpt(boolean) hides it.
		optView.setVisibility(View.VISIBLE);
		optIconView.setVisibility(View.GONE);
        Resources res = getResources();
        String s_title = res.getString(stringId);
		optView.setText(s_title);
	}

	public void setOpt(boolean hasOpt){
		optView.setVisibility(View.GONE);
		optIconView.setVisibility(hasOpt? View.VISIBLE : View.GONE);
	}
	
	public void setOptVisibility(int visibility){
		// Changes only the text option; the icon keeps its state.
		optView.setVisibility(visibility);
	}
	
	public void setTitle(int stringId){
        Resources res = getResources();
        String s_title = res.getString(stringId);
        setTitle(s_title);
	}
	
	public void setTitle(String title){
		// Modes 2 and 3 put the text in the back area and hide the title. Mode 4 shows the title
		// and the back area without its text. Mode 1 shows only the title. Any other mode leaves
		// the views unchanged.
		switch(titleMode){
		case 2:	
		case 3:
			titleView.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			backView.setText(title);
			break;
		case 4:
			backView.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			break;
		case 1:
			backLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			break;
		}
	}


}
