/*
 * Shows the splash layout, asks the server for its time, and after 1800 ms routes the user by
 * stored login state. The reply stores server time minus local time, in milliseconds, under
 * "server_internal". That request runs alongside the delay and is not awaited, so routing can
 * happen before it or without it. Users who are not logged in go to the login screen, logged-in
 * users without a pad code go to the QR scanner, and all others go to the main screen.
 */
package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.qrscan.CaptureActivity;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Act00Welcome extends BaseActivity {
	Runnable r = new Runnable() {

		@Override
		public void run() {
			boolean bLogin = PreferencesUtil.getSharedPreference(mContext)
					.getBoolean("b_login", false);
			if (bLogin) {

				// 是否扫描绑定pad
				final String login_pad_code = PreferencesUtil.getSharedPreference(
						mContext).getString("login_pad_code", "");

				if(login_pad_code.equals("")){
					
					startActivity(new Intent(mContext, CaptureActivity.class));
					
				}else{
					
					startActivity(new Intent(mContext, Act20FMain.class));
				}

			} else {
				startActivity(new Intent(mContext, Act10Login.class));
			}

			onBackPressed();
		}
	};
	private long lCurtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		getwebdatetime();

		new Handler().postDelayed(r, 1800);

	}

	/**
	 * 获取服务器当前时间
	 */
	private void getwebdatetime() {

		NetRestClient.Instance().client.get(mContext,
				"http://api.tutorapp.example/ParentClient/server_time", null,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						// Local time is taken when the reply arrives, so the stored offset
						// includes the reply's travel time.
						lCurtime = System.currentTimeMillis();

						try {

							JSONObject jsonObject = new JSONObject(responseString);

							// date3 is read in seconds and scaled to match currentTimeMillis. For
							// example, date3 100 with a local time of 99500 gives a server value
							// of 100000 and an internal of 500. A missing date3 reads as 0, which
							// gives a large negative offset.
							long server = jsonObject.optLong("date3") * 1000;
							long internal = server - lCurtime;
							
							logx.d("internal:"+internal+"_server:"+server+"_local:"+lCurtime);

							PreferencesUtil.getSharedPreference(mContext)
									.edit().putLong("server_internal", internal).commit();
							

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {

					}
				});

	}
}
