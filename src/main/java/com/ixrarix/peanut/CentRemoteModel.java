/*
 * Base type for models that CentService reports to: it holds the Context, and subclasses override
 * whichever of the two empty sendData overloads, list-with-state or JSON-with-extra-data, they
 * deliver through.
 */
package com.ixrarix.peanut;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CentRemoteModel {
	
	protected Context activity = null;
	protected CentRemoteModel (Context activity) {
		this.activity = activity;
	}
	public void sendData(ArrayList<StockDetail> data,int state)throws SecurityException, NoSuchMethodException, IllegalArgumentException, 
		IllegalAccessException,InvocationTargetException {
		
	}
	public void sendData(JSONObject data,HashMap<String, Object> extraData)throws SecurityException, NoSuchMethodException, IllegalArgumentException, 
		IllegalAccessException,InvocationTargetException,JSONException {
		
	}
}
