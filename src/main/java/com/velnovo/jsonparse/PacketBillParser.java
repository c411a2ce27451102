/*
 * Reads the "consumption" array of a reply into string maps holding id, remark,
 * used_tutoring_quantity and tx_time. getResultAryLst returns them as the live list. Rows append
 * across parseJson calls.
 */
package com.velnovo.jsonparse;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐使用记录
 * */
public class PacketBillParser {

	protected Context mContext = null;
	private ArrayList<HashMap<String, String>> resultAryLst = new ArrayList<HashMap<String, String>>();

	public PacketBillParser(Context mcontext) {
		this.mContext = mcontext;
	}

	/**
	 * 解析Json
	 */
	public void parseJson(String response) throws JSONException {
		// The reply must contain a "consumption" array, because optJSONArray returns null
		// otherwise and the loop calls length() on the result.
		JSONArray subAry = new JSONObject(response).optJSONArray("consumption");

		for (int i = 0; i < subAry.length(); i++) {
			HashMap<String, String> tmpMap = new HashMap<String, String>();

			JSONObject item = subAry.getJSONObject(i);
			tmpMap.put("id", item.optString("id"));

			tmpMap.put("remark", item.optString("remark"));
			tmpMap.put("used_tutoring_quantity",
					item.optString("used_tutoring_quantity"));
			tmpMap.put("tx_time", item.optString("tx_time"));

			resultAryLst.add(tmpMap);
		}

	}

	/**
	 * 获取列表
	 */
	public ArrayList<HashMap<String, String>> getResultAryLst() {
		return resultAryLst;
	}

}
