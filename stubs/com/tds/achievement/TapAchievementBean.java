/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * One user's state of one achievement.
 */
package com.tds.achievement;

public class TapAchievementBean {

    final String achievementId;
    final int fullSteps;
    int steps;
    boolean reached;

    TapAchievementBean(String achievementId, int fullSteps) {
        this.achievementId = achievementId;
        this.fullSteps = fullSteps;
    }
}
