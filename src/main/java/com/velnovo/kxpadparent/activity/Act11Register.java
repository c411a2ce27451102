/*
 * Drives one screen for both registering and resetting a password, chosen by the b_reg extra,
 * which sets the titles, the submit button's text, the agreement link and the endpoint used.
 * Sending a code takes two requests in a row: checkUser asks whether the phone is registered and
 * only calls sendCode when that fits the mode. Every request carries the hourly signValue, and
 * every failure goes to NetRestClient.errorExecute for a toast.
 */
package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.HttpUrlConstant;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.MD5Util;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers (b_reg true) or resets the password (b_reg false) with a verification code texted to
 * the phone number; returns "uname" and "upwd" with RESULT_OK for the login screen.
 */
public class Act11Register extends BaseActivity implements View.OnClickListener {

	private boolean bReg;
	private EditText phoneET;
	private EditText codeET;
	private EditText pwdET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Without the extra, the screen registers.
		bReg = getIntent().getBooleanExtra("b_reg", true);

		initTitle();
		initView();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText(bReg ? "注册" : "找回密码");
		View iv_left = findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		phoneET = (EditText) findViewById(R.id.et_phone);
		codeET = (EditText) findViewById(R.id.et_code);
		pwdET = (EditText) findViewById(R.id.et_new_pwd);
		findViewById(R.id.btn_send_code).setOnClickListener(this);
		Button submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setText(bReg ? "注册" : "确定");
		submitBtn.setOnClickListener(this);

		// 用户协议 only on the register screen
		TextView tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		// In reset mode the link gets neither visibility nor listener, so its layout state stands.
		if (bReg) {
			tv_agreement.setVisibility(View.VISIBLE);
			tv_agreement.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_code:
			String phone = phoneET.getText().toString().trim();
			// Only the phone is checked here; the code and password are checked at submit.
			if (TextUtils.isEmpty(phone)) {
				AlertUtil.showToast(mContext, "请输入手机号");
			} else {
				checkUser(phone);
			}
			break;

		case R.id.btn_submit:
			submit();
			break;

		case R.id.tv_agreement:
			startActivity(new Intent(mContext, ActUseArgeement.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 注册要求手机号未注册，找回密码要求已注册；通过后发送验证码
	 */
	private void checkUser(final String phone) {
		RequestParams params = new RequestParams();
		params.put("username", phone);
		// The sign depends on the server's current hour, so it is computed afresh for each
		// request.
		params.put("signValue", MD5Util.MD5MD5EncodeNoPhone(mContext));
		NetRestClient.Instance().client.post(mContext, HttpUrlConstant.checkUser, params,
				new TextHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							// Only the string "1" counts as registered; a missing field reads as
							// "" and so as not registered.
							boolean exist = "1".equals(new JSONObject(responseString).optString("exist"));
							// Registering needs a new number and resetting needs a known one; for
							// example, bReg true with exist false goes on to sendCode.
							if (bReg && exist) {
								AlertUtil.showToast(mContext, "该手机号已注册");
							} else if (!bReg && !exist) {
								AlertUtil.showToast(mContext, "该手机号未注册");
							} else {
								sendCode(phone);
							}
						} catch (JSONException e) {
							// A body that is not JSON is only printed to the log, and no code is
							// sent.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						NetRestClient.Instance().errorExecute(mContext, responseString);
					}
				});
	}

	/**
	 * 发送验证码
	 */
	private void sendCode(String phone) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("signValue", MD5Util.MD5MD5EncodeNoPhone(mContext));
		NetRestClient.Instance().client.post(mContext, HttpUrlConstant.register_sendcode, params,
				new TextHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// The reply body is not read; any success status counts as sent.
						AlertUtil.showToast(mContext, "验证码已发送");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						NetRestClient.Instance().errorExecute(mContext, responseString);
					}
				});
	}

	/**
	 * 注册或重置密码，成功后把账号密码交给登录页
	 */
	private void submit() {
		final String phone = phoneET.getText().toString().trim();
		String code = codeET.getText().toString().trim();
		final String pwd = pwdET.getText().toString().trim();
		// All three fields must be non-empty after trimming; the password is sent as typed, with
		// no length rule here.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
			AlertUtil.showToast(mContext, "手机号、验证码和密码不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("username", phone);
		params.put("password", pwd);
		params.put("code", code);
		params.put("signValue", MD5Util.MD5MD5EncodeNoPhone(mContext));
		// bReg picks the register or the forget_pwd endpoint; both take the same parameters.
		NetRestClient.Instance().client.post(mContext,
				bReg ? HttpUrlConstant.register : HttpUrlConstant.forget_pwd, params,
				new TextHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Any success status counts, whatever the body; the trimmed phone and
						// password go back so the caller can log in with them.
						Intent intent = new Intent();
						intent.putExtra("uname", phone);
						intent.putExtra("upwd", pwd);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						NetRestClient.Instance().errorExecute(mContext, responseString);
					}
				});
	}
}
