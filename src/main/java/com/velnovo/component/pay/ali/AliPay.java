/*
 * Runs an Alipay payment for a JSON string whose "payInfo" field holds the order string. The work
 * happens on a new named thread because PayTask.pay blocks until the payment finishes. The SDK
 * result is checked by ResultChecker, its status is mapped to a PayResult code, and the code is
 * passed to the callback on that worker thread. When the activity is gone, code 3 is reported
 * instead.
 */
package com.velnovo.component.pay.ali;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.velnovo.component.pay.IPay;
import com.velnovo.component.pay.PayCallBack;
import com.velnovo.component.pay.PayResult;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay implements IPay {

    final String TAG = "Ali-Pay";
    /**
     * Held weakly so a pending payment does not keep the activity alive; it is checked before the
     * thread starts and again inside it, since the activity may be destroyed in between.
     */
    WeakReference<Activity> mActivity;
    public AliPay(Activity mA) {
        mActivity = new WeakReference<Activity>(mA);
    }

    @Override
    public void pay(final Object payInfo, final PayCallBack callBack) {
        // In this branch the callback runs synchronously on the caller's thread.
        if(mActivity.get() == null){
            PayResult pr = new PayResult(3,"current activity is null");
            callBack.onResult(pr);
        }else{
            Runnable payRunnable = new Runnable(){
                @Override
                public void run() {
                    Activity mA = mActivity.get();
                    if(mA != null){
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(mA);
                        // 调用支付接口，获取支付结果
                        String result = "";
                        // If the JSON has no readable payInfo field, result stays empty and still
                        // goes through the checks below.
                        try {
                            result = alipay.pay(new JSONObject((String) payInfo).getString("payInfo"), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 对支付结果进行签名验证
                        ResultChecker resultChecker = new ResultChecker(result);
                        int retVal = resultChecker.checkSign();
                        int code = 3;
                        String msg = "支付失败";
                        // Codes reported: 4 when checkSign returns 1, 1 for status 9000, 2 for
                        // 8000, 6 for 6001, and 3 for any other status.
                        if (retVal == 1) {
                            code = 4;
                            msg = "签名验证失败";
                        } else{
                            AliPayResult payResult = new AliPayResult(result);
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为“9000”则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                code = 1;
                                msg = "支付成功";
                            } else {
                                code = 3;
                                msg = "支付失败";
                                // 判断resultStatus 为非“9000”则代表可能支付失败
                                // “8000”代表支付结果还在等待确认
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    code = 2;
                                    msg = "支付结果确认中";
                                }else if(TextUtils.equals(resultStatus, "6001")){
                                    code = 6;
                                    msg = "取消支付";
                                }
                            }
                        }
                        PayResult pr = new PayResult(code,msg);
                        callBack.onResult(pr);
                    }else{
                        Log.d(TAG,"activity is destroy");
                        PayResult pr = new PayResult(3,"current activity is null");
                        callBack.onResult(pr);
                    }
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.setName(TAG);
            payThread.start();
        }

    }


}
