/*
 * Process-wide singleton over the "setting" SharedPreferences that saves and reads the logged-in
 * account, login key and user id.
 */
package com.taltaza;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/*
 * 保存登录信息.
 */
public class UserInfo  {

	private static UserInfo user = null;
	private SharedPreferences sp = null;
	
	/**
	 * Sent as the source value when an activation code is requested with resultCode 5000.
	 */
	public static final int SOURCESTORE = 2200;

	private UserInfo() {
	}

	public static UserInfo getUserInfo(Context context) {
		if (user == null) {
			user = new UserInfo();
		}
		// The preferences handle is replaced from the given context on every call, not only on
		// first creation.
		user.sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return user;
	}

	public boolean isLogin() {
		// Login is judged by a non-empty stored key; getUser returns "" for a missing one, so
		// nothing stored means not logged in.
		String loginKey = getUser().get("loginKey");
		if( loginKey != null  && !loginKey.equals("") && loginKey.length() > 0) 
			return true ; 
		return false;
	}

	/**
	 * Stored under the short keys ac, lk and uid; commit writes synchronously.
	 */
	public void putUser(String user, String loginKey ,String userId) {
		SharedPreferences.Editor e = sp.edit();
		e.putString("ac", user);
		e.putString("lk", loginKey);
		e.putString("uid", userId);
		e.commit();
	}

	public HashMap<String, String> getUser() {
		String user = sp.getString("ac", "");
		String loginKey = sp.getString("lk", "");
		String userId  =  sp.getString("uid","") ; 
		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.put("user", user);
		userMap.put("loginKey", loginKey) ; 
		userMap.put("userId",userId) ; 

		return userMap;
	}
}
