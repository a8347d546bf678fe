/*
 * Offers a choice of which posts the home page shows, as a menu built on the shared draft_view
 * layout with its two middle rows made visible. Before opening, the caller registers a
 * HomePageFinish receiver through SendHomePageDate. Touching an option image reports 10, 20 or 30
 * to that receiver and closes the screen, while the bottom image or any key closes it without
 * reporting.
 */
package com.taltaza.myHome;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaza.R;
import com.ixrarix.peanut.SmartActivity;

/**
 * 首页显示内容设置
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomePageActivity extends SmartActivity {

	/**
	 * Receiver of the chosen option, set through SendHomePageDate before this screen opens. After
	 * the process was killed and this screen restored it is null, and a choice only closes it.
	 */
	static HomePageFinish hp = null;

	private ImageView imageUp = null;
	private ImageView imageMid = null;
	private ImageView imageMid1 = null;
	private ImageView imageDown = null;
	private ImageView imageBottom = null;

	public interface HomePageFinish {
		// 10：关注人的发言  20：自选股相关发言  30：我的发言
		void finishHomePageMethod(int index);
	}

	/**
	 * Stores the receiver in a static field shared by every instance; it stays referenced until
	 * the next call replaces it.
	 */
	public static void SendHomePageDate(HomePageFinish interFaceDate) {
		hp = interFaceDate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_view);
		TextView textUp = (TextView) findViewById(R.id.textUp);
		TextView textMid = (TextView) findViewById(R.id.textMiddle);
		// Both middle rows and their images are switched visible here, so the layout must provide
		// them, or these lookups return null and the calls fail.
		textMid.setVisibility(View.VISIBLE);
		TextView textMid1 = (TextView) findViewById(R.id.textMiddle1);
		textMid1.setVisibility(View.VISIBLE);
		TextView textDown = (TextView) findViewById(R.id.textDown);
		TextView textBottom = (TextView) findViewById(R.id.textBottom);

		textUp.setText("首页显示内容");
		// The top row serves as a grey heading; no listener is attached to its image.
		textUp.setTextColor(getResources().getColor(R.color.grey_three));

		textMid1.setText("关注人的发言");

		textMid.setText("自选股相关发言");

		textDown.setText("我的发言");

		textBottom.setText("取消");

		imageUp = (ImageView) findViewById(R.id.imageViewUp);
		imageDown = (ImageView) findViewById(R.id.imageViewDown);

		imageMid = (ImageView) findViewById(R.id.imageViewMiddle);
		imageMid.setVisibility(View.VISIBLE);
		imageMid1 = (ImageView) findViewById(R.id.imageViewMiddle1);
		imageMid1.setVisibility(View.VISIBLE);
		imageBottom = (ImageView) findViewById(R.id.imageViewBottom);

		createOnclick();
	}

	/**
	 * Touch listeners fire on the first touch event of a gesture, without waiting for release.
	 * Returning false leaves the event unconsumed.
	 */
	private void createOnclick() {
		imageMid1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hp != null) {
					hp.finishHomePageMethod(10);
				}
				finishLSmartActivity();
				return false;
			}
		});
		
		imageMid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hp != null) {
					hp.finishHomePageMethod(20);
				}
				finishLSmartActivity();
				return false;
			}
		});

		imageDown.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hp != null) {
					hp.finishHomePageMethod(30);
				}
				finishLSmartActivity();
				return false;
			}
		});

		// The cancel row closes the screen without notifying the receiver.
		imageBottom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finishLSmartActivity();
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes the screen; the event is still passed on to the
		// superclass afterwards.
		finishLSmartActivity();
		return super.onKeyDown(keyCode, event);
	}

}
