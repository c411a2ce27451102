/*
 * Lets a parent buy a balance card. It fetches the card list into a grid and shows the checked
 * card's price. On pay, it posts an order for the chosen method and hands the server's reply to
 * the WeChat or Alipay SDK. Results arrive through payCallBack or, for WeChat, through a broadcast
 * receiver, and both are posted as PAY_MESSAGE to mHandler so handleMessageQ reacts on the main
 * thread. A card must be checked before pay, buildOrder's reply feeds signOrder, and the receiver
 * is registered before each WeChat call. The success or failure screen then opens, and its
 * RESULT_OK closes this screen with RESULT_OK.
 */
package com.velnovo.kxpadparent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovo.adapter.BalanceCardAdapter;
import com.velnovo.component.pay.IPay;
import com.velnovo.component.pay.PayCallBack;
import com.velnovo.component.pay.PayResult;
import com.velnovo.component.pay.ali.AliPay;
import com.velnovo.component.pay.weixin.WeiXinPay;
import com.velnovo.jsonparse.PointCardParser;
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

public class BalanceChargeActivity extends BaseActivity implements View.OnClickListener{
    private GridView mGridView;
    private BalanceCardAdapter mAdapter;
    private TextView billTv;
    private Button pay;
    private MutexGroup mutexGroup;
    private IPay wxPay;
    /**
     * Handles the WeChat result broadcast registered in registerWXPay and maps its category to a
     * PayResult code: success to 1, cancel to 6, and anything else, such as the fail category, to
     * 3, which handleMessageQ treats as a failure.
     */
    private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getCategories().contains("com.velnovo.wxpay.success")) {
                logx.e("WX_PAY_SUCCESS 1");
                mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, new PayResult(1, "")));
            } else if (intent.getCategories().contains("com.velnovo.wxpay.cancel")) {
                logx.e("WX_PAY_CANCEL 1");
                mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, new PayResult(6, "")));
            } else {
                logx.e("else 1");
                mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, new PayResult(3, "")));
            }
            // Unregistering after the first result means each registration serves one payment;
            // signOrder registers again for the next one.
            unRegisterWXPay();
        }
    };
    /**
     * Both SDKs report here, and posting to mHandler keeps view updates in handleMessageQ on the
     * handler's thread whatever thread the SDK calls back on.
     */
    private PayCallBack payCallBack = new PayCallBack() {
        @Override
        public void onResult(PayResult result) {
            mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, result));
        }
    };
    /**
     * Because it is a final int set to a constant, it can serve as a case label in handleMessageQ.
     */
    final int PAY_MESSAGE = 1;
    /**
     * Created while the activity is constructed, so it is bound to the main looper; every pay
     * result passes through it.
     */
    private Handler mHandler = new MHandler();
    private IPay aliPay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_balance_charge);
        // initView must run first, since the network callback started by InitRequestCard uses
        // mAdapter, mGridView and billTv.
        initView();
        InitRequestCard();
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
        ((TextView) findViewById(R.id.title)).setText("充值");

        mGridView = (GridView) findViewById(R.id.gv_card);
        mAdapter = new BalanceCardAdapter(this);
        // A tap marks that card as the adapter's checked item, redraws the grid and refreshes the
        // total from the newly checked card.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.checked(position);
                mAdapter.notifyDataSetChanged();
                calculateBill(mAdapter.getChecked());
            }
        });

        billTv = (TextView) findViewById(R.id.total_price_tv);
        mutexGroup = (MutexGroup) findViewById(R.id.mg_pay);
        findViewById(R.id.rl_wx).setOnClickListener(this);
        findViewById(R.id.rl_ali).setOnClickListener(this);
        findViewById(R.id.rl_union).setOnClickListener(this);
        pay = (Button) findViewById(R.id.pay_btn);
        pay.setOnClickListener(this);
        pay.setText("确认支付");
    }
    private void InitRequestCard(){
        // The device sign from MD5Util is appended to the path, so the GET carries no query
        // parameters.
        String strUrl="http://api.learnpad.example/ParentClient/point_card/"+ MD5Util.MD5MD5EncodeNoPhone(mContext);
        logx.d("point_card:"+strUrl);
        NetRestClient.Instance().client.get(strUrl, null,
                new TextHttpResponseHandler(HTTP.UTF_8) {

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        NetRestClient.Instance().errorExecute(mContext,s);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            PointCardParser pointCardParser=new PointCardParser(mContext);
                            pointCardParser.parseJson(s);
                            // The adapter is attached to the grid only once data arrives, so the
                            // grid stays empty until the reply is parsed.
                            NetRefreshView(pointCardParser);
                            mAdapter.calculatorH(mGridView,BalanceChargeActivity.this);
                            // The checked card may be null here, which calculateBill ignores,
                            // leaving the total text as the layout set it.
                            calculateBill(mAdapter.getChecked());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }
    private void NetRefreshView(PointCardParser pointCardParser){
        mAdapter.setData(pointCardParser.getResultAryLst());
        mGridView.setAdapter(mAdapter);
    }
    @Override
    public void onClick(View v) {
        // The three method rows only move the radio selection; buildOrder and signOrder read that
        // choice later.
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
            case R.id.pay_btn:
                // Pay does nothing until a card is checked, and disabling mutexGroup locks the
                // method so the endpoint chosen in buildOrder and the SDK chosen in signOrder
                // match.
                if (mAdapter.getChecked() != null) {
                    mutexGroup.setEnabled(false);
                    buildOrder(mAdapter.getChecked());
                }
                break;
            default:
                break;
        }
    }

    /**
     * For example, card_sale_price "50" gives "共需支付: 50元", with the orange_x span covering indexes
     * 0 to 3, all of "50元"; a null card leaves the text unchanged.
     */
    private void calculateBill(HashMap<String, String> card) {
        if (card != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("共需支付: ");
            String priceText = String.format("%s元", card.get("card_sale_price"));
            SpannableString ss = new SpannableString(priceText);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_x)), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
            billTv.setText(ssb);
        }
    }

    private void buildOrder(final HashMap<String, String> card) {
        JSONObject jsonObject = new JSONObject();
        try {
            // parent_id is the stored login_uid, or an empty string if none is stored; type "1"
            // marks a balance card, and type_id is read from the adapter's checked card rather
            // than from the parameter.
            jsonObject.put("parent_id",
                    PreferencesUtil.getSharedPreference(mContext).getString(
                            "login_uid", ""));
            jsonObject.put("type","1");
            jsonObject.put("type_id",mAdapter
                    .getChecked().get("id"));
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
        logx.d(jsonObject.toString()) ;
        String payUrl;
        // Only WeChat has its own endpoint; Alipay, the union option and no selection all post to
        // the Alipay endpoint, matching signOrder's default branch.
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
                        // The reply body is passed unparsed as the order string for the SDK.
                        signOrder(s);
                    }
                });
    }

    private void signOrder(String order) {
        switch (mutexGroup.getCheckedRadioButtonId()) {
            case R.id.rb_wx:
                // If the installed WeChat reports an API level below PAY_SUPPORTED_SDK_INT, only a
                // toast is shown and no PAY_MESSAGE is posted.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                if (!isPaySupported) {
                    Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (wxPay == null) {
                    wxPay = new WeiXinPay(this);
                }
                // Registering before pay ensures the result broadcast has a receiver when it
                // arrives.
                registerWXPay();
                wxPay.pay(order, payCallBack);
                logx.d("mutexGroup WXPay");
                break;
            // Every other choice, the union option included, pays through Alipay; each SDK object
            // is created once and reused.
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
        // Matches action com.velnovo.wxpay with any of the three categories; wxReceiver decides
        // the outcome from the category.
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
                // 1: paid, 5: no wallet app, 6: cancelled, 7: bad order, anything else: failed
                switch (rs.getCode()) {
                    case 1:
                        // The title and amount come from the card still checked in the adapter;
                        // onActivityResult matches request code 17.
                        Intent successIntent = new Intent(BalanceChargeActivity.this,TradeSuccessActivity.class);
                        successIntent.putExtra("title",mAdapter.getChecked().get("description"));
                        successIntent.putExtra("money",mAdapter.getChecked().get("card_sale_price"));
                        startActivityForResult(successIntent,17);
                        break;
                    case 5:
                        // The wallet message follows the radio still checked, which the disabled
                        // mutexGroup keeps equal to the method used.
                        int checkId = mutexGroup.getCheckedRadioButtonId();
                        if (checkId == R.id.rb_ali) {
                            AlertUtil.showToast(BalanceChargeActivity.this, "没有检测到支付宝钱包");
                        } else {
                            AlertUtil.showToast(BalanceChargeActivity.this, "没有检测到微信钱包");
                        }
                        break;
                    case 6:
                        AlertUtil.showToast(BalanceChargeActivity.this, "取消支付");
                        break;
                    case 7:
                        AlertUtil.showToast(BalanceChargeActivity.this, "订单错误");
                        break;
                    default:
                        // Code 3 from the broadcast and any unknown code land here, opening the
                        // failure screen with request code 18.
                        Intent failedIntent = new Intent(BalanceChargeActivity.this,TradeFailedActivity.class);
                        startActivityForResult(failedIntent,18);
                        break;
                }
                break;
        }
    }


    /**
     * The trade screens return RESULT_OK; this screen hands it on to the account tab and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of a trade screen, leaves this screen open.
        if (resultCode == RESULT_OK && (requestCode == 17 || requestCode == 18)) {
            setResult(RESULT_OK);
            finish();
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
     * Forwards each message to handleMessageQ, where views are updated and trade screens started.
     */
    private class MHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            handleMessageQ(msg);
        }
    }
}
