/*
 * Runs one YSDK payment for a ZTPayInfo: pay() fills missing order fields, then asks the game
 * server for the player's balance. If the balance covers the product amount, a YSDKRechargeDialog
 * is shown with this module and the balance; otherwise YSDKApi.recharge is opened. After a
 * successful recharge notice, the balance is polled a bounded number of times until it suffices.
 * The module then creates an order and, once an order id returns, asks the server to deliver.
 * Results go out through IZTLibBase.sendMessage with codes 3, 19 and 7, while mProgress and
 * queryPollingCount carry shared state between the asynchronous callbacks.
 */
package com.galbevel.channel.ysdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galbevel.channel.http.HttpManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTConsts;
import com.ztgame.mobileappsdk.common.ZTDeviceInfo;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.common.ZTPayInfo;
import com.ztgame.mobileappsdk.common.ZTSharedPrefs;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayModule {

    private static final String TAG = "PayModule";

    /**
     * Overwritten from user info "game_id" on every balance query and used only to build that
     * query's URL.
     */
    private String gameId;
    /**
     * Holds the dialog from the latest show(); each query or notify replaces it, and dismiss()
     * clears it only when the activity is not finishing.
     */
    private ProgressDialog mProgress;

    private Context mContext;
    private ZTPayInfo payInfo = null;

    /**
     * Which token is sent depends on tencentLoginType: 2 sends mPayToken as both pay_token and
     * openkey, 1 sends mAccessToken as openkey with an empty pay_token.
     */
    private String openId, mPayToken, mAccessToken;

    /**
     * 支付后轮询查询余额的次数
     */
    private int queryPollingCount = 0;
    /**
     * Used by most logs here; TAG is used only for the WeChat log in notifyPayWithHttp.
     */
    private String LOG_TAG = "giant_ZTLibYsdk_PayModule";

    private String pf;
    private String pfKey;

    /**
     * Only the values 1 and 2 add the type, pay_token and openkey parameters; any other value
     * sends the query and notify requests without them.
     */
    private int tencentLoginType;

    /**
     * Only stores state; no request is made until pay() or queryWithHttp() is called.
     */
    public PayModule(ZTPayInfo payInfo, Context mContext, String openId, String mAccessToken, String mPayToken, String pf, String pfKey, int tencentLoginType) {
        this.payInfo = payInfo;
        this.mContext = mContext;
        this.openId = openId;
        this.mAccessToken = mAccessToken;
        this.mPayToken = mPayToken;
        this.pf = pf;
        this.pfKey = pfKey;
        this.tencentLoginType = tencentLoginType;
    }

    public ZTPayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * 充值支付流程:
     * 1.调用查询接口查询余额
     * a.余额足够，弹出确认框
     * b.余额不足，调起YSDK充值，充值后轮询查询余额
     * 2.CreateOrder接口，
     * 3.发货
     */
    public void pay() {
        Log.d(LOG_TAG,"payZTGame");
        // Must run before the query, because queryWithHttp reads the zone id and
        // createOrderWithHttp sends the adapter, channel, server, character, game id, openid and
        // account that this step fills in.
        convertPayParams(payInfo);
        queryWithHttp(queryCallBackListener);
    }

    /**
     * Each field is filled only when it is empty, so values the caller already set on payInfo are
     * kept as they are.
     */
    private void convertPayParams(ZTPayInfo payInfo){
        Log.d(LOG_TAG,"convertPayParams:"+payInfo.toString());
        if (TextUtils.isEmpty(payInfo.getAdapter())) {
            payInfo.setAdapter(IZTLibBase.getInstance().getAdapter());
        }
        if (TextUtils.isEmpty(payInfo.getChannelId())) {
            // String concatenation turns the platform value into the text form the channel id
            // field takes.
            payInfo.setChannelId(IZTLibBase.getInstance().getPlatform() + "");
        }
        if (TextUtils.isEmpty(payInfo.getServerName())) {
            payInfo.setServerName(IZTLibBase.getUserInfo().get("zoneName"));
        }
        if (TextUtils.isEmpty(payInfo.getZoneId())) {
            payInfo.setZoneId(IZTLibBase.getUserInfo().get("zoneId"));
        }
        if (TextUtils.isEmpty(payInfo.getCharName())) {
            payInfo.setCharName(IZTLibBase.getUserInfo().get("charname"));
        }
        if (TextUtils.isEmpty(payInfo.getGameId())) {
            payInfo.setGameId(IZTLibBase.getUserInfo().get("game_id"));
        }
        if (TextUtils.isEmpty(payInfo.getOpenid())) {
            payInfo.setOpenid(IZTLibBase.getUserInfo().get("accid"));
        }
        if (TextUtils.isEmpty(payInfo.getAccount())) {
            // The "network" login type takes the account from "networkaccount"; any other type
            // uses "account" only when it is non-empty, so the field may stay empty.
            if (ZTSharedPrefs.getString(mContext, "lastlogintype").equals("network")) {
                payInfo.setAccount(ZTSharedPrefs.getString(mContext, "networkaccount"));
            } else {
                String account = ZTSharedPrefs.getString(mContext, "account");
                if (!TextUtils.isEmpty(account)) {
                    payInfo.setAccount(account);
                }
            }
        }
    }


    /*** ysdk查询接口start**/
    /**
     * 查询余额
     */
    public void queryWithHttp(final TencentListener mTencentListener){
        Log.d(LOG_TAG,"queryWithHttp");
        // The dialog goes up before the request, and both HTTP callbacks dismiss it.
        mProgress =  show("", "\u8bf7\u6c42\u4e2d...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        // Falls back to the user info zone when payInfo has none, although convertPayParams has
        // normally filled it already.
        if(TextUtils.isEmpty(payInfo.getZoneId())){
            params.put("zone_id", IZTLibBase.getUserInfo().get("zoneId"));
        }else{
            params.put("zone_id", payInfo.getZoneId());
        }
        params.put("pf", pf);
        params.put("pfkey", pfKey);
        if(tencentLoginType == 2){
            params.put("type","qq");
            // For platform 111 the server also receives the adapter name ysdkguangdiantong; the
            // same check picks the notify path in notifyPayWithHttp.
            if (ZTLibYsdk.getInstance().getPlatform() == 111) {
                params.put("adapter", "ysdkguangdiantong");
            }
            params.put("pay_token", mPayToken);
            params.put("openkey", mPayToken);
        }else if(tencentLoginType == 1){
            params.put("type","wx");
            params.put("pay_token", "");
            if(ZTLibYsdk.getInstance().getPlatform() == 111){
                params.put("adapter", "ysdkguangdiantong");
            }
            params.put("openkey", mAccessToken);
        }
        gameId = IZTLibBase.getUserInfo().get("game_id");
        // Builds the URL as the create-order base, then /special/ysdk-query/, then the game id,
        // then "?", followed by the encoded params.
        HttpManager.requestGet(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/special/ysdk-query/" + gameId + "?", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(LOG_TAG,"queryWithHttp callback onSuccess result:" + result);
                        dismiss();
                        JSONObject json;
                        // A body that is not JSON is logged and reported to the listener as a failure.
                        try {
                            json = new JSONObject(result);
                            if(mTencentListener != null){
                                mTencentListener.onSuccess(json);
                            }
                        } catch (Exception e) {
                            Log.d(LOG_TAG,"queryWithHttp callback exception:" + e.getMessage());
                            if(mTencentListener != null) {
                                mTencentListener.onFailure();
                            }
                        }
                    }
                    @Override
                    public void onFailed(String result,int errorCode) {
                        Log.d(LOG_TAG,"queryWithHttp callback onFailed result:" + result+",code:"+errorCode);
                        dismiss();
                        // Casts mContext to Activity for the toast, so this module needs an
                        // Activity context; the same cast appears in show(), dismiss() and the
                        // other toasts.
                        ZTGiantCommonUtils.ZTToast.showShort((Activity)mContext, result);
                        if(mTencentListener != null) {
                            mTencentListener.onFailure();
                        }
                    }
                });
    }

    /**
     * Handles the first balance check started by pay(): enough balance opens the confirm dialog,
     * and a short, missing or empty balance opens the YSDK recharge.
     */
    private TencentListener queryCallBackListener = new TencentListener() {

        @Override
        public void onSuccess(JSONObject json) {
            try {
                // A missing or empty balance skips the comparison and falls through to
                // paytencent().
                if (json.has("balance")  && !TextUtils.isEmpty(json.optString("balance"))){
                    final String balance = json.optString("balance");
                    Float balanceFloat = Float.valueOf(balance);
                    // 商品价格 / 100(分->元)
                    Float productAmountFloat = getPayInfo().getAmount() / 100f;
                    // For example, an amount of 600 gives 6.0, so a balance of "6" opens the
                    // dialog and "5.5" goes to recharge.
                    if (balanceFloat >= productAmountFloat) {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new YSDKRechargeDialog(mContext, PayModule.this, balance).show();
                            }
                        });
                        return;
                    }
                }
                paytencent();
            } catch (Exception e) {
                Log.d(LOG_TAG,"queryCallBack,exception:"+e.getMessage());
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                IZTLibBase.getInstance().sendMessage(3, msg);
            }
        }

        @Override
        public void realNameWindowsClose() {

        }

        @Override
        public void onFailure() {
            Log.d(LOG_TAG,"queryCallBack,onFailure");
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            IZTLibBase.getInstance().sendMessage(3, msg);
        }
    };

    // 余额不足，去支付
    public void paytencent(){
        // Opens the YSDK recharge screen for the converted amount and, on a success notice, starts
        // balance polling with a reset counter.
        Log.d(LOG_TAG,"paytencent");
        // 根据兑换比例换算充值金额
        String zoneId = payInfo.getZoneId();
        // The product amount is scaled by the exchange ratio before the division by 100; for
        // example, amount 600 and ratio 10 give 600*10/100 = 60.
        String amt = String.valueOf(payInfo.getAmount()*payInfo.getExchangeRatio()/100);//单位，元
        boolean isCanChange = false;
        // The amount is editable on the recharge screen only when the config value is exactly "1".
        if (!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("config.ysdk.isCanChange"))
                && "1".equals(IZTLibBase.getUserInfo().get("config.ysdk.isCanChange"))) {
            isCanChange = true;
        }
        // Stays an empty array if looking up, decoding or compressing the configured drawable
        // throws, so the recharge still starts without an icon.
        byte[] bytes = new byte[]{};
        try {
            Resources res = mContext.getResources();
            int resId = res.getIdentifier(IZTLibBase.getUserInfo().get("config.ysdk.icon"), "drawable", mContext.getPackageName());
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bytes = baos.toByteArray();
        } catch(Exception e) {
            Log.d(LOG_TAG,"paytencent:" + e.getMessage());
        }
        // The pay extra is passed unchanged to YSDK as its extension data.
        String ysdkExt = payInfo.getExtra();
        Log.d(LOG_TAG,"ysdkExt:" + ysdkExt);
        YSDKApi.recharge(zoneId, amt, isCanChange, bytes, ysdkExt, new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                Log.d(LOG_TAG , "paytencent,OnPayNotify" + ret.toString());
                // A ret of 0 means YSDK handled the call; payState 0 or -1 is treated as paid and
                // starts polling, 1 as cancelled, and anything else as failed.
                if (ret.ret == 0) {
                    if (ret.payState == 0 || ret.payState == -1) {
                        //支付成功，轮询查询余额
                        queryPollingCount = 0;
                        // Polling uses queryPollingListener, so a short balance now leads to
                        // retryQuery instead of another recharge.
                        queryWithHttp(queryPollingListener);
                    }else if (ret.payState == 1) {
                        //支付取消
                        Log.d("giant", "YSDKApi.recharge OnPayNotify PayRet.PAYSTATE_PAYCANCEL, Info : " + ret.toString());
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    }else{
                        // 支付失败
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    }
                }else {
                    Log.e("giant", "paytencent  YSDKApi.recharge OnPayNotify Error Info  : " + ret.toString());
                    // A nonzero ret is sorted by flag: 4001 is a user cancel, 3100 an expired
                    // login, and every other flag a plain failure.
                    if (ret.flag == 4001){
                        //用户取消支付
                        Log.d("giant", "\u7528\u6237\u53d6\u6d88\u652f\u4ed8");
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    }else if (ret.flag == 3100){
                        //登录态过期，重新登录
                        ZTGiantCommonUtils.ZTToast.showShort((Activity) mContext, "\u767b\u5f55\u6001\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                        // An expired login logs the player out, ends the anti-addiction session
                        // and clears the cached accid, then reports code 7 instead of code 3.
                        YSDKApi.logout();//登出游戏
                        YSDKApi.setAntiAddictGameEnd();//通知防沉迷游戏结束
                        IZTLibBase.getUserInfo().set("accid", null);//清理缓存的账号信息
                        ZTMessage ztMessage = new ZTMessage();
                        ztMessage.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(7, ztMessage);
                    }else{
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        IZTLibBase.getInstance().sendMessage(3, msg);
                    }
                }
            }
        });
    }

    /**
     * Handles each poll after a recharge: a sufficient balance creates the order, and anything
     * else retries through retryQuery.
     */
    private TencentListener queryPollingListener = new TencentListener() {
        @Override
        public void onSuccess(JSONObject json) {
            try {
                if (json.has("balance") && !TextUtils.isEmpty(json.optString("balance"))) {
                    // Uses the same rule as the first check: the balance must reach the amount
                    // divided by 100.
                    Float balanceFloat = Float.valueOf(json.optString("balance"));
                    // 商品价格 / 100(分->元)
                    Float productAmountFloat = getPayInfo().getAmount() / 100f;
                    if (balanceFloat >= productAmountFloat) {
                        createOrderWithHttp();
                        return;
                    }
                }
                retryQuery();
            } catch (Exception e) {
                e.printStackTrace();
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                IZTLibBase.getInstance().sendMessage(3, msg);
            }
        }

        @Override
        public void onFailure() {
            // Network failures and unparseable bodies also use up one polling attempt.
            retryQuery();
        }

        @Override
        public void realNameWindowsClose() {

        }
    };

    /** ysdk查询接口end**/

    /**
     * CreateOrder start***
     */

    /**
     * 创建订单
     */
    public void createOrderWithHttp(){
        // All values come from payInfo as filled by convertPayParams, except the device ip, mac
        // and IMEI.
        Map<String, String> params = new HashMap<String, String>();
        params.put("adapter", payInfo.getAdapter());
        params.put("channel_id", payInfo.getChannelId());
        params.put("openid",payInfo.getOpenid());
        params.put("os_type","android");
        params.put("server_name", payInfo.getServerName());
        params.put("character", payInfo.getCharName());
        // vendor_access_token is sent only when payInfo carries a token.
        if(payInfo.getToken() != null){
            params.put("vendor_access_token", payInfo.getToken());
        }
        params.put("game_id", payInfo.getGameId());
        params.put("zone_id", payInfo.getZoneId());
        params.put("uid", payInfo.getOpenid());
        params.put("account", payInfo.getAccount());
        // For example, an amount of 600 is sent as "6.0".
        params.put("amount", String.valueOf(payInfo.getAmount() / 100f));
        params.put("product_name", payInfo.getProductName());
        params.put("product_id", payInfo.getProductId());
        params.put("extra", payInfo.getExtra());
        params.put("ip",ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac",ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei",ZTDeviceInfo.getInstance().getDeviceId());

        // No dialog is opened for this request, yet mCallback still calls dismiss(), which has no
        // effect when the query already cleared mProgress.
        HttpManager.requestGet(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/service/create?", params, mCallback);
    }

    /**
     * Parses the create-order reply, stores the order id on payInfo and the shared IZTLibBase
     * state, and starts delivery.
     */
    private HttpManager.HttpCallback mCallback = new HttpManager.HttpCallback() {
        @Override
        public void onSuccess(String string) {
            dismiss();
            try {
                JSONObject jsonObject = new JSONObject(string);
                // A JSON object under "extra" is copied onto payInfo before the order id is read.
                if(jsonObject.has("extra")){
                    payInfo.setJsonExtra(jsonObject.getJSONObject("extra"));
                }
                // org.json's getString throws when order_id is absent, which goes to failure(); an
                // empty id is rejected by the check below.
                final String orderId = jsonObject.getString("order_id");
                if (orderId != null && orderId.length() != 0) {
                    payInfo.setOrderId(orderId);
                    IZTLibBase.setPayInfo(payInfo);
                    // Reports code 19 with the order id on the base handler, then starts delivery
                    // from that same runnable, so code 19 is always sent before delivery begins.
                    IZTLibBase.getInstance().getBaseHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = 0;
                            msg.put("order_id", orderId);
                            IZTLibBase.getInstance().sendMessage(19, msg);
                            notifyPayWithHttp(notifyCallBackListener);
                        }
                    });
                } else {
                    failure();
                  }

            } catch (JSONException e) {
                e.printStackTrace();
                failure();
            }

        }

        @Override
        public void onFailed(String s, int errorCode) {
            ZTGiantCommonUtils.ZTToast.showShort((Activity) mContext, s);
            failure();
        }

        // Shared by every failing path here: it dismisses any dialog and reports code 3 with
        // errcode -1.
        private void failure() {
            dismiss();
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            IZTLibBase.getInstance().sendMessage(3, msg);
        }
    };
    /**** CreateOrder end****/

    /**
     * 发货 start
     */

    private TencentListener notifyCallBackListener = new TencentListener() {

        @Override
        public void onSuccess(JSONObject json) {
            // Any reply that parses as JSON counts as delivered; its fields are not read before
            // code 3 with errcode 0 is sent.
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            IZTLibBase.getInstance().sendMessage(3, msg);
        }

        @Override
        public void realNameWindowsClose() {

        }

        @Override
        public void onFailure() {
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            IZTLibBase.getInstance().sendMessage(3, msg);
        }

    };

    /**
     * 通知服务器发货
     */
    private void notifyPayWithHttp(final TencentListener mTencentListener) {
        // Opens a new dialog and assigns it to mProgress, which both HTTP callbacks below dismiss.
        mProgress =  show("", "\u8bf7\u6c42\u4e2d...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", payInfo.getOrderId());
        params.put("pf", pf);
        params.put("pfkey", pfKey);
        params.put("openid", openId);
        // The token rules match queryWithHttp: QQ sends mPayToken twice, WeChat sends mAccessToken
        // with an empty pay_token.
        if(tencentLoginType == 2){
            params.put("openkey", mPayToken);
            params.put("type","qq");
            params.put("pay_token", mPayToken);
        }else if(tencentLoginType == 1){
            params.put("openkey", mAccessToken);
            params.put("pay_token", "");
            params.put("type","wx");
            Log.d(TAG,"notifyPayWithHttp wx openid:"+openId);
        }
        String path = "/service/notify/ysdk/";
        // Platform 111 uses the ysdkguangdiantong notify path instead of the ysdk one.
        if (ZTLibYsdk.getInstance().getPlatform() == 111) {
            path = "/service/notify/ysdkguangdiantong/";
        }
        String gameId = IZTLibBase.getUserInfo().get("game_id");
        // The URL is the create-order base, then the notify path, then the game id, then "?".
        HttpManager.requestGet(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + path + gameId + "?", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        dismiss();
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            if(mTencentListener != null){
                                mTencentListener.onSuccess(json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(mTencentListener != null) {
                                mTencentListener.onFailure();
                            }
                        }
                    }
                    @Override
                    public void onFailed(String result,int errorCode) {
                        ZTGiantCommonUtils.ZTToast.showShort((Activity)mContext, result);
                        dismiss();
                        if(mTencentListener != null) {
                            mTencentListener.onFailure();
                        }
                    }
                });
    }

    /**** 发货 end***/

    private void retryQuery() {
        // The counter goes up before the check. The first poll runs at count 0, and retries run at
        // counts 1 through 6, so there are at most 7 queries. Reaching count 7 reports failure,
        // and there is no delay between polls.
        queryPollingCount++;
        if (queryPollingCount < 7) {
            queryWithHttp(queryPollingListener);
        } else {
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            IZTLibBase.getInstance().sendMessage(3, msg);
        }
    }


    /**
     * Builds the dialog on the calling thread, but shows it on the UI thread only if the activity
     * is not finishing. It returns the dialog even when the dialog was never shown, or null if
     * building it threw.
     */
    private ProgressDialog show(String title, String msg) {
        try {
            final ProgressDialog pd = new ProgressDialog(mContext);
            if (pd.isShowing())
                pd.dismiss();
            if (title != null)
                pd.setTitle(title);
            pd.setMessage(msg);
            pd.setCancelable(true);
            if (null != mContext && !((Activity)mContext).isFinishing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("giant", "ProgressDialog  show exception :" + e.toString());
        }
        return null;
    }



    private void dismiss() {
        // If the activity is finishing, mProgress is left set and nothing is dismissed; exceptions
        // from dismiss are logged and swallowed.
        if (mProgress != null && null != mContext && !((Activity)mContext).isFinishing()) {
            try {
                mProgress.dismiss();
                mProgress = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
