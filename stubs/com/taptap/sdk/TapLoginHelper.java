/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * The test qualification is kept here: not qualified unless a test's own call sets it.
 */
package com.taptap.sdk;

import com.taptap.sdk.net.Api;

public class TapLoginHelper {

    private static boolean testQualified;

    public interface TapLoginResultCallback {
    }

    public static void setTestQualification(boolean qualified) {
        testQualified = qualified;
    }

    public static void getTestQualification(Api.ApiCallback<Boolean> callback) {
        callback.onSuccess(testQualified);
    }
}
