/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): the listener through which the
 * game receives the channel's messages.
 */
package com.ztgame.mobileappsdk.common;

public interface IZTListener {
    void onFinished(int what, ZTMessage message);
}
