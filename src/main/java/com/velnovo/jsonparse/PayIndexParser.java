/*
 * Parses the home-page reply. The first object of the "userindex" array supplies the user's id,
 * first name, portrait url and points, and its "subscription" array becomes a list of string maps.
 * Each parseJson call overwrites the scalar fields, while list rows accumulate. The getters return
 * the stored strings, which are empty before parsing, and the live list.
 */
package com.velnovo.jsonparse;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页详情
 * */
public class PayIndexParser {

	protected Context mContext = null;
	private String strID = "";
	private String strfirst_name = "";
	private String strportrait_url = "";
	private String strpoints = "";
	private ArrayList<HashMap<String, String>> resultAryLst = new ArrayList<HashMap<String, String>>();

	public PayIndexParser(Context mcontext) {
		this.mContext = mcontext;
	}

	/**
	 * 解析Json
	 */
	public void parseJson(String response) throws JSONException {
		// Only element 0 of "userindex" is read. An empty array makes get(0) throw JSONException,
		// which leaves the previous field values in place.
		JSONObject jsonObject = (JSONObject) new JSONObject(response)
				.optJSONArray("userindex").get(0);
		strID = jsonObject.optString("id");
		strfirst_name = jsonObject.optString("first_name");
		strportrait_url = jsonObject.optString("portrait_url");
		strpoints = jsonObject.optString("points");
		JSONArray subAry = jsonObject.optJSONArray("subscription");

		for (int i = 0; i < subAry.length(); i++) {
			HashMap<String, String> tmpMap = new HashMap<String, String>();

			JSONObject item = subAry.getJSONObject(i);
			tmpMap.put("id", item.optString("id"));
			tmpMap.put("available_tutoring_quantity",
					item.optString("available_tutoring_quantity"));
			tmpMap.put("description", item.optString("description"));
			tmpMap.put("expiration_date", item.optString("expiration_date"));
			tmpMap.put("start_date", item.optString("start_date"));

			tmpMap.put("total_tutoring", item.optString("total_tutoring"));
			tmpMap.put("used_tutoring_quantity",
					item.optString("used_tutoring_quantity"));
			tmpMap.put("subscription_end", item.optString("subscription_end"));
			tmpMap.put("description_text", item.optString("description_text"));

			// Forces subscription_end to "2" when available_tutoring_quantity is exactly the
			// string "0", replacing the value put above. For example, "0" becomes "2", while "5"
			// keeps the server's value. The match is textual, so "00" or "0.0" are not treated as
			// zero.
			if (item.optString("available_tutoring_quantity").equals("0"))
				tmpMap.put("subscription_end", "2");

			resultAryLst.add(tmpMap);
		}
	}

	/**
	 * 获取用户Id
	 */
	public String getStrID() {
		return strID;
	}

	/**
	 * 获取名字
	 */
	public String getStrfirst_name() {
		return strfirst_name;
	}

	/**
	 * 获取图片url
	 */
	public String getStrportrait_url() {
		return strportrait_url;
	}

	/**
	 * 获取积分
	 */
	public String getStrpoints() {
		return strpoints;
	}

	/**
	 * 获取套餐列表
	 */
	public ArrayList<HashMap<String, String>> getResultAryLst() {
		return resultAryLst;
	}

}
