package com.galbevel.channel.ysdk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.je.config.GameConstants;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.common.ZTPayInfo;

import java.util.Map;

/**
 * The YSDK channel: QQ / WeChat sign-in through YSDKLoginDialog, purchases through PayModule.
 * Messages to the game: 1 = login result (errcode 0 with openid, token and platform, or -1).
 */
public class ZTLibYsdk extends IZTLibBase {

    private static final String TAG = "ZTLibYsdk";
    private static ZTLibYsdk instance;

    private String openId, accessToken, payToken, pf, pfKey;
    /** 2 = QQ, 1 = WeChat, as YSDKLoginDialog sets it. */
    private int tencentLoginType;

    public static ZTLibYsdk getInstance() {
        if (instance == null) {
            instance = new ZTLibYsdk();
        }
        return instance;
    }

    private ZTLibYsdk() {
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                Log.d(TAG, "OnLoginNotify flag:" + ret.flag);
                ZTMessage msg = new ZTMessage();
                if (ret.flag == 0) {
                    openId = ret.open_id;
                    accessToken = ret.getAccessToken();
                    payToken = ret.getPayToken();
                    pf = ret.pf;
                    pfKey = ret.pf_key;
                    getUserInfo().set("accid", openId);
                    msg.errcode = 0;
                    msg.put("openid", openId);
                    msg.put("token", accessToken);
                    msg.put("platform", String.valueOf(ret.platform));
                } else {
                    msg.errcode = -1;
                }
                sendMessage(1, msg);
            }
        });
    }

    @Override
    public void login() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new YSDKLoginDialog(getActivity()).show();
            }
        });
    }

    @Override
    public void pay(ZTPayInfo payInfo) {
        new PayModule(payInfo, getActivity(), openId, accessToken, payToken, pf, pfKey, tencentLoginType).pay();
    }

    @Override
    public void setTencentLoginType(int type) {
        tencentLoginType = type;
    }

    @Override
    public void callFunction(String name, Map<String, String> params) {
        String url = null;
        if ("openUserPolicy".equals(name)) {
            url = GameConstants.URL_PRIVACY_POLICY_DATA;
        } else if ("openPrivacyPolicy".equals(name)) {
            url = GameConstants.URL_PRIVACY_POLICY;
        }
        if (url != null) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
