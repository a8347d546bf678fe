/*
 * Turns a speech result's JSON text into a plain string using the org.json classes; any parse
 * error is printed rather than thrown.
 */
package com.taltaza;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the text out of the speech service's JSON results.
 */
public class JsonParser {

	/**
	 * A dictation (iat) result holds its words under ws[], each with candidates cw[]; the first
	 * candidate's w of every word is joined, e.g. {"ws":[{"cw":[{"w":"浦发"}]},{"cw":[{"w":"银行"}]}]}
	 * gives "浦发银行". Unreadable JSON gives the words read so far ("" at worst).
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 每个词取第一个候选
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only candidate 0 is read; a word with an empty cw array throws, which ends the
				// loop and keeps the words before it.
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
