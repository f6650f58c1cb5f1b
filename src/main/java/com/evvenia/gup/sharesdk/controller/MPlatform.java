package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.content.Intent;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;

/**
 * Abstract base of a share platform: a platform runs its login or share and hands the result,
 * with mCallbackType, to the callback set through setMarsCallback.
 */
public abstract class MPlatform {

    public static int actionType;

    protected int mCallbackType;
    private MShareSDKCallback mCallback;

    public abstract String getPlatformName();

    public abstract int getPlatformId();

    public abstract String getVersion();

    public abstract MPlatform getPlatformType();

    public abstract void loginInner(Activity act);

    public abstract void doLogin(Activity act, MShareSDKCallback callback);

    public abstract void doShare(Activity act, GAShareParams shareParams, int shareType, MShareSDKCallback callback);

    public abstract void handleResult(int requestCode, int resultCode, Intent data);

    public abstract void userInner(Object shareParams);

    public abstract void shareInner(Activity act, GAShareParams shareParams, int shareType);

    public abstract void logout();

    public void setMarsCallback(MShareSDKCallback callback) {
        mCallback = callback;
    }

    protected void sendSuccessMsg(String result) {
        if (mCallback != null) {
            mCallback.onSuccess(mCallbackType, result);
        }
    }

    protected void sendErrorMsg(int code, String msg) {
        if (mCallback != null) {
            mCallback.onError(mCallbackType, code, msg);
        }
    }
}
