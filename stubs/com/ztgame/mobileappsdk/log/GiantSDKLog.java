/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): the SDK's logger, writing to
 * android.util.Log.
 */
package com.ztgame.mobileappsdk.log;

import android.util.Log;

public class GiantSDKLog {

    private static final GiantSDKLog instance = new GiantSDKLog();

    public static GiantSDKLog getInstance() {
        return instance;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
