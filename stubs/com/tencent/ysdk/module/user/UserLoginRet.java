/*
 * Stand-in for Tencent's YSDK sign-in and billing SDK: not rebuilt; the result of a sign-in
 * (flag 0 = signed in) with the user's open id and tokens.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

public class UserLoginRet {

    public int flag;
    public ePlatform platform;
    public String open_id;
    public String pf;
    public String pf_key;
    private final String accessToken;
    private final String payToken;

    public UserLoginRet(int flag, ePlatform platform, String openId, String accessToken, String payToken,
                        String pf, String pfKey) {
        this.flag = flag;
        this.platform = platform;
        this.open_id = openId;
        this.accessToken = accessToken;
        this.payToken = payToken;
        this.pf = pf;
        this.pf_key = pfKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
