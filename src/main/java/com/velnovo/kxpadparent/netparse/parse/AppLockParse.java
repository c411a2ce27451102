/*
 * Turns a JSON reply into a list of AppLock records, each copied field by field from an element of
 * "ret.status". The list is filled only when "errorCode" is 200; any other code, or text that is
 * not valid JSON, returns an empty list.
 */
package com.velnovo.kxpadparent.netparse.parse;

import com.velnovo.databean.AppLock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLockParse extends BaseListParse<AppLock> {
	@Override
	public List<AppLock> parser(String json) {
		return parse(json);
	}

	/**
	 * JSONException can only come from parsing the root text, because the opt* calls never throw
	 * it, so a malformed reply gives an empty list.
	 */
	private List<AppLock> parse(String json) {
		List<AppLock> list = new ArrayList<AppLock>();
		try {
			JSONObject json_root = new JSONObject(json);
			int errorCode = json_root.optInt("errorCode");
			if (errorCode == 200) {
				// optJSONObject and optJSONArray return null for an absent key; the loop assumes
				// both "ret" and "status" exist when the code is 200.
				JSONObject json_ret = json_root.optJSONObject("ret");
				JSONArray json_status = json_ret.optJSONArray("status");
				for (int i = 0; i < json_status.length(); i++) {
					JSONObject json_tmp = json_status.optJSONObject(i);
					AppLock appLock = new AppLock();
					// optString returns "" for a missing key, so absent fields become empty
					// strings rather than null.
					appLock.setIconurl(json_tmp.optString("icon"));
					appLock.setId(json_tmp.optString("id"));
					appLock.setModule(json_tmp.optString("module"));
					appLock.setName(json_tmp.optString("name"));
					appLock.setStatus(json_tmp.optString("status"));
					appLock.setUser(json_tmp.optString("user"));
					list.add(appLock);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
