package com.galbevel.channel.ysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.je.config.GameConstants;
import com.je.game.JeMainActivity;
import com.je.game.R;
import com.tencent.ysdk.api.YSDKApi;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTConsts;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.common.ZTPayInfo;
import com.ztgame.payserver.PayServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YsdkChannelTest {

    static final String Q = "/special/ysdk-query/5001";
    final Map<Integer, ZTMessage> got = new HashMap<>();
    final IZTLibBase.UserInfo info = IZTLibBase.getUserInfo();
    PayServer server;
    Activity act;
    ZTLibYsdk ch;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = server.url();
        act = Robolectric.buildActivity(JeMainActivity.class).setup().get();
        ch = ZTLibYsdk.getInstance();
        ch.setZTListener((what, m) -> got.put(what, m));
        info.set("game_id", "5001");
        info.set("gup_ysdk_privacy_checked", "0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(2);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    ZTMessage msg(int what) throws Exception {
        await(() -> got.containsKey(what));
        return got.remove(what);
    }

    Dialog open() {
        ch.login();
        return ShadowDialog.getLatestDialog();
    }

    ZTMessage login(int button) throws Exception {
        info.set("gup_ysdk_privacy_checked", "1");
        open().findViewById(button).performClick();
        return msg(1);
    }

    ClickableSpan span(Dialog d, int textId) {
        TextView tv = d.findViewById(R.id.evvenia_ysdk_id_privacy_check_text);
        int at = textId == 0 ? 0 : tv.getText().toString().indexOf(act.getString(textId));
        return ((Spanned) tv.getText()).getSpans(at, at + 1, ClickableSpan.class)[0];
    }

    ZTPayInfo order() {
        ZTPayInfo p = new ZTPayInfo();
        p.setAmount(600);
        p.setProductName("Gems");
        return p;
    }

    @Test
    public void signInNeedsTickThenReachesGame() throws Exception {
        Dialog d = open();
        d.findViewById(R.id.img_giantysdk_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.giantysdk_string_need_check_privacy), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertFalse(got.containsKey(1));
        // The tick box must lie in the window, above the buttons, or no one can sign in.
        View box = d.findViewById(R.id.evvenia_ysdk_id_privacy_check_box);
        int[] at = new int[2], buttons = new int[2];
        box.getLocationInWindow(at);
        d.findViewById(R.id.lin_login_sel).getLocationInWindow(buttons);
        assertTrue(at[1] >= 0 && at[1] + box.getHeight() <= buttons[1]);

        box.performClick();
        d.findViewById(R.id.img_giantysdk_qq).performClick();
        assertFalse(d.isShowing());
        ZTMessage m = msg(1);
        assertEquals(0, m.errcode);
        assertEquals("QQ", m.getJson_obj().getString("platform"));
        assertEquals(info.get("accid"), m.getJson_obj().getString("openid"));

        d = open();
        assertTrue(((CheckBox) d.findViewById(R.id.evvenia_ysdk_id_privacy_check_box)).isChecked());
        d.findViewById(R.id.img_giantysdk_wechat).performClick();
        m = msg(1);
        assertEquals("WX", m.getJson_obj().getString("platform"));
        assertEquals(info.get("accid"), m.getJson_obj().getString("openid"));
    }

    @Test
    public void boardsAndLeadInTextTick() {
        for (int i = 0; i < 3; i++) {
            info.set("gup_ysdk_privacy_checked", "0");
            Dialog d = open();
            if (i == 2) {
                span(d, 0).onClick(null);
            } else {
                d.findViewById(i == 0 ? R.id.evvenia_ysdk_privacy_view_board : R.id.evvenia_ysdk_id_privacy_view_board_end).performClick();
            }
            assertTrue(((CheckBox) d.findViewById(R.id.evvenia_ysdk_id_privacy_check_box)).isChecked());
            assertEquals("1", info.get("gup_ysdk_privacy_checked"));
        }
    }

    @Test
    public void policyLinksOpenUrls() {
        Dialog d = open();
        span(d, R.string.giantysdk_string_privacy_user_policy).onClick(null);
        assertEquals(GameConstants.URL_PRIVACY_POLICY_DATA, shadowOf(act).getNextStartedActivity().getDataString());
        span(d, R.string.giantysdk_string_privacy_policy).onClick(null);
        assertEquals(GameConstants.URL_PRIVACY_POLICY, shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAndBackdropCloseOnlyForSomeGames() {
        for (String game : new String[]{"5199", "5201", "5001"}) {
            info.set("game_id", game);
            Dialog d = open();
            d.onBackPressed();
            assertEquals(game, !game.equals("5001"), !d.isShowing());
            d = open();
            d.findViewById(R.id.rel_giantysdk_bg_lay).performClick();
            assertEquals(game, game.equals("5199"), !d.isShowing());
        }
    }

    @Test
    public void purchaseWithBalanceConfirmsAndDelivers() throws Exception {
        ZTMessage login = login(R.id.img_giantysdk_qq);
        String openId = info.get("accid");
        server.credit(openId, 6);
        ch.pay(order());
        await(() -> ShadowDialog.getLatestDialog() instanceof YSDKRechargeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ysdk_ok).performClick();
        String orderId = msg(19).getJson_obj().getString("order_id");
        assertEquals(0, msg(3).errcode);
        assertEquals(0, server.balance(openId).signum());

        Map<String, String> q = server.requests(Q).get(0);
        Map<String, String> n = server.requests("/service/notify/ysdk/5001").get(0);
        assertEquals(orderId, n.get("order_id"));
        for (Map<String, String> p : new Map[]{q, n}) {
            assertEquals("qq", p.get("type"));
            assertEquals(openId, p.get("openid"));
            assertEquals(p.get("pay_token"), p.get("openkey"));
            assertNotEquals("", p.get("openkey"));
            assertNotEquals(login.getJson_obj().getString("token"), p.get("openkey"));
        }
        assertNull(q.get("adapter"));
    }

    @Test
    public void paidRechargePollsThenDeliversOnPlatform111() throws Exception {
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData.putString("ztgame_platform", "111");
        String token = login(R.id.img_giantysdk_wechat).getJson_obj().getString("token");
        String openId = info.get("accid");
        YSDKApi.setNextRecharge(0);
        ch.pay(order());
        await(() -> server.requests(Q).size() >= 3);
        server.credit(openId, 6);
        assertNotNull(msg(19).getJson_obj().getString("order_id"));
        assertEquals(0, msg(3).errcode);
        assertEquals(0, server.balance(openId).signum());

        Map<String, String> q = server.requests(Q).get(0);
        assertEquals("ysdkguangdiantong", q.get("adapter"));
        for (Map<String, String> p : new Map[]{q, server.requests("/service/notify/ysdkguangdiantong/5001").get(0)}) {
            assertEquals("wx", p.get("type"));
            assertEquals("", p.get("pay_token"));
            assertEquals(token, p.get("openkey"));
        }
    }

    @Test
    public void paidRechargeStopsAfterSevenQueries() throws Exception {
        login(R.id.img_giantysdk_qq);
        YSDKApi.setNextRecharge(0);
        ch.pay(order());
        assertEquals(-1, msg(3).errcode);
        assertEquals(8, server.requests(Q).size());
        assertTrue(server.requests("/service/create").isEmpty());
    }

    @Test
    public void unpaidExpiredLoginAndFailedRequest() throws Exception {
        login(R.id.img_giantysdk_qq);
        ch.pay(order());
        assertEquals(-1, msg(3).errcode);
        assertEquals(1, server.requests(Q).size());

        YSDKApi.setNextRecharge(4002);
        ch.pay(order());
        assertEquals(-1, msg(3).errcode);

        YSDKApi.setNextRecharge(3100);
        ch.pay(order());
        assertEquals(-1, msg(7).errcode);
        assertNull(info.get("accid"));
        assertFalse(got.containsKey(3));

        server.stop();
        ShadowToast.reset();
        ch.pay(order());
        assertEquals(-1, msg(3).errcode);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmDialogLabelsRequeryOkAndCancel() throws Exception {
        PayModule pm = new PayModule(order(), act, "u1", "at", "pt", "pf", "pk", 2);
        Dialog d = new YSDKRechargeDialog(act, pm, "2");
        d.show();
        TextView balance = d.findViewById(R.id.tv_ysdk_balance), tip = d.findViewById(R.id.tv_ysdk_tip);
        assertTrue(((TextView) d.findViewById(R.id.tv_ysdk_amount)).getText().toString().endsWith("6.0元"));
        assertTrue(balance.getText().toString().endsWith("2.0元"));
        String low = tip.getText().toString();

        server.credit("u1", 6);
        d.findViewById(R.id.btn_ysdk_recharge).performClick();
        await(() -> balance.getText().toString().endsWith("6.0元"));
        assertNotEquals(low, tip.getText().toString());

        d = new YSDKRechargeDialog(act, pm, "2");
        d.show();
        YSDKApi.setNextRecharge(3100);
        d.findViewById(R.id.btn_ysdk_ok).performClick();
        assertEquals(-1, msg(7).errcode);
        assertFalse(d.isShowing());

        d = new YSDKRechargeDialog(act, pm, "6");
        d.show();
        d.findViewById(R.id.btn_ysdk_cancel).performClick();
        assertEquals(-1, msg(3).errcode);
        assertFalse(d.isShowing());
    }
}
