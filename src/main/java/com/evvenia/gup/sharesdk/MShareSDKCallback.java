package com.evvenia.gup.sharesdk;

/**
 * Receives the result of a platform action, tagged with the platform's callback type.
 */
public interface MShareSDKCallback {

    void onSuccess(int callbackType, String result);

    void onError(int callbackType, int code, String msg);
}
