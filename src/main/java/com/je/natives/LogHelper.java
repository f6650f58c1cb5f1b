package com.je.natives;

import android.util.Log;

import com.je.config.GameConstants;

public class LogHelper {

    public static void log(String msg) {
        Log.i(GameConstants.TAG, msg);
    }

    public static void logD(String msg) {
        Log.d(GameConstants.TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(GameConstants.TAG, msg);
    }
}
