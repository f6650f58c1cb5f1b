/*
 * Stand-in for Tencent's YSDK sign-in and billing SDK: not rebuilt; the result of a recharge:
 * ret 0 with payState 0 (paid), -1 (unknown) or 1 (cancelled), or ret 1 with an error flag.
 */
package com.tencent.ysdk.module.pay;

public class PayRet {

    public int ret;
    public int payState;
    public int flag;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + "}";
    }
}
