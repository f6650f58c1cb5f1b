/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): the engine is not
 * rebuilt. It is an empty view whose constructor records the activity it runs in, as the engine's does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }
}
