package com.tencent.mm.sdk.modelbase;
// PLACEHOLDER
public abstract class BaseReq {
    public String openId;
}
