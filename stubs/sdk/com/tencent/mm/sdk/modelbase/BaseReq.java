package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat pay SDK's request base; it answers nothing itself.
 */
public abstract class BaseReq {
    public String openId;
}
