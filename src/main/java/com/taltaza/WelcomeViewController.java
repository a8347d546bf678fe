/*
 * Welcome screen that can show a cached advertisement image as its background. The constructor
 * reads the ad image URL and the click target from the "setting" preferences and loads the bitmap
 * through AsyncBitmapLoader with the /taltaza/ads/ folder. When a bitmap comes back, it becomes
 * the background, and a stored click target is opened with a VIEW intent on tap. welcome() then
 * adds the view full-screen on top of the main layout and hides the welcome layout after five
 * seconds.
 */
package com.taltaza;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taltaza.appRecommendation.AsyncBitmapLoader;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

/*
 * 加入欢迎界面
 */
public class WelcomeViewController extends ViewController {
	private HomeActivity homeActivity = null;
	private RelativeLayout welcome = null;
	private SharedPreferences sharedPrefs = null;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WelcomeViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		homeActivity = activity;
		welcome = (RelativeLayout) mFindViewById(R.id.welcome);
		// 获取图片缓存的地址，下载。
		sharedPrefs = homeActivity.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		
		String loginUrl = sharedPrefs.getString("loginAdUrl", "");
		// An empty value and the text "null" both count as no ad, so nothing is loaded or shown.
		if (!loginUrl.equals("") && !loginUrl.equals("null")) {
			ImageView mImageView = new ImageView(homeActivity);
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
			// The bitmap returned from this call, not the callback, decides below whether the
			// background is set.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(mImageView, loginUrl,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					}, "/taltaza/ads/");
			
			// If no bitmap comes back, the cached file named by the URL text after "app/" is
			// deleted. For "…/app/a.png" that is "/taltaza/ads/a.png". A URL without "app/" deletes
			// nothing.
			if (bitmap == null) {
				String[] urlParts = loginUrl.split("app/");
				Log.v("ads--->bitmap", "error--->" + loginUrl);
				if (urlParts.length > 1) {
					CentUtils.Utils.deleteFile(
							"/taltaza/ads/" + urlParts[1]);
				}
			} else {
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				Log.v("ads---->newWidth", String.valueOf(dm.widthPixels));
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				welcome.setBackgroundDrawable(bd);
				final String loginOnclick = sharedPrefs.getString("loginAdOnclick", "");
				// The tap listener is attached only when a click target is stored, with the same
				// empty and "null" checks as the image URL.
				if (!loginOnclick.equals("") && !loginOnclick.equals("null")) {
					welcome.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If no app can handle the URI, startActivity throws
							// ActivityNotFoundException and a toast is shown instead.
							try {
								Log.v("ads--->loginOnclick", "start--->" + loginOnclick);
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(loginOnclick);
								intent.setData(content_url);
								homeActivity.startActivity(intent);
								Intent.createChooser(intent, "请选择对应的软件打开该附件！");
							} catch (ActivityNotFoundException e) {
								Toast.makeText(homeActivity, "sorry附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {

					Log.v("ads--->loginOnclick", "error--->" + loginOnclick);
				}
			}
		} else {
			Log.v("ads--->picUrl", "error--->" + loginUrl);
		}

	}

	/**
	 * Call after the constructor: it adds the controller's view to mainLayout at the full display
	 * size and brings it to the front.
	 */
	public void welcome() {
		DisplayMetrics dm = new DisplayMetrics();
		homeActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		homeActivity.mainLayout.addView(view, dm.widthPixels, dm.heightPixels);

		view.bringToFront();
		Handler handler = new Handler();
		// After 5000 ms only the welcome layout is hidden; the controller's view stays in
		// mainLayout.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				welcome.setVisibility(View.GONE);
			}
		}, 5000);
	}
}
