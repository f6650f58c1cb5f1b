/*
 * Stand-in for the publisher's anti-cheat SDK (com.ztgame.hpsdk): not rebuilt. It keeps the state
 * that it is told: the context, the lifecycle calls in order, the game key and the signed-in user.
 */
package com.ztgame.hpsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HpSdk {

    public static Context context;
    public static final List<String> lifecycle = new ArrayList<String>();
    public static String gameKey;
    public static String accountId;
    public static String userId;
    public static String entity;

    public static void Initialize(Context ctx) {
        context = ctx;
    }

    public static void OnStart() {
        lifecycle.add("start");
    }

    public static void OnResume() {
        lifecycle.add("resume");
    }

    public static void OnPause() {
        lifecycle.add("pause");
    }

    public static void OnStop() {
        lifecycle.add("stop");
    }

    public static void OnRestart() {
        lifecycle.add("restart");
    }

    public static void OnDestroy() {
        lifecycle.add("destroy");
    }

    public static void OnGiantSdkFinishedInit(String appId, String key, String account) {
        gameKey = key;
        accountId = account;
    }

    public static void OnGiantUserLogin(String user, String entityValue, String extra) {
        userId = user;
        entity = entityValue;
    }
}
