/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * Keeps the config it was set up with; achievements answer only once it has one.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {

    private static TapConfig config;

    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
    }

    /** The config given to init, or null before init. */
    public static TapConfig getConfig() {
        return config;
    }
}
