package com.velnovo.component.pay.ali;

import com.velnovo.util.MD5Util;

/**
 * Checks the signature of the order that a pay result carries in result={..}: its sign="..." must
 * be the MD5 of the part before &sign=.
 */
public class ResultChecker {
    private String result;

    public ResultChecker(String result) {
        this.result = result;
    }

    /**
     * 1 when the signature does not check out, else 0 (also when the result carries no sign).
     */
    public int checkSign() {
        int start = result.indexOf("result={");
        if (start < 0) {
            return 0;
        }
        String content = result.substring(start + "result={".length(), result.lastIndexOf("}"));
        int sign = content.indexOf("&sign=");
        if (sign < 0) {
            return 0;
        }
        String value = content.substring(sign + "&sign=".length()).replace("\"", "");
        return MD5Util.MD5(content.substring(0, sign)).equals(value) ? 0 : 1;
    }
}
