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

	private List<AppLock> parse(String json) {
		List<AppLock> list = new ArrayList<AppLock>();
		try {
			JSONObject json_root = new JSONObject(json);
			int errorCode = json_root.optInt("errorCode");
			if (errorCode == 200) {
				JSONObject json_ret = json_root.optJSONObject("ret");
				JSONArray json_status = json_ret.optJSONArray("status");
				for (int i = 0; i < json_status.length(); i++) {
					JSONObject json_tmp = json_status.optJSONObject(i);
					AppLock support = new AppLock();
					support.setIconurl(json_tmp.optString("icon"));
					support.setId(json_tmp.optString("id"));
					support.setModule(json_tmp.optString("module"));
					support.setName(json_tmp.optString("name"));
					support.setStatus(json_tmp.optString("status"));
					support.setUser(json_tmp.optString("user"));
					list.add(support);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
