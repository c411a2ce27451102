/*
 * Parses a usage-record reply whose "ret" object holds "month", "day" and "week" arrays. Each
 * array becomes a list of string maps, and its "duration" values are summed into a matching total.
 * parseJson must run before the getters hold any data. Each call appends rows and adds to the
 * totals, so reusing one instance mixes replies. The Get...AryLst methods wrap the stored list in
 * a Serializablelist without copying it.
 */
package com.velnovo.jsonparse;

import android.content.Context;

import com.velnovo.databean.Serializablelist;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页用户使用记录列表
 * */
public class AppUserParser {

	protected Context mContext = null;

	private ArrayList<HashMap<String, String>> monthAryLst = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> dayAryLst = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> weekAryLst = new ArrayList<HashMap<String, String>>();

	private int dayTotal = 0;
	private int weekTotal = 0;
	private int monthTotal = 0;

	public AppUserParser(Context mcontext) {
		this.mContext = mcontext;
	}

	/**
	 * 今天总时长
	 */
	public Integer getDayTotal() {
		return dayTotal;
	}

	/**
	 * 本周总时长
	 */
	public Integer getWeekTotal() {
		return weekTotal;
	}

	/**
	 * 本月总时长
	 */
	public Integer getMonthTotal() {
		return monthTotal;
	}

	/**
	 * Json解析入口函数
	 */
	public void parseJson(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response)
				.optJSONObject("ret");

		JSONArray monthAry = jsonObject.getJSONArray("month");
		// The type code picks which total fillary adds to: 1 for month, 2 for day, and anything
		// else for week.
		fillary(monthAry, monthAryLst, 1);

		JSONArray dayAry = jsonObject.getJSONArray("day");
		fillary(dayAry, dayAryLst, 2);

		JSONArray weekAry = jsonObject.getJSONArray("week");
		fillary(weekAry, weekAryLst, 3);

	}

	private void fillary(JSONArray jsonAry,
			ArrayList<HashMap<String, String>> AryLst, int type) {
		try {

			// A JSONException on one element ends the loop and is only printed, so earlier rows
			// stay and later ones are dropped; parseJson then goes on to the next array.
			for (int i = 0; i < jsonAry.length(); i++) {
				HashMap<String, String> tmpMap = new HashMap<String, String>();

				JSONObject item = jsonAry.getJSONObject(i);
				tmpMap.put("duration", item.optString("duration"));
				tmpMap.put("id", item.optString("id"));
				tmpMap.put("module", item.optString("module"));
				tmpMap.put("type", item.optString("type"));
				tmpMap.put("user", item.optString("user"));
				if (type == 1) {
					// duration must be an integer string: a missing field gives "" and
					// Integer.valueOf throws NumberFormatException, which this catch does not
					// handle. Example: month durations "30" and "45" give monthTotal 75.
					monthTotal += Integer.valueOf(item.optString("duration"));
				} else if (type == 2) {
					dayTotal += Integer.valueOf(item.optString("duration"));
				} else {
					weekTotal += Integer.valueOf(item.optString("duration"));
				}

				AryLst.add(tmpMap);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取本月使用记录
	 */
	public Serializablelist GetMonthAryLst() {
		Serializablelist ser=new Serializablelist();
		ser.setArylist(monthAryLst);
		return ser;
	}
	/**
	 * 获取本周使用记录
	 */
	public Serializablelist GetWeekAryLst() {
		Serializablelist ser=new Serializablelist();
		ser.setArylist(weekAryLst);
		return ser;
	}
	/**
	 * 获取今天使用记录
	 */
	public Serializablelist GetDayAryLst() {
		Serializablelist ser=new Serializablelist();
		ser.setArylist(dayAryLst);
		return ser;
	}

}
