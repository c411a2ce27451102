package com.velnovo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file: login data, profile and the server time offset.
 */
public class PreferencesUtil {

	private static final String NAME = "kxpadparent";

	public static SharedPreferences getSharedPreference(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue, Context context) {
		return getSharedPreference(context).getString(key, defValue);
	}

	public static void putString(String key, String value, Context context) {
		getSharedPreference(context).edit().putString(key, value).commit();
	}
}
