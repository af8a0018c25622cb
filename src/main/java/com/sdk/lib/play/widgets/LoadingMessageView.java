/*
 * A centered text view that loads a string-array resource of loading messages and shows the first
 * one. Attaching to a window starts a self-rescheduling post on the main thread that advances the
 * message. Detaching removes all pending posts, which ends the chain.
 */
package com.sdk.lib.play.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sdk.cloud.PlayerResources;

public class LoadingMessageView extends android.widget.TextView {

	private Handler handler = new Handler(Looper.getMainLooper());
	private String[] messages;

	public LoadingMessageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init() {
		this.messages = this
				.getResources()
				.getStringArray(
						PlayerResources.array.string_array_fpsdk_loading);
		this.setGravity(Gravity.CENTER);
		this.showCurrentMessage();

	}

	/**
	 * Only showCurrentMessage wraps this back to 0 before it is used as an index, so with three
	 * messages index 3 shows message 0.
	 */
	private int messageIndex = 0;

	// Cycles to the next message every two seconds until detached
	private void scheduleNext() {
		if (null != handler) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					messageIndex++;
					showCurrentMessage();
					scheduleNext();
				}
			}, 2000);
		}
	}

	private void showCurrentMessage() {
		if (null != messages) {
			if (messageIndex >= messages.length) {
				messageIndex = 0;
			}

			this.setText(messages[messageIndex]);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.scheduleNext();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null) {
			// Passing null clears every pending runnable, which stops the chain that scheduleNext
			// keeps reposting.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
