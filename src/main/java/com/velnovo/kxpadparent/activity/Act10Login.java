/*
 * Login screen: the login button is enabled only while both fields hold text. A click checks the
 * trimmed input, then posts a JSON body with username, password and a signValue. A successful
 * reply stores the user object, its user_id and pad_code, and a b_login flag in shared
 * preferences, then copies profile fields out through parseData. It then opens the QR scanner or
 * the main screen depending on the pad code, and leaves this screen. The register and
 * forgot-password screens are opened for a result, and on RESULT_OK their returned name and
 * password are used to log in at once.
 */
package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.MD5Util;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.qrscan.CaptureActivity;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Act10Login extends BaseActivity implements View.OnClickListener {

	private EditText nameET;
	private EditText pwdET;
	private View loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		InitTitle();

	}

	private void InitTitle() {

		((TextView) findViewById(R.id.title)).setText("登录");
		TextView tv_right = ((TextView) findViewById(R.id.tv_right));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("注册");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Act11Register.class);
				// One screen serves both links. b_reg is true here and false for a forgotten
				// password, and request codes 2 and 1 both lead to the same login path in
				// onActivityResult.
				intent.putExtra("b_reg", true);
				startActivityForResult(intent, 2);
			}
		});

		loginBtn = findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		nameET = (EditText) findViewById(R.id.et_username);
		pwdET = (EditText) findViewById(R.id.et_pwd);
		nameET.addTextChangedListener(textWatcher);
		pwdET.addTextChangedListener(textWatcher);
		// Both fields start empty and the watcher fires only on change, so the button must start
		// disabled.
		loginBtn.setEnabled(false);
	}

	/**
	 * This field initializer runs before onCreate, so the watcher already exists when InitTitle
	 * registers it on both fields.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkInput();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void checkInput() {
		// Tests the untrimmed text, so whitespace-only input enables the button; checkData then
		// rejects it with a toast.
		loginBtn.setEnabled(!TextUtils.isEmpty(nameET.getText().toString())
				&& !TextUtils.isEmpty(pwdET.getText().toString()));
	}

	/**
	 * 登录
	 */
	private void LoginRequest(final String userName, final String pwd) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", userName);
			jsonObject.put("password", pwd);
			// signValue is computed from the context alone; neither the name nor the password
			// feeds it.
			String signValue=MD5Util.MD5MD5EncodeNoPhone(mContext);
			jsonObject.put("signValue", signValue);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// An explicit UTF-8 charset keeps non-ASCII names and passwords intact in the request
			// body.
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
			entity.setContentEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetRestClient.Instance().client.post(mContext, "https://api.tutorapp.example/ParentClient/login",
				entity, "application/json", new TextHttpResponseHandler(
						"UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						try {
							// A reply without a "user" object throws JSONException before anything
							// is stored.
							JSONObject jsonObject = new JSONObject(responseString);

							// 存储用户信息
							PreferencesUtil
									.getSharedPreference(mContext)
									.edit()
									.putString("login_data",
											jsonObject.getJSONObject("user")
													.toString()).commit();
							// getJSONObject above has already thrown if "user" was missing, so
							// these optJSONObject calls find it.
							PreferencesUtil
									.getSharedPreference(mContext)
									.edit()
									.putString(
											"login_uid",
											jsonObject.optJSONObject("user")
													.optString("user_id"))
									.commit();
							
							PreferencesUtil
							.getSharedPreference(mContext)
							.edit()
							.putString(
									"login_pad_code",
									jsonObject.optJSONObject("user")
											.optString("pad_code"))
							.commit();

							// b_login is written after the user data, uid and pad code, so the
							// welcome screen's check sees true only once those keys are stored.
							PreferencesUtil.getSharedPreference(mContext)
									.edit().putBoolean("b_login", true)
									.commit();

							logx.d("login_data:"
									+ jsonObject.optJSONObject("user")
											.toString());
							logx.d("login_uid:"
									+ PreferencesUtil.getSharedPreference(
											mContext).getString("login_uid", ""));
							
							logx.d("login_pad_code:" + jsonObject.optJSONObject("user").optString("pad_code"));

							// Must follow the login_data write, because parseData reads the user
							// object back from preferences.
							parseData();
							
						} catch (JSONException e) {

							e.printStackTrace();
							// Not logged in: the error is shown and this screen stays open.
							NetRestClient.Instance().errorExecute(mContext, responseString);
							return;
						}

						//跳转
						// 是否扫描绑定pad
						final String login_pad_code = PreferencesUtil.getSharedPreference(
								mContext).getString("login_pad_code", "");

						// Reads the pad code just stored. The routing matches the welcome screen.
						if(login_pad_code.equals("")){
							
							startActivity(new Intent(mContext, CaptureActivity.class));
							
						}else{
							
							startActivity(new Intent(mContext, Act20FMain.class));
						}

						//退出自己
						Act10Login.this.onBackPressed();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {

						// Network or HTTP errors go to the same handler as a malformed reply, and
						// the screen stays open for another try.
						NetRestClient.Instance().errorExecute(mContext, responseString);

					}
				});

	}

	/**
	 * 更新首页用户信息
	 */
	private void parseData() {

		// Copies username, image, sex, age and address from the stored user object into separate
		// keys, with image saved as "imageurl". Missing fields become empty strings. Nothing is
		// written when login_data is empty.
		String json = PreferencesUtil.getSharedPreference(mContext).getString(
				"login_data", "");

		if (!json.equals("")) {

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);

				String username = jsonObject.optString("username");
				String imageurl = jsonObject.optString("image");
				String sex = jsonObject.optString("sex");
				String age = jsonObject.optString("age");
				String address = jsonObject.optString("address");

				SharedPreferences.Editor sp = PreferencesUtil.getSharedPreference(mContext)
						.edit();
				sp.putString("username", username);
				sp.putString("imageurl", imageurl);
				sp.putString("sex", sex);
				sp.putString("age", age);
				sp.putString("address", address);

				// A single commit writes all five keys together.
				sp.commit();

			} catch (JSONException e) {

				e.printStackTrace();
			}


		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (checkData()) {
				// The name is trimmed before sending, but the password is sent as typed, so any
				// surrounding spaces in it are kept.
				LoginRequest(nameET.getText().toString().trim(), pwdET
						.getText().toString());
			}
			break;

		case R.id.tv_forget_pwd:
			Intent intent = new Intent(mContext, Act11Register.class);
			intent.putExtra("b_reg", false);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	private boolean checkData() {
		String name = nameET.getText().toString().trim();
		String pwd = pwdET.getText().toString().trim();

		boolean result = false;
		// Returns false and shows a toast when either trimmed field is empty. For example, a name
		// of "  " fails, while " a " passes and is sent as "a".
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			AlertUtil.showToast(getBaseContext(), getString(R.string.error_empty_txt));
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
		case 2:
			// Both request codes share this path: a screen that finished with RESULT_OK hands back
			// uname and upwd extras, which log in without retyping.
			if (resultCode == RESULT_OK) {
				LoginRequest(data.getStringExtra("uname"),
						data.getStringExtra("upwd"));
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
