package com.evvenia.gup.sharesdk.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.je.game.JeMainActivity;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.moment.TapMoment;
import com.taptap.sdk.TapLoginHelper;
import com.tds.achievement.TapAchievement;
import com.tds.common.entities.TapConfig;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MPlatformTapTapTest {

    private final List<ZTMessage> msgs = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private final MShareSDKCallback callback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int type, String result) {
            results.add(type + " " + result);
        }

        @Override
        public void onError(int type, int code, String msg) {
            results.add(type + " " + code);
        }
    };
    private Activity act;
    private MPlatformTapTap tap;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(JeMainActivity.class).setup().get();
        TDSUser.logOut();
        tap = start();
        IZTLibBase.getInstance().setZTListener((what, m) -> {
            assertEquals(81, what);
            msgs.add(m);
        });
    }

    private static MPlatformTapTap start() {
        MPlatformTapTap p = new MPlatformTapTap();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private JSONObject last() {
        return msgs.get(msgs.size() - 1).getJson_obj();
    }

    private JSONObject login() throws Exception {
        tap.doLogin(act, callback);
        String r = results.get(results.size() - 1);
        assertTrue(r.startsWith("1 {"));
        return new JSONObject(r.substring(2));
    }

    private String token() {
        return (String) TDSUser.currentUser().getServerData().get("sessionToken");
    }

    @Test
    public void setUpGivesManifestConfigAndReadsClientIdAsset() {
        TapConfig c = TapBootstrap.getConfig();
        assertSame(act, c.context);
        assertEquals("tks-client-0001", c.clientId);
        assertEquals("tks-client-token-0001", c.clientToken);
        assertEquals("https://taptap.example", c.serverUrl);
        assertEquals(0, c.regionType);
        assertEquals("tks-client-0001", MPlatformTapTap.getClientId());

        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData.putString("ztgame_overseas", "true");
        start();
        assertEquals(1, TapBootstrap.getConfig().regionType);
    }

    @Test
    public void loginHandsUserToCallback() throws Exception {
        JSONObject j = login();
        TDSUser u = TDSUser.currentUser();
        assertEquals(u.getObjectId(), j.getString("objectId"));
        assertEquals(token(), j.getString("sessionToken"));
        JSONObject auth = u.toJSONObject().getJSONObject("authData").getJSONObject("taptap");
        assertEquals(auth.getString("kid"), j.getString("kid"));
        assertEquals(auth.getString("mac_key"), j.getString("mac_key"));

        TDSUser.failNextLogin("denied");
        tap.doLogin(act, callback);
        assertEquals("1 -2", results.get(1));

        tap.logInAnonymously(null);
        assertEquals(TDSUser.currentUser().getObjectId(),
                new JSONObject(results.get(2).substring(2)).getString("objectId"));

        TDSUser noTapTapAuth = new TDSUser() {
            @Override
            public JSONObject toJSONObject() {
                return new JSONObject();
            }
        };
        ReflectionHelpers.callInstanceMethod(tap, "loginSuccess", ClassParameter.from(TDSUser.class, noTapTapAuth));
        assertEquals("1 -2", results.get(3));
    }

    @Test
    public void loginStatusComparesObjectId() throws Exception {
        assertFalse(tap.checkLoginStatus(null));
        String id = login().getString("objectId");
        assertTrue(tap.checkLoginStatus(null));
        assertTrue(tap.checkLoginStatus(Map.of("objectId", id)));
        assertFalse(tap.checkLoginStatus(Map.of("objectId", "other")));
        tap.logout();
        assertFalse(tap.checkLoginStatus(null));
        login();
        MPlatformTapTap.logout(null);
        assertNull(TDSUser.currentUser());
    }

    @Test
    public void sessionTokenTakenOnlyIfIssued() throws Exception {
        String id = login().getString("objectId");
        String token = token();
        tap.logout();
        tap.becomeWithSessionTokenInBackground(Map.of("sessionToken", token));
        assertEquals(0, last().getJSONObject("msg").getInt("code"));
        assertEquals(id, TDSUser.currentUser().getObjectId());

        tap.becomeWithSessionTokenInBackground(Map.of("sessionToken", "forged"));
        assertEquals("becomeWithSessionTokenInBackground", last().getString("type"));
        assertEquals(-1, last().getJSONObject("msg").getInt("code"));
    }

    @Test
    public void testQualificationSendsErrcode() throws Exception {
        MPlatformTapTap.getTestQualification(null);
        TapLoginHelper.setTestQualification(true);
        MPlatformTapTap.getTestQualification(null);
        TapLoginHelper.setTestQualification(false);
        assertEquals(-1, msgs.get(0).errcode);
        assertEquals(0, msgs.get(1).errcode);
        assertEquals("getTestQualification", last().getString("type"));
    }

    @Test
    public void momentOpensInActivityOrientation() {
        MPlatformTapTap.openTapMoment(null, act);
        assertEquals(TapMoment.ORIENTATION_PORTRAIT, (int) TapMoment.getOpenOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void momentOpensLandscape() {
        MPlatformTapTap.openTapMoment(null, act);
        assertEquals(TapMoment.ORIENTATION_LANDSCAPE, (int) TapMoment.getOpenOrientation());
    }

    private void steps(String type, String step) {
        tap.setAchievementSteps(Map.of("steps_type", type, "step", step, "achievementId", "win_10"));
    }

    private JSONObject update() throws Exception {
        assertEquals("onAchievementStatusUpdate", last().getString("type"));
        return last().getJSONObject("msg");
    }

    @Test
    public void achievementsUpdateAndList() throws Exception {
        login();
        tap.initAchievement(null);
        assertEquals("onAchievementSDKInit", last().getString("type"));
        assertEquals(0, last().getJSONObject("msg").getInt("code"));

        steps("growSteps", "3");
        steps("growSteps", "3");
        assertEquals(6, update().getInt("steps"));
        steps("makeSteps", "8");
        assertEquals(8, update().getInt("steps"));
        tap.setAchievement(Map.of("achievementId", "win_10"));
        assertEquals(10, update().getInt("steps"));
        assertTrue(update().getBoolean("reached"));

        for (String req : new String[] {"0", "1"}) {
            tap.queryAchievement(Map.of("request_type", req));
            assertEquals("queryAchievement", last().getString("type"));
            assertEquals("win_10", last().getJSONArray("msg").getJSONObject(0).getString("achievementId"));
            assertEquals(1, last().getJSONArray("msg").length());
            tap.queryAllAchievement(Map.of("request_type", req));
            assertEquals("queryAllAchievement", last().getString("type"));
            assertEquals(3, last().getJSONArray("msg").length());
        }
    }

    @Test
    public void achievementsNeedSignedInUser() throws Exception {
        tap.initAchievement(null);
        assertEquals(-1, last().getJSONObject("msg").getInt("code"));
        tap.setAchievementReach(Map.of("achievementId", "win_10"));
        assertEquals("onAchievementStatusUpdate", last().getString("type"));
        assertEquals(-1, msgs.get(1).errcode);
        tap.queryAllAchievement(Map.of("request_type", "1"));
        assertEquals("onAchievementSDKInit", last().getString("type"));
        assertEquals(-1, last().getJSONObject("msg").getInt("code"));

        login();
        TapAchievement.failNextFetch(500, "network down");
        tap.queryAchievement(Map.of("request_type", "1"));
        assertEquals("queryAchievement", last().getString("type"));
        assertEquals(-1, msgs.get(msgs.size() - 1).errcode);
        TapAchievement.failNextFetch(500, "network down");
        tap.queryAllAchievement(Map.of("request_type", "1"));
        assertEquals("queryAllAchievement", last().getString("type"));
        assertEquals(-1, msgs.get(msgs.size() - 1).errcode);
    }

    @Test
    public void toastFlagFollowsIsShowtoast() {
        tap.setAchievementShowToast(Map.of("is_showtoast", "1"));
        assertTrue(TapAchievement.isShowToast());
        tap.setAchievementShowToast(null);
        assertFalse(TapAchievement.isShowToast());
    }
}
