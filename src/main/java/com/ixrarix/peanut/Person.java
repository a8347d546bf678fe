/*
 * Models a user profile as string fields and fills one from a JSON object. FormatPerson reads 35
 * fixed snake_case keys, each through getByKey. getByKey turns strings and integers into strings,
 * and missing or other values into the empty string, so an absent key leaves "" rather than null.
 * A JSONException during the reads is printed, and the partly filled Person is still returned.
 */
package com.ixrarix.peanut;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person {
	public String userId;
	public String forecastCount;//看涨数
	public String nickname;
	public String diaryCount;//日记数
	public String userImageUrl;
	public String certificateReason;
	public String blackFlag;
	public String accessCount;
	public String humanTotalPoint;
	public String follow;
	public String winner;
	public String generation;//出生年代
	public String humanPoint;
	public String gender;
	public String listenerCount;
	public String favoriteStockCount;
	public String period;
	public String bizTypeName;
	public String currentPlace;
	public String humanAccessRanking;
	public String certificateSuggest;
	public String sutraYear;
	public String fxDiaryCount;
	public String certificateTime;
	public String interest;
	public String investmentAsset;
	public String followCount;
	public String introduction;
	public String investStyleNames;
	public String navitePlace;
	public String broadcastCount;
	public String certificateFlag;
	public String acquisitionAccess;
	public String acquisitionTotalAccess;
	public String fxBroadcastCount;
	/**
	 * Sets only the id; every other field stays null until assigned.
	 */
	public Person(String uid) {
		userId = uid;
	}
	
	/**
	 * Used by FormatPerson, which assigns each field in turn.
	 */
	public Person() {
		
	}
	
	/**
	 * Returns a String for string and integer values and a JSONArray for arrays. Any other value
	 * type, or a missing key, gives "". Integers become decimal text, except -1, which maps to ""
	 * as if absent: {"follow_count": 12} yields "12", while {"follow_count": -1} yields "".
	 */
	public static Object getByKey(JSONObject object, String key) throws JSONException {
		if(object.has(key)) {
			if (object.get(key) instanceof String) {
				return object.getString(key);
			} else if(object.get(key) instanceof Integer) {
				int intValue = object.getInt(key);
				if (intValue == -1)
					return "";
				return String.valueOf(object.getInt(key));
			}
			else if(object.get(key) instanceof JSONArray) {
				return object.getJSONArray(key);
			}
		}
		return "";
	}

	/**
	 * Fills a new Person in the order shown, casting each result to String. If a read throws, the
	 * fields after it stay null.
	 */
	public static Person FormatPerson(JSONObject fensiList) {
		Person people = new Person();
		try {
			people.userId = (String)getByKey(fensiList,"user_id");
			people.nickname = (String)getByKey(fensiList,"nickname");
			people.userImageUrl = (String)getByKey(fensiList,"user_image_url");
			people.blackFlag = (String)getByKey(fensiList,"black_flag");
			people.listenerCount = (String)getByKey(fensiList,"listener_count");
			people.followCount = (String)getByKey(fensiList,"follow_count");
			people.broadcastCount= (String)getByKey(fensiList,"broadcast_count");
			people.diaryCount = (String)getByKey(fensiList,"diary_count");
			people.forecastCount= (String)getByKey(fensiList,"forecast_count");
			people.accessCount= (String)getByKey(fensiList,"access_count");
			people.favoriteStockCount= (String)getByKey(fensiList,"favorite_stock_count");
			people.fxDiaryCount= (String)getByKey(fensiList,"fx_diary_count");
			people.fxBroadcastCount= (String)getByKey(fensiList,"fx_broadcast_count");
			people.certificateFlag= (String)getByKey(fensiList,"certificate_flag");
			people.certificateTime= (String)getByKey(fensiList,"certificate_time");
			people.certificateSuggest= (String)getByKey(fensiList,"certificate_suggest");
			people.certificateReason= (String)getByKey(fensiList,"certificate_reason");
			people.gender = (String)getByKey(fensiList,"gender");
			people.generation= (String)getByKey(fensiList,"generation");
			people.navitePlace= (String)getByKey(fensiList,"navite_place");
			people.currentPlace= (String)getByKey(fensiList,"current_place");
			people.bizTypeName= (String)getByKey(fensiList,"biz_type_name");
			people.sutraYear= (String)getByKey(fensiList,"sutra_year");
			people.investmentAsset= (String)getByKey(fensiList,"investment_asset");
			people.period = (String)getByKey(fensiList,"period");
			people.investStyleNames= (String)getByKey(fensiList,"invest_style_names");
			people.interest = (String)getByKey(fensiList,"interest");
			people.introduction= (String)getByKey(fensiList,"introduction");
			people.humanPoint= (String)getByKey(fensiList,"human_point");
			people.humanTotalPoint= (String)getByKey(fensiList,"human_total_point");
			people.acquisitionAccess= (String)getByKey(fensiList,"acquisition_access");
			people.acquisitionTotalAccess= (String)getByKey(fensiList,"acquisition_total_access");
			people.winner= (String)getByKey(fensiList,"winner");
			people.humanAccessRanking= (String)getByKey(fensiList,"human_access_ranking");
			people.follow= (String)getByKey(fensiList,"follow");
		} catch (JSONException e) {e.printStackTrace();}
		
		// Returned even after an exception, so callers always get a non-null Person whose later
		// fields may be null.
		return people;
	}
}
