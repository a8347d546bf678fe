/*
 * Shows a broker web page in a JavaScript-enabled WebView and decides where each link goes. The
 * app's home address closes the screen, the broker "false" address goes back one page, and any
 * address outside the broker path opens in an external browser. Broker pages load inside the view.
 */
package com.taltaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrokerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broker_view);
		
		startWebView();
	}
	
	
	private void startWebView(){
		WebView wv = (WebView) findViewById(R.id.wv);
		
		wv.setWebChromeClient(new WebChromeClient());
		wv.getSettings().setJavaScriptEnabled(true);
		
		setWebViewClient(wv);
		
		wv.loadUrl("http://s.quotes.example/app/broker");
	}
	
	private void setWebViewClient(WebView wv){
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// It starts as true so the three special cases keep the WebView from loading the
				// URL; only broker-path URLs fall through to the default handling.
				boolean ifOverRide = true;
				
				if(url.equals("http://s.quotes.example/app")){
					finishWebView();
				}else if(url.equals("http://s.quotes.example/app/broker/false")){
					view.goBack();
				}else if(!url.startsWith("http://s.quotes.example/app/broker")){
					
					Intent intent = new Intent(); 
					intent.setAction("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					
				}else{
					ifOverRide = super.shouldOverrideUrlLoading(view, url);
				}
				
				return ifOverRide;
			}
			
		});
	}
	
	@Override
	public void onBackPressed(){
		// The superclass call already finishes the activity; finishWebView adds the slide-out
		// transition.
		super.onBackPressed();
		finishWebView();
	}
	
	private void finishWebView(){
		finish();
		overridePendingTransition(R.anim.previous_view_hold,R.anim.out_to_right);
	}
	

}
