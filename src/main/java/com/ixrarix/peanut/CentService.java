/*
 * Fetches a server response as one string and delivers it to a named public method on a receiver.
 * Service builds the URL, answers from CentCache when caching is requested and the entry is fresh,
 * and otherwise starts an asynchronous request. Completion is posted as a message to a Handler, so
 * loadFinished and loadFailed run on the thread that built the service. loadFinished inflates the
 * body, reads one line, optionally caches it, and invokes the callback. loadFailed retries until
 * the retry limit is reached, then invokes the callback with null.
 */
package com.ixrarix.peanut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galhttprequest.GalHttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("NewApi")
public class CentService implements Handler.Callback{
	
	private static final int requestSuccess = 100;
	private static final int requestFailed = 200;
	/**
	 * Created during construction, so it binds to the constructing thread's Looper; that thread
	 * must have one.
	 */
	private Handler messageLoop = new Handler(this);
	private String url = null;
	private String result = null;
	private Object receiver = null;
	private String callBackMethod = null;
	private Context activity = null;
	private int requestCounts = 0;
	private int retryMaxTimes = 1;
	private InputStream receivedData = null;
	/**
	 * True only when the caller asked for caching; retries call startRequest(false), so a success
	 * that follows a retry is not written to the cache.
	 */
	private Boolean fromCacheRequest = false;
	
	/**
	 * Base URL, overridable through a JVM system property.
	 */
	public static final String CENT_REMOTE_URL = System.getProperty("cent.remote.url", "https://m.quotes.example");
	
	public CentService(String urlAddress,Context a,Object obj,String backMethod,int retryTimes) {
		this.url = urlAddress;
		this.receiver = obj;
		this.callBackMethod = backMethod;
		this.retryMaxTimes = retryTimes;
		// Clamped to at least 1, so a request is attempted at least twice before failure is
		// reported.
		if(this.retryMaxTimes < 1){
			this.retryMaxTimes = 1;
		}
		this.activity = a;
	}
	
	public static void Service(String path, HashMap<String, String>params, Context activity, Object obj,Boolean isCache,String back,int retryMaxTimes){
		String urlAdd = CentService.urlMaker(path, params);
		CentService s = new CentService(urlAdd,activity, obj, back,retryMaxTimes);
		if(isCache){
			// A cache hit invokes the callback synchronously, before Service returns, unlike the
			// network path.
			if(CentCache.getCentCache().hasCached(urlAdd)){
				try {
					Log.v("devlog", "从cache中取得数据");
					String res = CentCache.getCentCache().getCache(urlAdd);
					// The callback must be a public method taking one String; reflection errors
					// are only printed, and the receiver is not told.
					Method m1 = obj.getClass().getMethod(back,String.class);
					m1.invoke(obj,res);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}else{
				s.startRequest(true);
			}
		}else{
			s.startRequest(false);
		}
	}
	
	/**
	 * Always prefixes CENT_REMOTE_URL. Parameters follow HashMap iteration order, which is not
	 * fixed, and keys are not encoded. For example, "/a" with {type: "x y"} gives base +
	 * "/a?type=x+y".
	 */
	public static String urlMaker(String path, HashMap<String, String>params){
		
		String url = path;
		if(params != null && params.size() > 0){
			url = CENT_REMOTE_URL + url;
			url += "?";
			Set<String> keys = params.keySet();  
			Iterator<String> iterator = keys.iterator();
			
			while(iterator.hasNext()){ 			
				//获得key 
				String key = iterator.next(); 
				String value = params.get(key);
				// Null values are appended as the text "null" and empty strings as nothing.
				if( value != null && !value.equals("")){
					value = URLEncoder.encode(value);
				}
				url += (key + "=" +value);			
				if(iterator.hasNext()){
					url += "&";	
				}
			}  
		}else{
			url = CENT_REMOTE_URL + url;
		}
		
		// query parameters may carry the login key, so only the path is logged
		Log.v("url", CENT_REMOTE_URL + path);
		return url;
	}
	
	/**
	 * Fetches with Apache HttpClient on a new background thread and reports only by posting
	 * requestSuccess or requestFailed to the handler.
	 */
	public void newStartRequest(boolean isFromCache){
		fromCacheRequest = isFromCache;
		Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	try {
        			HttpGet httpRequest = new HttpGet( url );
        			HttpClient httpClient = new DefaultHttpClient();
        			// Connection timeout of 5000 ms and read timeout of 3000 ms.
        			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
        			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 3000);
        			HttpResponse httpResp = httpClient.execute( httpRequest );
        			if( httpResp.getStatusLine().getStatusCode() == 200 ){	
        				InflaterInputStream flaterInputStream = new InflaterInputStream(httpResp.getEntity().getContent());
        				if(flaterInputStream == null){
        					sendMessage(requestFailed);
        				}
        				BufferedReader bf = new BufferedReader(new InputStreamReader(flaterInputStream));
        				result = bf.readLine();
        				sendMessage(requestSuccess);
        			}else{
        				sendMessage(requestFailed);
        			}
        		} catch (ParseException e) {
        			sendMessage(requestFailed);
        			e.printStackTrace();
        		} catch (IOException e) {
        			sendMessage(requestFailed);
        			e.printStackTrace();
        		} catch (IllegalArgumentException e){
        			sendMessage(requestFailed);
        			e.printStackTrace();
        		}
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
	}
	
