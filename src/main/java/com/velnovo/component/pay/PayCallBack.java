/*
 * Receives the PayResult that a payment channel reports back to its caller.
 */
package com.velnovo.component.pay;

public interface PayCallBack {
    public void onResult(PayResult result);
}
