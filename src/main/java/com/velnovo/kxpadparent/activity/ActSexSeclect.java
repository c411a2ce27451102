/*
 * Lets the user pick a gender and saves it to the server. The starting value comes from the intent
 * extra "isBoy", which holds the gender text "男" or "女", not a boolean. The chosen radio button is
 * marked with the gender_pressed drawable on its right side, and the sex field holds the current
 * choice. That field is shared between the radio listener and updateUser. Tapping the title's 完成
 * text posts the value. On a reply with code 200 the value is stored in preferences, returned
 * through setResult and the screen finishes.
 */
package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class ActSexSeclect extends BaseActivity implements View.OnClickListener {
	private RadioGroup radioGroup;
	private RadioButton rt_boy, rt_girl;
	/**
	 * Holds "男" or "女" once a choice is made; it is also the value that is posted and returned.
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView calls equals on this value, so callers must always put the extra.
		sex = getIntent().getStringExtra("isBoy");
		setContentView(R.layout.activity_sex);
		initTitle();
		initView();

	}

	private void initTitle() {
		TextView title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText("修改性别");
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
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rt_boy = (RadioButton) findViewById(R.id.rt_boy);
		rt_girl = (RadioButton) findViewById(R.id.rt_girl);
		// An empty value counts as "男" and is normalised to it. A value that is neither "男", "女"
		// nor empty leaves both buttons unmarked and sex unchanged. Only the drawables change
		// here; the group's checked state is not set.
		if (sex.equals("男") || sex.equals("")) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.mipmap.gender_pressed);

			// setCompoundDrawables draws with the bounds already on the drawable, so the bounds
			// are set to the drawable's minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			rt_boy.setCompoundDrawables(null, null, drawable, null);
			rt_girl.setCompoundDrawables(null, null, null, null);
			sex = "男";

		} else if (sex.equals("女")) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.mipmap.gender_pressed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			rt_girl.setCompoundDrawables(null, null, drawable, null);
			rt_boy.setCompoundDrawables(null, null, null, null);

		}

		// Keeps sex in step with the group. A button that is already checked raises no change, so
		// choosing the pre-marked gender again does not run this.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
				case R.id.rt_boy: // 点击Radio1时触发
					Drawable drawable = mContext.getResources().getDrawable(
							R.mipmap.gender_pressed);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					rt_boy.setCompoundDrawables(null, null, drawable, null);
					rt_girl.setCompoundDrawables(null, null, null, null);
					sex = "男";

					break;
				case R.id.rt_girl: // 点击Radio2时触发
					Drawable drawable1 = mContext.getResources().getDrawable(
							R.mipmap.gender_pressed);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
							drawable1.getMinimumHeight());
					rt_girl.setCompoundDrawables(null, null, drawable1, null);
					rt_boy.setCompoundDrawables(null, null, null, null);
					sex = "女";

					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_right:
			updateUser();
			break;

		default:
			break;
		}

	}

	public void updateUser() {
		// Posts nothing while sex is null or empty, for example when the extra held an
		// unrecognised value and nothing has been tapped.
		if (sex != null && !sex.equals("")) {
			String signValue = MD5Util.MD5MD5EncodeNoPhone(mContext);
			RequestParams params = new RequestParams();
			// The user id comes from the "login_uid" preference and is sent as empty when it is
			// missing.
			params.put("user_id", PreferencesUtil.getSharedPreference(mContext)
					.getString("login_uid", ""));
			params.put("signValue", signValue);
			params.put("sex", sex);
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
										Header[] headers,
										String responseString,
										Throwable throwable) {
									// A failure with no body returns silently.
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
										// Only code 200 stores the value and closes the screen.
										// The server's "msg" toast below is shown for every parsed
										// reply.
										if (object.optInt("code") == 200) {
											PreferencesUtil.putString("sex",
													sex, mContext);
											Intent intent = new Intent();
											// The returned "value" is always one of the two gender
											// strings; anything other than "女" is sent back as
											// "男".
											if (sex.equals("女"))
												intent.putExtra("value", "女");
											else
												intent.putExtra("value", "男");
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
}