	public void startRequest(Boolean isFromCache){
		// Reset on every call, which is how retries turn caching off.
		fromCacheRequest = isFromCache;
		GalHttpRequest request = GalHttpRequest.requestWithURL(activity, url);
		request.setListener(new GalHttpRequest.GalHttpRequestListener() {
			@Override
			public void loadFinished(InputStream responseBody, boolean isFromCache) {
				// Whatever thread the listener runs on, the stream is stored and the work is
				// handed to messageLoop's thread.
				receivedData = responseBody;
				sendMessage(requestSuccess);
			}
			
 			 @Override
 			 public void loadFailed(HttpResponse response,InputStream responseBody) {
 				sendMessage(requestFailed);
 			 }
 		});
 		request.startAsynchronous();
	}
	public void sendMessage(int what){
		Message message = new Message();
        message.what = what;
        messageLoop.sendMessage(message);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets Handler's own handleMessage run afterwards as well.
		switch ( msg.what ){
        case requestSuccess:
        	loadFinished();
            break;
        case requestFailed:
        	loadFailed();
            break;
        }
        return false;
	}
	
	public void loadFinished(){
		try {
			// The body must be zlib-deflated, and only its first line is read, so the payload must
			// be on a single line.
			InflaterInputStream flaterInputStream = new InflaterInputStream(receivedData);
			BufferedReader bf = new BufferedReader(new InputStreamReader(flaterInputStream));
			result = bf.readLine();	
			flaterInputStream.close();
			bf.close();
			// The full URL is the cache key, so requests with different query values are cached
			// separately.
			if(fromCacheRequest)
				CentCache.getCentCache().setCache(url, result);
			Method m1 = this.receiver.getClass().getMethod(this.callBackMethod,String.class);
			m1.invoke(this.receiver,result);
		} catch (IOException e) {
			e.printStackTrace();
			// A body that cannot be read fails as a failed request does, so the receiver hears of it.
			loadFailed();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public void loadFailed(){
		// With retryMaxTimes 3, failures at counts 0, 1 and 2 each retry, giving four attempts;
		// the fourth failure reaches the callback.
		if(this.requestCounts < this.retryMaxTimes){
			this.requestCounts++;
			this.startRequest(false);
		}else{
			try {
				Method m1 = this.receiver.getClass().getMethod(this.callBackMethod,String.class);
				// Wrapping null in an array makes invoke pass one null String, not a null argument
				// array.
				m1.invoke(this.receiver,new Object[]{ null });
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			Log.v("CentService:","loadFailed");
		}
	}

}
