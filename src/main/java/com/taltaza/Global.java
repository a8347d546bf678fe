/*
 * Application subclass holding process-wide flags and one shared WindowManager.LayoutParams in
 * static fields, plus a string map for passing messages between callers.
 */
package com.taltaza;

import android.app.Application;
import android.view.WindowManager;

import java.util.HashMap;

public class Global extends Application{
	
	/**
	 * Sent as the type parameter with feedback.
	 */
	public static final String WBMESSAGEANDROIDTYPE = "120";
	private static boolean lockEditActivity = true;
	public static boolean imageActivity = true;
	private static boolean hideKeyboard = true;
	public static boolean showAd = true;
	/**
	 * A single instance; getMywmParams returns this same object, so every caller sees the same
	 * changes.
	 */
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	private HashMap<String, String> forwardMsg = new HashMap<String, String>();
	public static WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
	public static void setLockhideKeyboard(boolean lock) {
		hideKeyboard = lock;
	}

	public static boolean gethideKeyboard() {
		return hideKeyboard;
	}
	public static void setLockEditActivity(boolean lock) {
		lockEditActivity = lock;
	}

	/**
	 * An instance method, though the flag it reads is static and shared.
	 */
	public  boolean getLockEditActivity() {
		return lockEditActivity;
	}
	
	
	
	/**
	 * Never returns null: a missing, null or empty value all come back as "".
	 */
	public String getForwardMsg(String key){
		String result = "";
		if(forwardMsg.get(key) != null && !forwardMsg.get(key).equals("")) {
			result = forwardMsg.get(key);
		}
		return result;
	}
	
	/**
	 * Replaces any earlier value stored under the same key.
	 */
	public void setForwardMsg(String key,String value){
		forwardMsg.put(key, value);
	}
	
	public void removeForwardMsg(String key){
		forwardMsg.remove(key);
	}
	
	public void onCreate(){
		super.onCreate();
	}
}
