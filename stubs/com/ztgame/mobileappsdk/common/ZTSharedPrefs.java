/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): reads the SDK's saved values from
 * the SharedPreferences file "ztgame_prefs".
 */
package com.ztgame.mobileappsdk.common;

import android.content.Context;

public class ZTSharedPrefs {

    public static final String PREFS_NAME = "ztgame_prefs";

    /** The saved value, or "" when the key is absent. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
