/*
 * One screen edits either the user's age or address, chosen by the int extra "TYPE". initTitle
 * sets the title, label, length filter and keyboard type for that mode. Tapping 完成 runs
 * commitChange, which checks the trimmed text and passes it to updateUser for posting. On a reply
 * with code 200, updateUser stores the value in preferences and returns the type and value through
 * setResult, then finishes. The type field is read by every step, so it must not change while a
 * request is pending.
 */
package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.MD5Util;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改年龄和地址
 * 
 */
public class ActUserChange extends BaseActivity implements View.OnClickListener {
	private EditText inputET;
	private ImageView iv_clear;
	private TextView input_type;
	/**
	 * Stays 0 when the extra is missing. Then neither mode is configured and commitChange never
	 * posts.
	 */
	public int type = 0;
	/**
	 * Callers pass TYPE_AGE or TYPE_ADDRESS as the "TYPE" extra; the result intent carries the
	 * same value under "type".
	 */
	public static int TYPE_AGE = 1;
	public static int TYPE_ADDRESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		type = getIntent().getIntExtra("TYPE", 0);
		// Must run before initTitle, which uses input_type and inputET.
		initView();
		initTitle();
	}

	private void initTitle() {
		TextView title_tv = (TextView) findViewById(R.id.title);
		if (type == TYPE_ADDRESS) {
			title_tv.setText("修改地址");
			input_type.setText("地址");
			// The filter caps typed input at 50 characters; commitChange checks the trimmed text
			// against the same limit.
			inputET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			inputET.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (type == TYPE_AGE) {
			title_tv.setText("修改年龄");
			input_type.setText("年龄");
			// Age takes at most two digits on the numeric keyboard, so values range from 0 to 99.
			inputET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			inputET.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView right_tv = (TextView) findViewById(R.id.tv_right);
		right_tv.setOnClickListener(this);
		right_tv.setText("完成");
		right_tv.setVisibility(View.VISIBLE);
	}

	private void initView() {

		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		input_type = (TextView) findViewById(R.id.input_type);
		inputET = (EditText) findViewById(R.id.et_input);

		iv_clear.setOnClickListener(this);

	}

	private boolean checkData(String value) {
		boolean result = true;
		// Trimming here rejects input that is only whitespace, and the toast explains why.
		if (TextUtils.isEmpty(value.trim())) {
			Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			inputET.setText("");
			break;
		case R.id.tv_right:// 完成
			commitChange();
			break;
		default:
			break;
		}

	}

	private void commitChange() {
		// Leading and trailing spaces are dropped before checking, so " 12 " becomes "12".
		String value = inputET.getText().toString().trim();
		if (checkData(value)) {
			if (type == TYPE_AGE) {
				// Mirrors the input filter; text longer than the limit gets a toast instead of a
				// request.
				if (value.length() <= 2) {
					updateUser(value);
				} else {
					AlertUtil.showToast(mContext, "年龄不能超过2个字");
				}
			} else if (type == TYPE_ADDRESS) {
				if (value.length() <= 50) {
					updateUser(value);
				} else {
					AlertUtil.showToast(mContext, "地址字数不能超过50个字");
				}
			}
		}
	}

	/**
	 * Builds the signed request from the stored login id plus one field that depends on type.
	 * value must already be checked, since no further validation happens here.
	 */
	public void updateUser(final String value) {
		String signValue = MD5Util.MD5MD5EncodeNoPhone(mContext);
		RequestParams params = new RequestParams();
		params.put("user_id", PreferencesUtil.getSharedPreference(mContext)
				.getString("login_uid", ""));
		params.put("signValue", signValue);
		if (type == TYPE_ADDRESS) {
			params.put("address", value);
		} else if (type == TYPE_AGE) {
			// The unit "岁" is appended before sending, so "12" is posted as "12岁". The same
			// suffixed text is also stored and returned.
			params.put("age", value + "岁");
		}
		NetRestClient
				.Instance()
				.client
				.post(
						mContext,
						"https://api.learnpad.example/ParentClient/editUserInfo",
						params,
						new TextHttpResponseHandler("UTF-8") {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// A failure with no body returns silently; otherwise the server's
								// "msg" is shown when the body parses as JSON.
								if (responseString == null) {
									return;
								}
								try {
									JSONObject object = new JSONObject(
											responseString);
									AlertUtil.showToast(mContext,
											object.optString("msg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								try {
									JSONObject object = new JSONObject(
											responseString);
									// Only code 200 stores the value, sets the result and
									// finishes. The server's "msg" toast below is shown for every
									// parsed reply.
									if (object.optInt("code") == 200) {
										Intent intent = new Intent();
										if (type == TYPE_ADDRESS) {
											intent.putExtra("type",
													TYPE_ADDRESS);
											PreferencesUtil
													.putString(
															"address",
															value,
															mContext);
											// The address is returned exactly as posted, already
											// trimmed.
											intent.putExtra("value", value);
										} else if (type == TYPE_AGE) {
											intent.putExtra("type", TYPE_AGE);
											PreferencesUtil
													.putString(
															"age",
															value + "岁",
															mContext);
											intent.putExtra("value", value + "岁");
										}

										setResult(RESULT_OK, intent);
										finish();
									}
									Toast.makeText(mContext,
											object.optString("msg"),
											Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

	}

}
