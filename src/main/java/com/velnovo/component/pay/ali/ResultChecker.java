package com.velnovo.component.pay.ali;
// PLACEHOLDER
public class ResultChecker {
    public ResultChecker(String result) {}
    public int checkSign() { return 0; }
}
