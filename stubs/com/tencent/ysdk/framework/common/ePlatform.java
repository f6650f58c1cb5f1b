/*
 * Stand-in for Tencent's YSDK sign-in and billing SDK: not rebuilt; the platforms a user signs in
 * with.
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ, WX
}
