package com.velnovo.component.pay.ali;

/**
 * The pay result string of PayTask.pay, resultStatus={..};memo={..};result={..}: its resultStatus
 * ("9000" paid, "8000" pending, "6001" cancelled), or "" when the string has none.
 */
public class AliPayResult {
    private String resultStatus = "";

    public AliPayResult(String result) {
        int start = result.indexOf("resultStatus={");
        if (start >= 0) {
            start += "resultStatus={".length();
            resultStatus = result.substring(start, result.indexOf("}", start));
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
