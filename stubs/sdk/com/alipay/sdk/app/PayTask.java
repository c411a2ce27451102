package com.alipay.sdk.app;
import android.app.Activity;
// PLACEHOLDER
public class PayTask {
    public PayTask(Activity a) {}
    public String pay(String orderInfo, boolean showLoading) { return ""; }
}
