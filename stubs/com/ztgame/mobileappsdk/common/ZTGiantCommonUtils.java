/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): a short toast on the UI thread
 * and a debug log.
 */
package com.ztgame.mobileappsdk.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class ZTGiantCommonUtils {

    public static class ZTToast {
        public static void showShort(final Activity activity, final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static class ZTLog {
        private static final String TAG = "ZTGiant";

        public static void d(String msg) {
            Log.d(TAG, msg);
        }
    }
}
