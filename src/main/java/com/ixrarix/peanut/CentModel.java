/*
 * Routes a CentService response to a method chosen by name on any receiver object. model creates
 * an instance holding the receiver, method name and extra data, and passes it to
 * CentService.Service with "modelReceiveData" as the callback. That callback parses the body as a
 * JSON object and, through sendData, reflectively calls receiver.method(JSONObject, HashMap).
 */
package com.ixrarix.peanut;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CentModel extends CentRemoteModel {
	protected Object receiver = null;
	protected String method = null;
	protected HashMap<String, Object> extraData = null;
	private CentModel (Context activity,Object obj,String method,HashMap<String, Object> mExtraData) {
		super(activity);
		receiver = obj;
		this.method = method;
		extraData = mExtraData;
	}
	
	public static void model(String path, HashMap<String, String>params, Context activity, Object obj,String method,Boolean isCache,int retryMaxTimes,HashMap<String, Object> data){
		CentModel m = new CentModel( activity, obj, method,data);
		CentService.Service(path, params, activity, m,isCache,"modelReceiveData",retryMaxTimes);
	}
	
	public void modelReceiveData(String resultData) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,InvocationTargetException, JSONException {
		if(resultData != null){
			Log.v("--->>json string, str:", resultData);
			JSONTokener parser = new JSONTokener(resultData);
			// The cast requires a top-level JSON object; an array body throws ClassCastException.
			JSONObject mainObj = (JSONObject)parser.nextValue();
			this.sendData(mainObj,this.extraData);
		}else{
			this.sendData(null,null);
		}
	}
	
	@Override
	public void sendData(JSONObject data,HashMap<String, Object> extraData)throws SecurityException, NoSuchMethodException, IllegalArgumentException, 
		IllegalAccessException,InvocationTargetException, JSONException {
		// getMethod finds only public methods whose parameters are exactly JSONObject and HashMap.
		Method m = this.receiver.getClass().getMethod(this.method,JSONObject.class,HashMap.class);
		// Passes the stored extraData rather than the argument, so the receiver gets its extra
		// data even when the body was null.
		m.invoke(this.receiver, data,this.extraData);
	}
}
