/*
 * Displays one web image. onCreate asks AsyncBitmapLoader for the URL in the intent and shows a
 * bitmap returned at once; otherwise the loader's callback later shows the image or a failure
 * toast. Tapping the image finishes the screen through finishSmartActivity.
 */
package com.ixrarix.peanut;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltaza.R;
import com.taltaza.appRecommendation.AsyncBitmapLoader;

/**
 * Shows the picture whose URL comes in the "image" extra (a "$image" link tapped in a WebView).
 * A tap on the picture closes it. SmartActivity's finish paths and onDestroy set
 * Global.imageActivity back to true, so the next picture link can open this screen again.
 */
public class ShowWebImageActivity extends SmartActivity {

	private ImageView imageView = null;
	/**
	 * Lets the anonymous listeners reach the activity, both for finishing and as the toast's
	 * context.
	 */
	private ShowWebImageActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage_view);
		imageView = (ImageView) findViewById(R.id.show_webimage_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finishSmartActivity();
			}
		});

		String imageUrl = getIntent().getStringExtra("image");
		// The download runs on the loader's own thread; a copy already in memory or on the SD
		// card comes back at once.
		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
		// A null return leaves the view empty until the callback runs; the callback treats a null
		// bitmap as a failed load.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView, imageUrl,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						if (bitmap == null) {
							Toast.makeText(self, "图片加载失败", Toast.LENGTH_SHORT).show();
						} else {
							imageView.setImageBitmap(bitmap);
						}
					}
				}, "/taltaza/webimage/");
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
