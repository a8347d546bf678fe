/*
 * Infers the soft keyboard's state from the layout's height changes and lets one pending callback
 * wait for the keyboard to close. finishHideKeyboard stores the callback in a static field shared
 * by all ResizeLayout instances. The next onSizeChanged that grows the height records the keyboard
 * as down in Global, clears the field and runs the callback once.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.taltaza.Global;

/**
 * Root layout of the post and comment editors (windowSoftInputMode adjustResize). It tells from
 * its own height whether the soft keyboard is up: shrinking means it was shown, growing means it
 * was hidden. The state is kept in Global (gethideKeyboard() true while the keyboard is up).
 */
public class ResizeLayout extends RelativeLayout {

	/**
	 * Implemented by the editor activities; SmartActivity.callBackMethod finishes the activity.
	 */
	public interface HideKeyboard {
		void callBackMethod();
	}

	/**
	 * Set by finishHideKeyboard while a close waits for the keyboard to go down, and cleared when
	 * it has been called.
	 */
	private static HideKeyboard hideKeyboard = null;

	/**
	 * Asks for hk.callBackMethod() to be called once the keyboard has been hidden, i.e. the next
	 * time a ResizeLayout grows back.
	 */
	public static void finishHideKeyboard(HideKeyboard hk) {
		// A later call replaces a callback that is still waiting, so only the last one runs.
		hideKeyboard = hk;
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.v("ResizeLayout--->", oldh + "--->" + h);
		// An oldh of 0 means the first measurement, which must not be taken as the keyboard
		// appearing.
		if (oldh != 0 && h < oldh) {
			// 键盘弹出
			Global.setLockhideKeyboard(true);
		} else if (h > oldh) {
			// 键盘收起; the first layout (oldh 0) also counts, so a new screen starts with the
			// keyboard marked as down.
			Global.setLockhideKeyboard(false);
			if (hideKeyboard != null) {
				HideKeyboard hk = hideKeyboard;
				// Cleared before the call, so the callback runs only once even if it causes
				// another resize.
				hideKeyboard = null;
				hk.callBackMethod();
			}
		}
	}
}
