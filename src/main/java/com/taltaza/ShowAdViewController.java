/*
 * Shows a floating ad whose image URL and click URL come from the "setting" shared preferences.
 * The constructor wires the close button and the ad frame to one click listener, then loads the
 * image with AsyncBitmapLoader, passing "/taltaza/ads/" as its folder argument. A bitmap returned
 * at once becomes the frame background; otherwise Global.showAd is cleared and the frame hidden
 * until the loader's callback sets it again. ShowAd makes the frame visible only while that flag
 * is true.
 */
package com.taltaza;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltaza.appRecommendation.AsyncBitmapLoader;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

@SuppressLint("ShowToast")
public class ShowAdViewController extends ViewController {

	private HomeActivity homeActivity = null;

	/**
	 * Re-read from the "setting" file in the click handler, so a changed click URL is picked up on
	 * the next tap.
	 */
	private SharedPreferences sharedPrefs = null;


	public ShowAdViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		homeActivity = activity;
		mFindViewById(R.id.remove_button).setOnClickListener(onClick);
		mFindViewById(R.id.id_float_ext_frame).setOnClickListener(onClick);
		
		sharedPrefs = homeActivity.getSharedPreferences("setting",Context.MODE_PRIVATE);
		String picUrl = sharedPrefs.getString("picUrl", "");
		// Both the empty default and the literal text "null" count as no ad.
		if(!picUrl.equals("")&&!picUrl.equals("null")){
			ImageView mImageView = new ImageView(homeActivity);
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(mImageView, picUrl, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
							// the downloaded image becomes the ad, which is turned back on
							if (bitmap != null) {
								view.findViewById(R.id.id_float_ext_frame).setBackgroundDrawable(new BitmapDrawable(bitmap));
								Global.showAd = true;
							}
						}
					}, "/taltaza/ads/");
			// With no bitmap available at once, the cached file is deleted by the text after
			// "app/". For example, ".../app/b.png" removes "/taltaza/ads/b.png". The ad is then
			// turned off until a download brings the image to the callback above.
			if (bitmap == null) {	
				//图片加载不出来的话，就删除图片，关掉广告
		
				String[] urlParts=picUrl.split("app/");
				Log.v("ads--->bitmapkkkkkkkk", "error--->"+urlParts.length);
				if(urlParts.length>1){
					CentUtils.Utils.deleteFile("/taltaza/ads/"+urlParts[1]);
				}
				Global.showAd = false;
				hideShowAd();
			}else{
				//背景自适应大小
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				// A bitmap returned at once is used directly, without waiting for the callback.
				view.findViewById(R.id.id_float_ext_frame).setBackgroundDrawable(bd);
				Log.v("ads--->view.getWidth()------>", String.valueOf(view.getWidth()));
			}		
		}else{
			//图片加载不出来的话，关掉广告
			Log.v("ads--->picUrl", "error--->"+picUrl);
			// With no usable URL the flag is cleared, so later ShowAd calls do nothing.
			Global.showAd = false;
			hideShowAd();
		}
		
			
	}
	
	/**
	 * INVISIBLE keeps the frame's layout space, and Global.showAd is left as it is.
	 */
	public void hideShowAd() {
		Log.v("ads--->hideShowAd", "hideShowAd");
		mFindViewById(R.id.id_float_ext_frame).setVisibility(View.INVISIBLE);
	};
	
	public void ShowAd() {
		Log.v("ads--->ShowAd", String.valueOf(Global.showAd));
		if(Global.showAd){
			// bringToFront puts the frame above its siblings before it becomes visible.
			mFindViewById(R.id.id_float_ext_frame).bringToFront();
			mFindViewById(R.id.id_float_ext_frame).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One listener serves both views and branches on the clicked view's id.
	 */
	android.view.View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			clickView(view.getId());
		}
	};
	
	private void clickView(int id) {
		switch (id) {
		case R.id.remove_button:
			//关掉广告
			Global.showAd = false;
			hideShowAd();
			break;	
		case R.id.id_float_ext_frame:
			sharedPrefs = homeActivity.getSharedPreferences("setting",Context.MODE_PRIVATE);
			String onclickUrl = sharedPrefs.getString("onclickAdUrl", "");
			// The same empty or "null" rule as the image URL applies; with no URL the tap does
			// nothing.
			if(!onclickUrl.equals("")&&!onclickUrl.equals("null")){
				//点击广告图片，打开广告链接
				try {
					Intent intent = new Intent();
					// NEW_TASK lets the viewer activity start in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(onclickUrl));
					homeActivity.startActivity(intent);
					Intent.createChooser(intent, "请选择对应的软件打开该附件！");
				} catch (ActivityNotFoundException e) {
					// Shown when no installed app can handle the URL.
					Toast.makeText(homeActivity,"sorry附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
				}
			}
		default:
			break;
		}
	}
}
