package com.velnovo.component.pay.ali;
// PLACEHOLDER
public class AliPayResult {
    public AliPayResult(String result) {}
    public String getResultStatus() { return ""; }
}
