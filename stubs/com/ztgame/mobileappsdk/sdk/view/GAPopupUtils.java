/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): hides the navigation bar of a
 * full-screen window, and hides it again whenever it comes back.
 */
package com.ztgame.mobileappsdk.sdk.view;

import android.view.View;

public class GAPopupUtils {

    public static void hideBottomUIMenu(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void systemVisbleChange(final View decorView) {
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideBottomUIMenu(decorView);
                }
            }
        });
    }
}
