/*
 * Shows the failed-trade screen. The cancel and redo buttons both set RESULT_OK and finish. The
 * back arrow goes through onBackPressed and leaves the default result.
 */
package com.velnovo.kxpadparent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.xbase.BaseActivity;

/**
 * 交易失败
 */
public class TradeFailedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_f);
        initView();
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

        // Both buttons report the same result code, so the caller can tell them apart from the
        // back arrow but not from each other.
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // Redo does exactly what cancel does: it sets RESULT_OK and closes this screen.
        findViewById(R.id.bt_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);//上一个界面，，，，关闭
                finish();//当前界面，，，，关闭
            }
        });

    }

}
