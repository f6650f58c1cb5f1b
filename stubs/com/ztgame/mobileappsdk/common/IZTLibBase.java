/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk), which no registry serves: the
 * abstract base of a channel, with only the members that this project calls and what the channel
 * needs to set them up.
 */
package com.ztgame.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class IZTLibBase {

    private static final String TAG = "IZTLibBase";
    private static IZTLibBase instance;
    private static final UserInfo userInfo = new UserInfo();
    private static ZTPayInfo payInfo;

    private Activity activity;
    private IZTListener listener;
    private final Handler baseHandler = new Handler(Looper.getMainLooper());

    /** In-memory key/value store of what the game and the channel know about the user. */
    public static class UserInfo {
        private final Map<String, String> values = new HashMap<String, String>();

        public synchronized String get(String key) {
            return values.get(key);
        }

        public synchronized void set(String key, String value) {
            values.put(key, value);
        }
    }

    protected IZTLibBase() {
        instance = this;
    }

    public static IZTLibBase getInstance() {
        return instance;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setPayInfo(ZTPayInfo info) {
        payInfo = info;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Handler getBaseHandler() {
        return baseHandler;
    }

    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getPlatform() {
        return Integer.parseInt(ManifestMetaData.getMetadata(activity, "ztgame_platform"));
    }

    public String getAdapter() {
        return ManifestMetaData.getMetadata(activity, "ztgame_adapter");
    }

    /** The game registers the one listener that receives every message. */
    public void setZTListener(IZTListener listener) {
        this.listener = listener;
    }

    public void sendMessage(int what, ZTMessage message) {
        Log.d(TAG, "sendMessage " + what + " " + message);
        if (listener != null) {
            listener.onFinished(what, message);
        }
    }

    public abstract void login();

    public abstract void pay(ZTPayInfo payInfo);

    public abstract void setTencentLoginType(int type);

    public abstract void callFunction(String name, Map<String, String> params);
}
