package com.velnovo.kxpadparent.netparse;

import android.content.Context;
import android.text.TextUtils;

import com.velnovo.util.AlertUtil;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one HTTP client of the app; answers come back on the main thread.
 */
public class NetRestClient {

	private static NetRestClient instance;

	public final AsyncHttpClient client = new AsyncHttpClient();

	public static synchronized NetRestClient Instance() {
		if (instance == null) {
			instance = new NetRestClient();
		}
		return instance;
	}

	/**
	 * Shows the server's msg from a failure body; no body means the server was not reached.
	 */
	public void errorExecute(Context context, String responseString) {
		String msg = HttpUrlConstant.NETWORK_ERROR_SERVERERROR;
		if (!TextUtils.isEmpty(responseString)) {
			try {
				msg = new JSONObject(responseString).optString("msg");
			} catch (JSONException e) {
				msg = "";
			}
			if (TextUtils.isEmpty(msg)) {
				msg = HttpUrlConstant.NETWORK_ERROR_DEFAULT;
			}
		}
		AlertUtil.showToast(context, msg);
	}
}
