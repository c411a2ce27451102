/*
 * Collects the "point_card" array of a reply into string maps holding id, card_sale_price and
 * description, returned as the live list by getResultAryLst.
 */
package com.velnovo.jsonparse;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点卡Json解析
 * */
public class PointCardParser {

	protected Context mContext = null;

	private ArrayList<HashMap<String, String>> resultAryLst = new ArrayList<HashMap<String, String>>();

	public PointCardParser(Context mcontext) {
		this.mContext = mcontext;
	}

	/**
	 * 解析Json
	 */
	public void parseJson(String response) throws JSONException {
		// A missing "point_card" array gives no rows. Rows append across calls, and absent fields
		// become empty strings.
		JSONArray subAry = new JSONObject(response).optJSONArray("point_card");

		// The null check in the loop condition is what turns a missing array into zero iterations
		// instead of a failing length() call.
		for (int i = 0; subAry != null && i < subAry.length(); i++) {
			HashMap<String, String> tmpMap = new HashMap<String, String>();

			// getJSONObject throws JSONException for an element that is not an object, which ends
			// parsing; rows already added stay in the list.
			JSONObject item = subAry.getJSONObject(i);
			tmpMap.put("id", item.optString("id"));

			tmpMap.put("card_sale_price", item.optString("card_sale_price"));
			tmpMap.put("description", item.optString("description"));
			resultAryLst.add(tmpMap);
		}

	}

	/**
	 * 获取结果.
	 */
	public ArrayList<HashMap<String, String>> getResultAryLst() {
		return resultAryLst;
	}

}
