/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): shows a string resource as a
 * toast.
 */
package com.ztgame.mobileappsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
