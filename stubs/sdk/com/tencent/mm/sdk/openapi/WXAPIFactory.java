package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import stubpay.PayNotice;

/**
 * Stand-in for the WeChat pay SDK: WeChat is not installed (getWXAppSupportAPI() 0, sendReq
 * false) unless a test installed it with the reply to its next payment; sendReq then starts the
 * app's wxapi.WXPayEntryActivity with that reply, as WeChat would, and handleIntent hands it on.
 * A paid reply (errCode 0) first tells the merchant's notify address that the prepayId was paid.
 */
public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    /** The merchant's notify address: WeChat Pay has it from the merchant server's order; here, the stand-in server's. */
    private static final String NOTIFY_URL = "http://api.example/pay_notify";
    private static Integer reply;

    /** For tests: WeChat installed for one payment, which it answers with errCode (0 paid, -2 cancelled). */
    public static void installWithReply(int errCode) {
        reply = errCode;
    }

    public static IWXAPI createWXAPI(final Context c, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return reply == null ? 0 : Build.PAY_SUPPORTED_SDK_INT;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (reply == null) {
                    return false;
                }
                final Intent intent = new Intent().setClassName(c, c.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(ERR_CODE, (int) reply);
                final String paid = reply == 0 ? ((PayReq) req).prepayId : null;
                reply = null;
                if (paid == null) {
                    c.startActivity(intent);
                    return true;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PayNotice.send(NOTIFY_URL, paid);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                c.startActivity(intent);
                            }
                        });
                    }
                }).start();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
