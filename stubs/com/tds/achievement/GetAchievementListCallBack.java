/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * The answer to an achievement list fetch.
 */
package com.tds.achievement;

import java.util.List;

public interface GetAchievementListCallBack {

    void onGetAchievementList(List<TapAchievementBean> list, AchievementException exception);
}
