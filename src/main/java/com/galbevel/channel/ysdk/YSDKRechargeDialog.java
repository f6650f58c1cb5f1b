/*
 * Confirms a purchase paid from an account balance: shows product name, price and balance, and
 * offers to buy now or top up first. onCreate binds the views and calls initData, which fills the
 * texts from mPayModule's pay info and then calls initByBalance. initByBalance tags btn_ysdk_ok
 * "1" when the balance covers the price and "2" otherwise. The recharge button re-queries the
 * balance, and a successful reply refreshes the view through initByBalance. OK dismisses and then
 * onClickOk acts on the tag; cancel dismisses and sends message 3 with errcode -1.
 */
package com.galbevel.channel.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKRechargeDialog extends Dialog
        implements android.view.View.OnClickListener {

    private TextView tv_ysdk_product_name, tv_ysdk_amount, tv_ysdk_balance, tv_ysdk_tip, btn_ysdk_recharge;
    private Button btn_ysdk_ok, btn_ysdk_cancel;
    /**
     * A decimal number as text, parsed by Float.valueOf and compared with the price in the same
     * unit.
     */
    private String balance = "0";
    private Context context;
    private PayModule mPayModule;

    private int getResourceId(Context context, String type, String resName) {
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    /**
     * 初始化弹出窗口，同时根据UI参数获取相关布局参数数据
     *
     * @param context
     */
    public YSDKRechargeDialog(Context context, PayModule payModule, String balance) {
        super(context, ResourceUtil.getStyleId(context, "com_galbevel_ysdk_login"));
        this.context = context;
        this.mPayModule = payModule;
        this.balance = balance;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化设置窗口特征
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Unlike the login dialog, this window wraps its content, so it shows as a box over the
        // caller.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this.context, "com_galbevel_ysdk_recharge"));

        tv_ysdk_product_name = findViewById(getResourceId(context, "id", "tv_ysdk_product_name"));
        tv_ysdk_amount = findViewById(getResourceId(context, "id", "tv_ysdk_amount"));
        tv_ysdk_balance = findViewById(getResourceId(context, "id", "tv_ysdk_balance"));
        tv_ysdk_tip = findViewById(getResourceId(context, "id", "tv_ysdk_tip"));

        btn_ysdk_ok = findViewById(getResourceId(context, "id", "btn_ysdk_ok"));
        btn_ysdk_recharge = findViewById(getResourceId(context, "id", "btn_ysdk_recharge"));
        btn_ysdk_cancel = findViewById(getResourceId(context, "id", "btn_ysdk_cancel"));

        btn_ysdk_cancel.setOnClickListener(this);
        btn_ysdk_recharge.setOnClickListener(this);
        btn_ysdk_ok.setOnClickListener(this);


        // If initData throws, for example on a balance string that is not a number, the labels
        // fall back to generic text and the tag is set to "2", so OK still leads to paytencent.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            tv_ysdk_product_name.setText("购买商品：");
            tv_ysdk_balance.setText("腾讯账户余额：");
            tv_ysdk_amount.setText("商品价格：");
            tv_ysdk_tip.setText("账户余额不足，是否充值后再次购买？");
            btn_ysdk_ok.setTag("2");
        }

    }


    /**
     * 初始化基础数据
     */
    public void initData() {
        tv_ysdk_product_name.setText("购买商品：" + mPayModule.getPayInfo().getProductName());
        // The amount is kept in hundredths; 600 is shown as 6.0.
        tv_ysdk_amount.setText("商品价格：" + mPayModule.getPayInfo().getAmount() / 100f + "元");
        initByBalance();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == getResourceId(context, "id", "btn_ysdk_ok")) {
            dismiss();
            // The dialog is dismissed before onClickOk, so the order or payment flow starts with
            // the dialog already closed.
            onClickOk();
        } else if (view.getId() == getResourceId(context, "id", "btn_ysdk_recharge")) {
            //查询余额
            mPayModule.queryWithHttp(queryCallBackListener);
        } else if (view.getId() == getResourceId(context, "id", "btn_ysdk_cancel")) {
            dismiss();
            ZTMessage mes = new ZTMessage();
            mes.errcode = -1;
            IZTLibBase.getInstance().sendMessage(3, mes);
        }
    }

    public void onClickOk() {
        // The tag is always set before this runs, by initByBalance or the fallback in onCreate;
        // any value other than "1" or "2" does nothing.
        if ("1".equals(btn_ysdk_ok.getTag().toString())) {
            //创建订单
            mPayModule.createOrderWithHttp();
        } else if ("2".equals(btn_ysdk_ok.getTag().toString())) {
            //拉起支付界面
            mPayModule.paytencent();
        }
    }

    private TencentListener queryCallBackListener = new TencentListener() {
        @Override
        public void onSuccess(JSONObject data) {

            try {
                // Only a reply with code 0 and a non-empty balance updates the view; any other
                // reply leaves the shown balance and tag unchanged.
                if (data.has("code") && data.getInt("code") == 0) {
                    if (data.has("balance") && !TextUtils.isEmpty(data.optString("balance"))) {
                        balance = data.optString("balance");

                        initByBalance();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure() {
            // A failed query is only logged; the dialog keeps its current state.
            Log.e("giant", "YSDKRechargeDialog  queryCallBackListener  onFailure......");
        }

        @Override
        public void realNameWindowsClose() {

        }
    };

    public void initByBalance() {
        // Example: balance "5.5" with amount 600 gives 5.5 < 6.0, so the tip asks to top up and
        // the tag becomes "2".
        Float balanceNum = Float.valueOf(balance);
        tv_ysdk_balance.setText("腾讯账户余额：" + balanceNum + "元");
        Float productAmount = mPayModule.getPayInfo().getAmount() / 100f;

        if (balanceNum >= productAmount) {
            tv_ysdk_tip.setText("是否确认购买该商品？");
            btn_ysdk_ok.setTag("1");
        } else {
            tv_ysdk_tip.setText("账户余额不足，是否充值后再次购买？");
            btn_ysdk_ok.setTag("2");
        }
    }
}
