/*
 * Stores a string set as one preference string, with each value followed by "|". Reading splits on
 * that character and drops empty tokens, so a value containing "|" comes back as several values.
 */
package com.ixrarix.peanut;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesHandler
{
	public static Set<String> getStringSet(SharedPreferences info , String key , Set<String> values)
	{
		// With no stored string, values is returned unchanged and may be null. Otherwise tokens
		// are added to it or to a new HashSet.
		String temp = info.getString(key, "");
		
		if(!temp.isEmpty())
		{
			final String delims = "\\|";
			String[]tokens = temp.split(delims);
			
			if(values == null)
			{
				values = new HashSet<String>();
			}
			
			for(int i = 0;i < tokens.length - 1; i++)
				Log.v("aaaaaaaaaaaaaa",tokens[i]);
			
			for(String value:tokens)
			{
				Log.v("values---->", value);
				if(!value.isEmpty())
				{
					values.add(value);
				}
			}
			
		}
		Log.v("SharedPreferencesHandler--->", String.valueOf(values));
		return values;
	}
	
	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor ed , String key , Set<String> values)
	{
		String temp = "";
		if(values != null)
		{
			for(Object value:values.toArray())
			{
				temp = temp + value.toString();
				temp = temp + "|";
			}
			ed.putString(key, temp);
		}
		
		return ed;
	}
}
