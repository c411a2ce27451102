/*
 * Turns the "subscription" array of a reply into PacketPrice objects. Each holds an id, name and
 * issel, plus a list of string maps built from its nested "subscription_list". Each nested entry's
 * sale_price and par_value are logged as they are read. Results append across parseJson calls and
 * come back as the live list.
 */
package com.velnovo.jsonparse;

import android.content.Context;

import com.velnovo.databean.PacketPrice;
import com.velnovo.util.LogX;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐子列表Json解析
 * */
public class PacketPriceParser {
	private Context mContext = null;
	private ArrayList<PacketPrice> resultAryLst = new ArrayList<PacketPrice>();

	public PacketPriceParser(Context mcontext) {
		this.mContext = mcontext;
	}

	/**
	 * 解析Json
	 */
	public void parseJson(String response) throws JSONException {
		/* 套餐 */
		JSONArray jsonAry = new JSONObject(response).optJSONArray("subscription");

		// Both the outer array and each entry's "subscription_list" must be present, since
		// optJSONArray returns null for a missing key and both loops call length() on it.
		for (int i = 0; i < jsonAry.length(); i++) {
			PacketPrice packetPrice = new PacketPrice();

			JSONObject item = jsonAry.getJSONObject(i);
			packetPrice.setId(item.optString("id"));

			packetPrice.setName(item.optString("name"));
			packetPrice.setIssel(item.optString("issel"));
			JSONArray subAry = item.optJSONArray("subscription_list");
			// A fresh list per package keeps one package's nested rows out of the next.
			ArrayList<HashMap<String, String>> subAryLst = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < subAry.length(); j++) {
				HashMap<String, String> subMap = new HashMap<String, String>();
				JSONObject subitem = subAry.getJSONObject(j);
				subMap.put("id", subitem.optString("id"));
				subMap.put("name", subitem.optString("name"));
				subMap.put("par_value", subitem.optString("par_value"));
				subMap.put("sale_price", subitem.optString("sale_price"));
				subMap.put("description", subitem.optString("description"));
				subMap.put("tutoring_quantity",
						subitem.optString("tutoring_quantity"));
				// Logs the raw strings of both prices for each nested entry, for example
				// "sale_price:90_par_value:100".
				LogX.getLogger().d(
						"sale_price:" + subitem.optString("sale_price")
								+ "_par_value:"
								+ subitem.optString("par_value"));

				subAryLst.add(subMap);
			}
			packetPrice.setSubAryLst(subAryLst);

			resultAryLst.add(packetPrice);
		}
	}

	/**
	 * 获取结果
	 */
	public ArrayList<PacketPrice> getResultAryLst() {
		return resultAryLst;
	}
}
