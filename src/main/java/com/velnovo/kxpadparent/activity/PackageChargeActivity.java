/*
 * Pays for one package passed in through the intent extra "package". It shows the package's name
 * and price, posts an order of type "2" to the endpoint for the chosen method and hands the reply
 * to the WeChat or Alipay SDK. Results come back through payCallBack or, for WeChat, a broadcast
 * receiver, and both are posted as PAY_MESSAGE to mHandler so handleMessageQ reacts on the main
 * thread. Success and failure open trade screens with request codes 17 and 18, and their RESULT_OK
 * closes this screen with RESULT_OK. The receiver is registered before each WeChat call and
 * removed after its first broadcast or when the activity is destroyed.
 */
package com.velnovo.kxpadparent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovo.component.pay.IPay;
import com.velnovo.component.pay.PayCallBack;
import com.velnovo.component.pay.PayResult;
import com.velnovo.component.pay.ali.AliPay;
import com.velnovo.component.pay.weixin.WeiXinPay;
import com.velnovo.databean.Balance;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.MD5Util;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.MutexGroup;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageChargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView orderName,orderPrice,billTv;
    private Button pay;
    private MutexGroup mutexGroup;
    private HashMap<String, String> order,mOrderPackage;
    private Balance mBalance;
    private View pb;
    private IPay wxPay;
    boolean isParentPay = false;
    /**
     * Maps the WeChat broadcast category to a PayResult: success to 1, cancel to 6, and fail or
     * anything else to 3, which handleMessageQ treats as a failure. It then unregisters itself so
     * one registration serves one payment.
     */
    private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getCategories().contains("com.velnovo.wxpay.success")) {
                mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, new PayResult(1, "")));
            } else if (intent.getCategories().contains("com.velnovo.wxpay.cancel")) {
                mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, new PayResult(6, "")));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, new PayResult(3, "")));
            }
            unRegisterWXPay();
        }
    };
    /**
     * Both SDKs report here, and posting to mHandler moves the handling onto the handler's thread.
     */
    private PayCallBack payCallBack = new PayCallBack() {
        @Override
        public void onResult(PayResult result) {
            mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, result));
        }
    };
    final int PAY_MESSAGE = 1;
    /**
     * Built while the activity is constructed, so it is bound to the main looper.
     */
    private Handler mHandler = new MHandler();
    private IPay aliPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_package_charge);
        initView();
    }

    /**
     * Only calls super, so getIntent still returns the first intent and the package shown does not
     * change when a new intent arrives.
     */
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    private void initView() {
        ImageView iv_left = (ImageView)findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("支付订单");

        orderName = (TextView) findViewById(R.id.tv_order_name);
        orderPrice = (TextView) findViewById(R.id.tv_order_price);
        billTv = (TextView) findViewById(R.id.total_price_tv);
        mutexGroup = (MutexGroup) findViewById(R.id.mg_pay);
        findViewById(R.id.rl_wx).setOnClickListener(this);
        findViewById(R.id.rl_ali).setOnClickListener(this);
        findViewById(R.id.rl_union).setOnClickListener(this);
        pay = (Button) findViewById(R.id.pay_btn);
        pay.setOnClickListener(this);
        pay.setText("确认支付");
        // The extra is cast to a map of strings, from which the keys name, sale_price and id are
        // read.
        mOrderPackage=(HashMap<String, String>)getIntent().getSerializableExtra("package");
        // Without a package, the screen shows a toast and finishes; finish only schedules closing,
        // so initView still returns normally.
        if (mOrderPackage==null){
            AlertUtil.showToast(PackageChargeActivity.this,"该套餐不可以购买!");
            finish();
        }else{
            orderName.setText(String.format("订单名称: %s",mOrderPackage.get("name")));
            orderPrice.setText(String.format("订单金额: %s元", mOrderPackage.get("sale_price")));
            // For example, sale_price "98" shows "共需支付: 98元" as plain text with no colored span.
            billTv.setText(String.format("共需支付: %s元",mOrderPackage.get("sale_price")));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ali:
                mutexGroup.check(R.id.rb_ali);
                break;
            case R.id.rl_wx:
                mutexGroup.check(R.id.rb_wx);
                break;
            case R.id.rl_union:
                mutexGroup.check(R.id.rb_union_pay);
                break;
            // Disabling mutexGroup locks the method so buildOrder and signOrder read the same
            // radio.
            case R.id.pay_btn:
                    mutexGroup.setEnabled(false);
                    isParentPay = false;
                buildOrder();
                break;
            default:
                break;
        }
    }

    private void buildOrder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parent_id",
                    PreferencesUtil.getSharedPreference(mContext).getString(
                            "login_uid", ""));
            // type "2" marks a package order and type_id is the package id; parent_id falls back
            // to an empty string when no login_uid is stored.
            jsonObject.put("type","2");
            jsonObject.put("type_id",mOrderPackage.get("id"));
            String signValue = MD5Util.MD5MD5EncodeNoPhone(mContext);
            jsonObject.put("signValue", signValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            entity.setContentEncoding(HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String payUrl;
        // Only WeChat has its own endpoint; every other choice, the union option included, posts
        // to the Alipay endpoint, matching signOrder's default branch.
        switch (mutexGroup.getCheckedRadioButtonId()){
            case R.id.rb_ali:
                payUrl="https://api.learnpad.example/ParentClient/parent_payment_alipay";
                break;
            case R.id.rb_wx:
                payUrl="https://api.learnpad.example/ParentClient/parent_payment_wx";
                break;
            default:
                payUrl="https://api.learnpad.example/ParentClient/parent_payment_alipay";
                break;
        }
        NetRestClient.Instance().client.post(mContext, payUrl, entity, "application/json",
                new TextHttpResponseHandler(HTTP.UTF_8) {

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        NetRestClient.Instance().errorExecute(mContext,s);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The raw reply body becomes the order string passed to the SDK.
                        signOrder(s);
                    }
                });
    }


    private void signOrder(String order) {
        switch (mutexGroup.getCheckedRadioButtonId()) {
            case R.id.rb_wx:
                // If WeChat reports an API level below PAY_SUPPORTED_SDK_INT, only a toast is
                // shown and no result is posted, so the screen stays as it is.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                if (!isPaySupported) {
                    Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (wxPay == null) {
                    wxPay = new WeiXinPay(this);
                }
                // Registering before pay ensures the result broadcast has a receiver.
                registerWXPay();
                wxPay.pay(order, payCallBack);
                break;
            // Any choice other than WeChat pays through Alipay; each SDK object is created once
            // and reused.
            default:
            {
                if (aliPay == null) {
                    aliPay = new AliPay(this);
                }
                aliPay.pay(order,payCallBack);
            }
            break;
        }

    }

    private void registerWXPay() {
        IntentFilter filter = new IntentFilter("com.velnovo.wxpay");
        filter.addCategory("com.velnovo.wxpay.success");
        filter.addCategory("com.velnovo.wxpay.fail");
        filter.addCategory("com.velnovo.wxpay.cancel");
        registerReceiver(wxReceiver, filter);
    }

    private void unRegisterWXPay() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as after wxReceiver removed itself or when no WeChat payment was made; the
        // exception is only logged.
        try {
            unregisterReceiver(wxReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handleMessageQ(Message msg) {
        switch (msg.what) {
            case PAY_MESSAGE:
                PayResult rs = (PayResult) msg.obj;
                // 1: paid, 5: no wallet app, 6: cancelled, anything else: failed
                switch (rs.getCode()) {
                    case 1:
                        // The title and amount come from the package extra; onActivityResult
                        // matches request code 17.
                        Intent successIntent = new Intent(PackageChargeActivity.this, TradeSuccessActivity.class);
                        successIntent.putExtra("title", mOrderPackage.get("name"));
                        successIntent.putExtra("money", mOrderPackage.get("sale_price"));
                        startActivityForResult(successIntent, 17);
                        break;
                    case 5:
                        // The wallet message follows the radio still checked, which the disabled
                        // mutexGroup keeps matching the SDK used.
                        int checkId = mutexGroup.getCheckedRadioButtonId();
                        if (checkId == R.id.rb_ali) {
                            AlertUtil.showToast(PackageChargeActivity.this, "没有检测到支付宝钱包");
                        } else {
                            AlertUtil.showToast(PackageChargeActivity.this, "没有检测到微信钱包");
                        }
                        break;
                    case 6:
                        AlertUtil.showToast(PackageChargeActivity.this, "取消支付");
                        break;
                    // This screen has no case for code 7, so a 7, or a 3 from the broadcast, opens
                    // the failure screen with request code 18.
                    default:
                        Intent failedIntent = new Intent(PackageChargeActivity.this, TradeFailedActivity.class);
                        startActivityForResult(failedIntent,18);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the trade screens closes this one; other results leave it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 17 || requestCode == 18) {
                logx.d("PackageChargeActivity onTabActivityResult");
                setResult(RESULT_OK);
                finish();
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 19) {
            AlertUtil.showToast(this, "如果您已经支付请稍后查看套餐");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here covers a WeChat payment whose broadcast never came; the try in
        // unRegisterWXPay absorbs an already removed receiver.
        unRegisterWXPay();
    }

    /**
     * Sends each message to handleMessageQ, which updates views and starts the trade screens.
     */
    private class MHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            handleMessageQ(msg);
        }
    }
}
