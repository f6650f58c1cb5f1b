/*
 * Stand-in for TapTap's SDK (sign-in, moments and achievements): not rebuilt, kept in memory.
 * Three achievements (first_login in 1 step, win_10 in 10, play_7_days in 7), kept per signed-in
 * user. Calls answer only after TapBootstrap.init and with a user signed in (else error 9001);
 * every update is told to the registered callback. The achievement page is not rebuilt.
 * failNextFetch lets a test make the next list fetch fail.
 */
package com.tds.achievement;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TapAchievement {

    private static final String[] IDS = {"first_login", "win_10", "play_7_days"};
    private static final int[] FULL_STEPS = {1, 10, 7};

    private static final Map<String, Map<String, TapAchievementBean>> byUser =
            new HashMap<String, Map<String, TapAchievementBean>>();
    private static AchievementCallback callback;
    private static boolean showToast = true;
    private static AchievementException nextFetchError;

    /** The signed-in user's achievements, or null before TapBootstrap.init or with no user. */
    private static Map<String, TapAchievementBean> userAchievements() {
        TDSUser user = TDSUser.currentUser();
        if (TapBootstrap.getConfig() == null || user == null) {
            return null;
        }
        return byUser.computeIfAbsent(user.getObjectId(), objectId -> {
            Map<String, TapAchievementBean> achievements = new LinkedHashMap<String, TapAchievementBean>();
            for (int i = 0; i < IDS.length; i++) {
                achievements.put(IDS[i], new TapAchievementBean(IDS[i], FULL_STEPS[i]));
            }
            return achievements;
        });
    }

    private static AchievementException notReady() {
        return new AchievementException(9001, "not initialised or no user signed in");
    }

    public static void registerCallback(AchievementCallback achievementCallback) {
        callback = achievementCallback;
    }

    public static void initData() {
        if (userAchievements() == null) {
            callback.onAchievementSDKInitFail(notReady());
        } else {
            callback.onAchievementSDKInitSuccess();
        }
    }

    public static void reach(String achievementId) {
        update(achievementId, Integer.MAX_VALUE, false);
    }

    public static void growSteps(String achievementId, int step) {
        update(achievementId, step, true);
    }

    public static void makeSteps(String achievementId, int steps) {
        update(achievementId, steps, false);
    }

    /** Grows the steps by the given count, or raises them to it; a full count reaches the achievement. */
    private static void update(String achievementId, int steps, boolean grow) {
        Map<String, TapAchievementBean> achievements = userAchievements();
        TapAchievementBean bean = achievements == null ? null : achievements.get(achievementId);
        if (bean == null) {
            callback.onAchievementStatusUpdate(null, achievements == null ? notReady()
                    : new AchievementException(9002, "no achievement " + achievementId));
            return;
        }
        bean.steps = Math.min(bean.fullSteps, grow ? bean.steps + steps : Math.max(bean.steps, steps));
        bean.reached = bean.steps == bean.fullSteps;
        callback.onAchievementStatusUpdate(bean, null);
    }

    public static List<TapAchievementBean> getLocalAllAchievementList() {
        Map<String, TapAchievementBean> achievements = userAchievements();
        return achievements == null ? new ArrayList<TapAchievementBean>()
                : new ArrayList<TapAchievementBean>(achievements.values());
    }

    /** The achievements the user has made steps in. */
    public static List<TapAchievementBean> getLocalUserAchievementList() {
        List<TapAchievementBean> list = new ArrayList<TapAchievementBean>();
        for (TapAchievementBean bean : getLocalAllAchievementList()) {
            if (bean.steps > 0) {
                list.add(bean);
            }
        }
        return list;
    }

    public static void fetchAllAchievementList(GetAchievementListCallBack listCallBack) {
        fetch(listCallBack, getLocalAllAchievementList());
    }

    public static void fetchUserAchievementList(GetAchievementListCallBack listCallBack) {
        fetch(listCallBack, getLocalUserAchievementList());
    }

    public static void failNextFetch(int errorCode, String message) {
        nextFetchError = new AchievementException(errorCode, message);
    }

    private static void fetch(GetAchievementListCallBack listCallBack, List<TapAchievementBean> list) {
        AchievementException error = nextFetchError;
        nextFetchError = null;
        if (error != null) {
            listCallBack.onGetAchievementList(null, error);
        } else if (userAchievements() == null) {
            listCallBack.onGetAchievementList(null, notReady());
        } else {
            listCallBack.onGetAchievementList(list, null);
        }
    }

    public static void setShowToast(boolean show) {
        showToast = show;
    }

    public static boolean isShowToast() {
        return showToast;
    }

    public static void showAchievementPage() {
    }
}
