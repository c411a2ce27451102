/*
 * Shows a finished trade's name and amount, taken from the "title" and "money" intent extras. It
 * returns RESULT_OK whether the user taps the back arrow or the system back button.
 */
package com.velnovo.kxpadparent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.xbase.BaseActivity;

/**
 * 交易成功
 */
public class TradeSuccessActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_s);
		initView();
	}
	

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity; set later, it
		// would not reach the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void initView() {
		// 返回
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = ((TextView) findViewById(R.id.title));
		title.setText("交易详情");
		TextView orderName = (TextView)findViewById(R.id.tv_order_name);
		// A missing extra is formatted by %s as "null".
		orderName.setText(String.format("订单名称: %s", getIntent().getStringExtra("title")));
		TextView orderPrice = (TextView)findViewById(R.id.tv_order_price);
		orderPrice.setText(String.format("订单金额: %s元", getIntent().getStringExtra("money")));
	}

}
