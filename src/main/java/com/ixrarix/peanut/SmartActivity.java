/*
 * Base Activity that pairs each way of opening or closing a screen with its own transition
 * animations and reports resume and pause to MobclickAgent. The start methods all use request code
 * 100. The finish methods, and onDestroy, set the Global edit-lock flag and imageActivity to true
 * on the way out.
 */
package com.ixrarix.peanut;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.taltaza.Global;
import com.taltaza.R;
import com.umeng.analytics.MobclickAgent;

public class SmartActivity extends Activity {
	public void startLSmartActivity(Intent _intent) {
		startActivityForResult(_intent, 100);
		// overridePendingTransition must directly follow the startActivity or finish call to
		// affect that transition.
		overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
	}

	public void finishLSmartActivity() {
		finish();
		overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
		Global.setLockEditActivity(true);
		Global.imageActivity = true;
	}

	public void startSmartActivity(Intent _intent) {
		startActivityForResult(_intent, 100);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void finishSmartActivity() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		Global globle = (Global) this.getApplication();
		globle.setLockEditActivity(true);
		Global.imageActivity = true;
	}

	/**
	 * Builds an explicit Intent for the given class, so no extras are passed.
	 */
	public void startSmartActivityAsModalForResult(Class<?> smartActivity) {
		Intent intent = new Intent(this, smartActivity);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.show_modal_view,
				R.anim.previous_view_hold);
	}

	public void finishSmartActivityAsModal() {
		finish();
		Log.v("finishSmartActivityAsModal--->", "222222222");
		overridePendingTransition(R.anim.previous_view_hold,
				R.anim.dismiss_modal_view);
		Global globle = (Global) this.getApplication();
		globle.setLockEditActivity(true);
		Global.imageActivity = true;
	}
	
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v("++++++++++++++>>>", "on stop!!!!");
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.v("++++++++++++++>>>", "on destroy!!!!");
        Resources res = getResources();
		Configuration conf = new Configuration();
		conf.setToDefaults();
		// Replaces the app resources' configuration with defaults, discarding any locale or font
		// scale applied to it earlier.
		res.updateConfiguration(conf, res.getDisplayMetrics());
		
		Global globle = (Global)this.getApplication();
		globle.setLockEditActivity(true);
		Global.imageActivity = true;
    }
    
    @Override 
    public void onResume() { 
        Log.v("++++++++++++++>>>", "onResume!!!");
    	super.onResume(); 
        // Analytics resume is reported here, paired with the pause below.
        MobclickAgent.onResume(this);
    } 
    
    @Override 
    public void onPause() { 
    	super.onPause(); 
        Log.v("++++++++++++++>>>", "onPause!!!");
        MobclickAgent.onPause(this);
    } 
	
	/**
	 * Closes with the same slide-out animation as finishSmartActivity.
	 */
	public void callBackMethod() {
		Log.v("callBackMethod--->", "callBackMethod");
		finishSmartActivity();
	}
	
}
