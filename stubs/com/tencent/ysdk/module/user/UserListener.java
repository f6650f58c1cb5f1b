/*
 * Stand-in for Tencent's YSDK sign-in and billing SDK: not rebuilt; the listener that receives
 * the result of a sign-in.
 */
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
}
