package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: pay answers in the SDK's format, unpaid
 * (resultStatus={4000}) unless a test set the next answer's status.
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
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
