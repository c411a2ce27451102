package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubpay.PayNotice;

/**
 * Stand-in for the Alipay SDK's PayTask: pay answers in the SDK's format, unpaid
 * (resultStatus={4000}) unless a test set the next answer's status. A paid answer first tells the
 * order's notify_url that its out_trade_no was paid, as Alipay's notice to the merchant server does.
 */
public class PayTask {
    private static String nextStatus;

    public PayTask(Activity a) {
    }

    /** For tests: the status of the next answer only ("9000" paid, "8000" pending, "6001" cancelled). */
    public static void setNextStatus(String resultStatus) {
        nextStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = nextStatus == null ? "4000" : nextStatus;
        nextStatus = null;
        if (status.equals("9000")) {
            PayNotice.send(field(orderInfo, "notify_url"), field(orderInfo, "out_trade_no"));
        }
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
