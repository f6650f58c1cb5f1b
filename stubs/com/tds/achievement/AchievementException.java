/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * Why an achievement call failed: 9001 before TapBootstrap.init or with no user signed in.
 */
package com.tds.achievement;

import java.util.Map;

import org.json.JSONObject;

public class AchievementException extends Exception {

    public final int errorCode;

    public AchievementException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public JSONObject toJSON() {
        return new JSONObject(Map.of("code", errorCode, "message", getMessage()));
    }
}
