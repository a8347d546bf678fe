/*
 * Keeps an in-memory table of response strings keyed by request URL, each stamped with the time it
 * was stored, shared process-wide through one lazily created instance. setCache evicts the entry
 * with the oldest stamp once the table holds more entries than cacheTime, then stores the new
 * value. hasCached reports whether a key exists and is younger than cacheTime minutes. getCache
 * returns the string whatever its age, so callers check hasCached first.
 */
package com.ixrarix.peanut;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CentCache {
	private static CentCache centCache = null;
	private HashMap<String,String> responses = new HashMap<String,String>();
	private HashMap<String,Date> date = new HashMap<String,Date>();
	// cache数据的有效期(分钟)
	private int cacheTime = 60;
	/**
	 * Count of adds minus evictions, used only in log output; cleanCache does not reset it.
	 */
	private int times = 0;
	private CentCache(){
	 
	}
	public static CentCache getCentCache(){
		if(centCache == null){
			centCache = new CentCache();
		}
		return centCache;
	}
	/**
	 * Scans every stamp linearly and keeps the earliest; on equal stamps the first one iterated
	 * wins.
	 */
	private String getOldKey(){
		String key = null;
		Date oldValue = null;
		Iterator<Map.Entry<String, Date>> iter = this.date.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Date> pairs = iter.next();
			Date value = pairs.getValue();
			if(oldValue == null){
				oldValue = value;
				key = pairs.getKey();
			}else{
				if(value.getTime() < oldValue.getTime()){
					key = pairs.getKey();
					oldValue = value;
				}
			}
		}
		Log.v("最老的时间", oldValue.toGMTString());
		return key;
	}
	public void setCache(String key,String value){
		// The same cacheTime value serves as the entry limit: with the default 60, the 62nd insert
		// finds 61 entries and evicts one first, so the table stays at 61.
		if(this.date.size() > this.cacheTime){
			String oldKey = this.getOldKey();
			this.responses.remove(oldKey);
			this.date.remove(oldKey);
			Log.v("删除后的cache条数",String.valueOf(--times));
		}
		this.responses.put(key, value );
		this.date.put(key, new Date());
		Log.v("增加后的cache条数",String.valueOf(++times));
	}
	public String getCache(String key){
		return this.responses.get(key);
	}
	public Boolean hasCached(String key){
		Date d =  this.date.get(key);
		Log.v("cache数据存储时间",String.valueOf(d));
		if(d != null){
			Date now= new Date();
			// Age in milliseconds against minutes times 60000; the default 60 gives 3,600,000 ms.
			if(now.getTime() - d.getTime() > this.cacheTime * 60 * 1000){
				Log.v("hasCached", "cache数据过期" + " 距上次:" + String.valueOf(now.getTime() - d.getTime()) + ",现在: "+String.valueOf(this.cacheTime * 60 * 1000));
				return false;
			}else{
				Log.v("hasCached", "返回cache数据");
				return true;
			}
		}else{
			Log.v("hasCached", "cache数据不存在");
			return false;
		}
	}
	/**
	 * 清空缓存中的数据
	 */
	public void cleanCache(){
		this.responses.clear();
		this.date.clear();
	}
	
	/**
	 * 设置cache数据有效的时间
	 * @param t 有效时长(分钟)
	 */
	public void setCacheTime(int t){
		this.cacheTime = t;
	}
}
