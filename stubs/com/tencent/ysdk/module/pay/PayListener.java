/*
 * Stand-in for Tencent's YSDK sign-in and billing SDK: not rebuilt; the listener that receives
 * the result of a recharge.
 */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
