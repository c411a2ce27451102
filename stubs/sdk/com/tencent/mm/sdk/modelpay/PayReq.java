package com.tencent.mm.sdk.modelpay;
import com.tencent.mm.sdk.modelbase.BaseReq;
// PLACEHOLDER
public class PayReq extends BaseReq {
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
