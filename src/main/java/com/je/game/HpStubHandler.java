/*
 * Forwards calls to the static HpSdk API through a single lazily created instance. init hands a
 * Context to HpSdk.Initialize, and the lifecycle methods pass each matching activity callback
 * straight through. setGiantHpStubUser sends an SDK-finished-init notice and then a user login,
 * with the account id turned into a prefixed entity value.
 */
package com.je.game;

import android.content.Context;

import com.je.natives.LogHelper;
import com.ztgame.hpsdk.HpSdk;

public class HpStubHandler {

    private static HpStubHandler instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HpStubHandler Instance() {
        if (instance == null) {
            instance = new HpStubHandler();
        }
        return instance;
    }

    /**
     * Public and not final, so it can be changed before setGiantHpStubUser passes it as the second
     * argument of OnGiantSdkFinishedInit.
     */
    public static String GIANT_HP_KEY = "5256";

    public void init(Context context) {

        LogHelper.logD("===========  HpStub.Initialize ");
        HpSdk.Initialize(context);

    }


    public void onPause() {
        HpSdk.OnPause();
    }

    public void onResume() {
        HpSdk.OnResume();
    }

    public void onStart() {
        HpSdk.OnStart();
    }

    public void onStop() {
        HpSdk.OnStop();
    }

    public void onDestroy() {
        HpSdk.OnDestroy();
    }

    public void onRestart() {
        HpSdk.OnRestart();
    }


    public void setGiantHpStubUser(String deviceId, String accountId) {

        // The init notice is sent before the login on every call, with an empty first argument.
        HpSdk.OnGiantSdkFinishedInit("", GIANT_HP_KEY, accountId);

        String entityVal = buildEntityValue(accountId);

        HpSdk.OnGiantUserLogin(deviceId, entityVal, "");

        LogHelper.logD(String.format("===========  HpStub setGiantHpStubUser  userId: %s  entityVal : %s  ", deviceId, entityVal));
    }

    /**
     * 实体值，格式：qiuqiupaidui_accountId
     */
    private String buildEntityValue(String accountId) {
        // Example: accountId "123" gives "qiuqiupaidui_123"; a null accountId gives
        // "qiuqiupaidui_null", because String.format prints null as text.
        return String.format("qiuqiupaidui_%s", accountId);
    }

}
