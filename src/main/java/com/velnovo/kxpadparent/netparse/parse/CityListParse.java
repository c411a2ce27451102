/*
 * Builds a two-level list of service locations: each element of "servicecenter" becomes a Parent
 * named by its city. Its "servic" entries become Child items holding an address and a phone
 * number. The reply is read only when "code" is 200; otherwise, or on invalid JSON, the result is
 * empty.
 */
package com.velnovo.kxpadparent.netparse.parse;

import com.velnovo.databean.Child;
import com.velnovo.databean.Parent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListParse extends BaseListParse<Parent> {
	
	@Override
	public List<Parent> parser(String json) {
		List<Parent> list_parent = new ArrayList<Parent>();
		try {
			JSONObject json_root = new JSONObject(json);
			// Reads "code", not the "errorCode" key that AppLockParse checks.
			int code = json_root.optInt("code");
			if(code == 200){
				JSONArray json_servicecenter = json_root.optJSONArray("servicecenter");
				if(json_servicecenter.length() > 0){
					for(int i = 0 ; i < json_servicecenter.length() ; i++){
						JSONObject json_tmp = json_servicecenter.optJSONObject(i);
						Parent parent = new Parent();
						parent.setName(json_tmp.optString("city1"));
						JSONArray json_servic = json_tmp.optJSONArray("servic");
						// A fresh list for each city, so children never mix between parents.
						List<Child> list_item = new ArrayList<Child>();
						for(int j = 0 ; j < json_servic.length() ; j ++ ){
							JSONObject json_tmp_item = json_servic.optJSONObject(j);
							Child child = new Child();
							child.setAddress(json_tmp_item.optString("serviceaddress"));
							child.setPhone(json_tmp_item.optString("servicephone"));
							list_item.add(child);
						}
						parent.setItem(list_item);
						list_parent.add(parent);
					}
				}
			}
		} catch (JSONException e) {
			// The constructor is the only call that throws JSONException here, so this catch
			// returns the empty list.
			e.printStackTrace();
		}
		return list_parent;
	}

}
