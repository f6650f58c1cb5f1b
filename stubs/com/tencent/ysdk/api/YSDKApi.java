/*
 * Stand-in for Tencent's YSDK sign-in and billing SDK: not rebuilt; sign-in makes a new open id
 * and tokens for the chosen platform, and a recharge answers unpaid (cancelled) unless a test's
 * own call sets the next answer. Answers arrive later on the main thread, as the SDK's do.
 */
package com.tencent.ysdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {

    private static final String TAG = "YSDKApi";
    private static UserListener userListener;
    private static UserLoginRet loginRecord;
    private static boolean antiAddictGameEnded;
    private static PayRet nextRecharge;

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void login(ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet(0, platform, newToken(), newToken(), newToken(),
                "desktop_m_" + platform.name().toLowerCase() + "-android", newToken());
        loginRecord = ret;
        antiAddictGameEnded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void logout() {
        Log.d(TAG, "logout " + (loginRecord == null ? null : loginRecord.open_id));
        loginRecord = null;
    }

    public static void setAntiAddictGameEnd() {
        Log.d(TAG, "setAntiAddictGameEnd, was " + antiAddictGameEnded);
        antiAddictGameEnded = true;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, final PayListener listener) {
        Log.d(TAG, "recharge zone " + zoneId + " value " + saveValue + " ext " + ysdkExt);
        PayRet answer = nextRecharge;
        nextRecharge = null;
        if (answer == null) {
            answer = new PayRet();
            answer.payState = 1;
        }
        final PayRet ret = answer;
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /**
     * For tests: the next recharge answers paid (ret 0, payState 0) when flag is 0, otherwise
     * fails (ret 1) with that error flag. Later recharges answer unpaid again.
     */
    public static void setNextRecharge(int flag) {
        nextRecharge = new PayRet();
        nextRecharge.ret = flag == 0 ? 0 : 1;
        nextRecharge.flag = flag;
        nextRecharge.payState = flag == 0 ? 0 : -1;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
