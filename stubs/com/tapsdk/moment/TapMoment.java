/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * Moments open only after init; the orientation they were opened in is kept.
 */
package com.tapsdk.moment;

import android.app.Activity;

public class TapMoment {

    public static final int ORIENTATION_DEFAULT = -1;
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    private static String clientId;
    private static TapMomentCallback callback;
    private static Integer openOrientation;

    public interface TapMomentCallback {
        void onCallback(int code, String msg);
    }

    public static void init(Activity activity, String momentClientId, boolean regionCN) {
        clientId = momentClientId;
    }

    public static void setCallback(TapMomentCallback momentCallback) {
        callback = momentCallback;
    }

    public static void open(int orientation) {
        if (clientId != null) {
            openOrientation = orientation;
        }
    }

    /** The orientation of the last open, or null if none opened. */
    public static Integer getOpenOrientation() {
        return openOrientation;
    }
}
