package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat pay SDK's response base: errCode 0 paid, -2 cancelled.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
