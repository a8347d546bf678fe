/*
 * Shows a screen-wide banner picture in a system overlay window at the bottom-left of the screen.
 * The constructor reads the picture URL from the "setting" preferences, loads it through the
 * bitmap loader with a cache folder, and adds the inflated layout with the picture as its
 * background. getFloatFrame hands out one shared instance, createFloatView attaches that instance
 * to the window manager, and onDestroy detaches it. The lockBottom flag tracks attachment, so
 * attaching twice or detaching an unattached view does not happen. Tapping the banner detaches it
 * and opens the stored click URL in a chooser, while the remove button only detaches.
 */
package com.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltaza.Global;
import com.taltaza.R;
import com.taltaza.appRecommendation.AsyncBitmapLoader;
import com.ixrarix.peanut.CentUtils;

@SuppressLint("InlinedApi")
public class FloatFrame extends LinearLayout {

	/**
	 * Shared instance, on the application context so that it holds no activity. It is created once
	 * and reused even after onDestroy, so later calls never re-read the saved picture.
	 */
	private static FloatFrame floatFrame = null;
	private Context mContext;
	Button btnExt;
	View viewExtFrame;
	/**
	 * True only between the addView in createFloatView and the removeView in onDestroy.
	 */
	private boolean lockBottom = false;
	private SharedPreferences sharedPrefs = null;
	/**
	 * Field initializers run after super(context), so getContext() already works here;
	 * createFloatView later replaces this manager with one from mContext.
	 */
	private WindowManager wm = (WindowManager) getContext()
			.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	private WindowManager.LayoutParams wmParams = Global.getMywmParams();

	public FloatFrame(Context context) {
		super(context);
		mContext = context;
		View view = View.inflate(context, R.layout.show_ad, null);
		view.findViewById(R.id.remove_button).setOnClickListener(onClick);
		view.findViewById(R.id.id_float_ext_frame).setOnClickListener(onClick);

		sharedPrefs = mContext.getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		final String picUrl = sharedPrefs.getString("picUrl", "");
		// A missing key gives the empty default, and the text "null" is handled the same way.
		// onDestroy does nothing here because lockBottom is still false, so the frame keeps no
		// child.
		if (picUrl.equals("") || picUrl.equals("null")) {
			Log.v("ads--->picUrl", "error--->" + picUrl);
			this.onDestroy();
			return;
		}
		ImageView mImageView = new ImageView(mContext);

		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();

		// A non-null result means the picture was available at once. Null leads to the delete
		// branch below.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(mImageView, picUrl,
				new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						// A picture that had to be downloaded first goes on the frame as a stored
						// one does below.
						if (bitmap != null) {
							view.findViewById(R.id.id_float_ext_frame).setBackgroundDrawable(
									new BitmapDrawable(bitmap));
							addView(view, getResources().getDisplayMetrics().widthPixels, 80);
						}
					}
				}, "/taltaza/ads/");

		// With no bitmap, the stored file is removed using the part after "app/". For example,
		// ".../app/a.png" deletes "/taltaza/ads/a.png". While the picture is still downloading the
		// loader has stored nothing yet, and the callback above shows it once it arrives.
		if (bitmap == null) {
			String[] picID = picUrl.split("app/");
			Log.v("ads--->bitmapkkkkkkkk", "error--->" + picID.length);
			if (picID.length > 1) {
				CentUtils.Utils.deleteFile("/taltaza/ads/".concat(picID[1]));
			}
			this.onDestroy();
		} else {
			BitmapDrawable mBitmapDrawable = new BitmapDrawable(bitmap);
			view.findViewById(R.id.id_float_ext_frame).setBackgroundDrawable(
					mBitmapDrawable);
			
			Log.v("ads--->view.getWidth()------>", String.valueOf(view.getWidth()));
			
			// The banner spans the default display's width, for example 1080 pixels on a 1080-wide
			// screen, at a fixed height of 80 pixels.
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			
			int newWidth=metrics.widthPixels;
			
			Log.v("ads---->newWidth", String.valueOf(newWidth));
			
			
			this.addView(view,newWidth,80);
		}
	}

	/**
	 * Only the first call with a non-null context creates the instance. A null context returns
	 * whatever exists, which is null before any creation.
	 */
	public static FloatFrame getFloatFrame(Context context) {
		if (context != null && floatFrame == null) {
			floatFrame = new FloatFrame(context.getApplicationContext());
		}
		return floatFrame;
	}

	/**
	 * Must follow getFloatFrame, since it attaches the static instance and not this object. The
	 * flag stops a second call from adding the same view again.
	 */
	public void createFloatView() {
		/* 动态加载 */
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wmParams = Global.getMywmParams();
		/*************************** 设置布局参数 *******************************/
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 调整悬浮窗口至左侧底端
		wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// 以屏幕左下角为原点，设置x、y初始值
		wmParams.x = 0;
		// With bottom gravity, y is the offset up from the bottom edge, here 45 pixels.
		wmParams.y = 45;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 显示悬浮窗口
		if (!lockBottom) {
			lockBottom = true;
			wm.addView(floatFrame, wmParams);
		}
	}

	private void clickView(int viewId) {
		switch (viewId) {
		case R.id.id_float_ext_frame:
			sharedPrefs = mContext.getSharedPreferences("setting",
					Activity.MODE_PRIVATE);
			String onclickAdUrl = sharedPrefs.getString("onclickAdUrl", "");

			if (!onclickAdUrl.equals("") && !onclickAdUrl.equals("null")
					&& mContext != null) {
				// 关闭悬浮窗并打开广告链接
				try {

					Intent adLinkIntent = new Intent();
					adLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adLinkIntent.setAction(Intent.ACTION_VIEW);
					adLinkIntent.setData(Uri.parse(onclickAdUrl));
					// Detaching comes before the launch, so the overlay is gone even when the
					// chooser fails and only the toast appears.
					this.onDestroy();
					mContext.startActivity(Intent.createChooser(adLinkIntent, "请选择对应的软件打开该附件！")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

				} catch (ActivityNotFoundException ex) {
					// This is thrown when no installed app can show the chooser for the URL.
					Toast.makeText(mContext, "sorry附件不能打开，请下载相关软件！",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.remove_button:
			this.onDestroy();
			break;
		}
	}

	/**
	 * Both clickable views from the constructor share this listener, and the view id chooses the
	 * action.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickView(v.getId());
		}
	};

	/**
	 * Removes the view only while attached, so calls before createFloatView or repeated calls just
	 * log.
	 */
	public void onDestroy() {
		Log.v("ads--> onDestroy----->", String.valueOf(lockBottom));
		if (lockBottom) {
			lockBottom = false;
			wm.removeView(this);
		}
	}
}
