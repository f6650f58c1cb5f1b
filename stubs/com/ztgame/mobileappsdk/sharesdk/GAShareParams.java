/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): the share parameters type. The
 * TapTap platform only passes it through and reads nothing from it, so it has no members.
 */
package com.ztgame.mobileappsdk.sharesdk;

public class GAShareParams {
}
