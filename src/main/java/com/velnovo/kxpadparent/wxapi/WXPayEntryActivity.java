/*
 * Receives WeChat SDK callbacks for payment results. onCreate and onNewIntent hand the incoming
 * intent to api.handleIntent, which calls back onReq or onResp. onResp turns a pay response into a
 * broadcast with action WX_PAY_ACTION and a category naming the outcome, then closes the activity.
 * Receivers must match both the action and one of the three categories.
 */
package com.velnovo.kxpadparent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velnovo.util.LogX;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Action shared by every result broadcast; the categories below tell success, cancel and
	 * failure apart.
	 */
	public static final String WX_PAY_ACTION = "com.velnovo.wxpay" ;
	public static final String WX_PAY_SUCCESS = "com.velnovo.wxpay.success" ;
	public static final String WX_PAY_CANCEL = "com.velnovo.wxpay.cancel" ;
	public static final String WX_PAY_FAIL = "com.velnovo.wxpay.fail" ;

	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one, not the one that
		// started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        LogX.getLogger().d("onReq, openId = " + req.openId);
	}

	@Override
	public void onResp(final BaseResp resp) {

        LogX.getLogger().d("onPayFinish, errCode = " + resp.errCode +resp.errStr);
        // Defers the work to the current thread's message queue so it runs after onResp returns.
        new Handler().post(new Runnable() {
        	@Override
        	public void run() {
        		// 5: WeChat pay response
        		if(resp.getType() == 5){
                	Intent intent = new Intent(WX_PAY_ACTION);
        			// 0 means success and -2 means the user cancelled; every other code, such as
        			// -1, is reported as a failure.
        			switch (resp.errCode) {
        			case 0 :
        				intent.addCategory(WX_PAY_SUCCESS);
        				break;
        			case -2 :
        				intent.addCategory(WX_PAY_CANCEL);
        				break;
        			default :
        				intent.addCategory(WX_PAY_FAIL);
        				break;
        			}
                	sendBroadcast(intent);
                }
        		// Runs for every response type, so the activity always closes once a response
        		// arrives.
        		WXPayEntryActivity.this.finish();
        	}
        });
	}

}
