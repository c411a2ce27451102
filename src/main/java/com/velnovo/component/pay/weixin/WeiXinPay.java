/*
 * Starts a WeChat payment from a JSON string whose "parent_payment" object carries appId,
 * partnerId, prepayId, nonceStr and timeStamp. Those values are copied into a PayReq, and the
 * server's sign is replaced with one computed locally by GetSign. The code then registers APP_ID
 * and hands the request to the WeChat API. Here the callback is invoked only on failure: code 7
 * when the JSON is malformed or a field is missing, and code 3 when the activity is gone.
 */
package com.velnovo.component.pay.weixin;

import android.app.Activity;

import com.velnovo.component.pay.IPay;
import com.velnovo.component.pay.PayCallBack;
import com.velnovo.component.pay.PayResult;
import com.velnovo.util.LogX;
import com.velnovo.util.MD5Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   <pre>
 *   微信支付接口
 *   </pre>
 */
public class WeiXinPay implements IPay {
    final String TAG = "WeiXin-Pay";
    public final static String APP_ID = "YOUR_WECHAT_APP_ID";
    WeakReference<Activity> mActivity;

    public WeiXinPay(Activity mA) {
        mActivity = new WeakReference<Activity>(mA);
    }

    @Override
    public void pay(Object payContent, PayCallBack callBack) {
        if(mActivity.get() == null){
            LogX.getLogger().d("current activity is null");
            PayResult pr = new PayResult(3,"current activity is null");
            callBack.onResult(pr);
        }else{
            Activity mA = mActivity.get();
        if(mA != null) {

            // The API is created with a null app id, and registerApp below binds it to APP_ID
            // before sendReq is called.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mA, null);
            JSONObject object = null;
            try {
                object = new JSONObject((String)payContent).getJSONObject("parent_payment");
                LogX.getLogger().d("object:"+object.toString());
                PayReq req = new PayReq();
                req.appId = object.getString("appId");
                LogX.getLogger().d("json id:"+object.getString("appId"));
                req.partnerId = object.getString("partnerId");
                req.prepayId = object.getString("prepayId");
                // Fixed value that GetSign also signs, so the two strings must stay equal.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = object.getString("nonceStr");
                req.timeStamp = object.getString("timeStamp");
                // The locally computed sign is used; the server's "sign" field is only logged.
                req.sign = GetSign(object);
                LogX.getLogger().d("签名:"+GetSign(object));
                LogX.getLogger().d(object.getString("sign"));
                LogX.getLogger().d("partnerId:"+object.getString("partnerId"));
                LogX.getLogger().d("prepayId:"+object.getString("prepayId"));
                LogX.getLogger().d("nonceStr:"+object.getString("nonceStr"));
                LogX.getLogger().d("timeStamp:"+object.getString("timeStamp"));
                LogX.getLogger().d("sign id:"+object.getString("sign"));

                msgApi.registerApp(APP_ID);
                // The boolean from sendReq is only logged and never reaches the callback.
                boolean breturn=msgApi.sendReq(req);
                LogX.getLogger().d("breturn:" + breturn);
            } catch (JSONException e) {
                LogX.getLogger().d("PAY_GET json 错误");
                e.printStackTrace();
                PayResult pr = new PayResult(7,"订单错误");
                callBack.onResult(pr);
            }
        }else {
            LogX.getLogger().d("ma null error:");
            PayResult pr = new PayResult(3,"current activity is null");
            callBack.onResult(pr);
        }
        }
    }

    /**
     * 按字典序拼接 appid、noncestr、package、partnerid、prepayid、timestamp，
     * 再追加商户密钥，MD5 后转大写
     */
    private String GetSign( JSONObject objectPay) throws JSONException {
        // Keys are joined in ascending name order with the fixed package value; appid is taken
        // from APP_ID rather than from the JSON's appId, which is the value placed in req.appId.
        String strA="appid="+APP_ID+ "&noncestr="+objectPay.getString("nonceStr")+
        "&package=Sign=WXPay&partnerid="+objectPay.getString("partnerId")+
        "&prepayid="+objectPay.getString("prepayId")+"&timestamp="+objectPay.getString("timeStamp");

        String stringSignTemp = strA + "&key=YOUR_WECHAT_PAY_KEY";

        // A missing field makes getString throw JSONException, which propagates up to pay and
        // yields code 7.
        return MD5Util.MD5(stringSignTemp).toUpperCase();
    }

}
