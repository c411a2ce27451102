package com.tencent.mm.sdk.openapi;
import android.content.Context;
// PLACEHOLDER
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context c, String appId) { return null; }
}
