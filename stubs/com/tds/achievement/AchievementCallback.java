/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * The listener TapAchievement tells about init and every achievement update.
 */
package com.tds.achievement;

public interface AchievementCallback {

    void onAchievementSDKInitFail(AchievementException exception);

    void onAchievementSDKInitSuccess();

    void onAchievementStatusUpdate(TapAchievementBean bean, AchievementException exception);
}
