/*
 * Wraps one layout inflated with no parent for the given activity. mFindViewById searches only
 * inside it, and viewDidPushIn is an empty hook that subclasses may override.
 */
package com.ixrarix.peanut;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ViewController {
	public View view = null;
	public ViewGroup rootLayoutOfView = null;
	public Activity activity = null;
	public NavigationController navigationController = null;
	
	public ViewController(Activity activity, int sourceID) {
		this.activity = activity;
		this.view = getViewBySourceID(sourceID);
	}
	
	public final View mFindViewById(int id) {
		return view.findViewById(id);
	}
	
	public View getViewBySourceID(int sourceID) {
		return activity.getLayoutInflater().inflate(sourceID, null);
	}
	
	public void viewDidPushIn() {
		
	}

}
