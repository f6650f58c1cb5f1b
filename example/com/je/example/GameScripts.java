package com.je.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.evvenia.gup.sharesdk.taptap.MPlatformTapTap;
import com.galbevel.channel.ysdk.ZTLibYsdk;
import com.je.game.HpStubHandler;
import com.je.game.JeGameUtility;
import com.je.game.JeMainActivity;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.IZTListener;
import com.ztgame.mobileappsdk.common.ZTConsts;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.common.ZTPayInfo;
import com.ztgame.payserver.PayServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the part of the game's scripts (Unity, not here): starts JeMainActivity under Robolectric,
 * makes the calls the scripts make once each, and prints what each returns and every message the
 * game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScripts {

    private final List<Integer> received = new ArrayList<Integer>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameScripts.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PayServer server = new PayServer();
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = server.url();
        JeMainActivity activity = Robolectric.buildActivity(JeMainActivity.class).setup().get();
        IZTLibBase.getInstance().setZTListener(new IZTListener() {
            @Override
            public void onFinished(int what, ZTMessage message) {
                System.out.println("game receives message " + what + ": " + message);
                received.add(what);
            }
        });

        JeGameUtility.queryProcessPss();
        print("getPssTotal", JeGameUtility.getPssTotal());
        print("getCpuUsage", JeGameUtility.getCpuUsage());
        print("GetFreeDiskSpace", JeGameUtility.GetFreeDiskSpace());
        print("getAvailMemory", JeGameUtility.getAvailMemory());
        print("GetNetworkType", JeGameUtility.GetNetworkType());
        print("getChannelInfo", JeGameUtility.getChannelInfo(activity));
        print("isFirstInstall", JeGameUtility.isFirstInstall(activity));
        print("GetApkAbsPath", JeGameUtility.GetApkAbsPath());
        print("IsFileExistInStreamingAssets(mars_share_sdk.xml)", JeGameUtility.IsFileExistInStreamingAssets("mars_share_sdk.xml"));
        HpStubHandler.Instance().setGiantHpStubUser("device-1", "account-1");

        IZTLibBase.getUserInfo().set("game_id", "5200");
        IZTLibBase.getUserInfo().set("zoneId", "1");
        ZTLibYsdk.getInstance().login();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(id(activity, "evvenia_ysdk_id_privacy_check_box")).performClick();
        picker.findViewById(id(activity, "img_giantysdk_qq")).performClick();
        idle();
        print("accid", IZTLibBase.getUserInfo().get("accid"));

        ZTPayInfo payInfo = new ZTPayInfo();
        payInfo.setAmount(600);
        payInfo.setExchangeRatio(10);
        payInfo.setProductName("60 crystals");
        payInfo.setProductId("crystal_60");
        ZTLibYsdk.getInstance().pay(payInfo);
        waitFor(3);

        MPlatformTapTap taptap = new MPlatformTapTap();
        idle();
        print("MPlatformTapTap.getClientId", MPlatformTapTap.getClientId());
        taptap.logInAnonymously(null);
        print("checkLoginStatus", taptap.checkLoginStatus(null));
        taptap.initAchievement(null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("achievementId", "first_login");
        taptap.setAchievementReach(params);
        idle();
        server.stop();
    }

    private static void print(String call, Object value) {
        System.out.println(call + " -> " + value);
    }

    private static int id(JeMainActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the game has received message what, at most ten seconds. */
    private void waitFor(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!received.contains(what) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }
}
