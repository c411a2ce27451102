/*
 * Common entry point that each payment channel implements, with the outcome reported through
 * PayCallBack.
 */
package com.velnovo.component.pay;

public interface IPay {
   public void pay(Object payContent,PayCallBack callBack);
}
