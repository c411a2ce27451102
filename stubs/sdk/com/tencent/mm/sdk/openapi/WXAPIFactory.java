package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat pay SDK: WeChat is not installed (getWXAppSupportAPI() 0, sendReq
 * false) unless a test installed it with the reply to its next payment; sendReq then starts the
 * app's wxapi.WXPayEntryActivity with that reply, as WeChat would, and handleIntent hands it on.
 */
public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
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
                Intent intent = new Intent().setClassName(c, c.getPackageName() + ".wxapi.WXPayEntryActivity");
                c.startActivity(intent.putExtra(ERR_CODE, (int) reply));
                reply = null;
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
