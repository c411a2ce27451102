package com.tencent.mm.sdk.modelbase;
// PLACEHOLDER
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public abstract int getType();
}
