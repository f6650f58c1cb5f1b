/*
 * Shows a full-screen, transparent login chooser with two YSDK platform buttons, gated by a
 * privacy-consent checkbox. The constructor sizes the window and reads game_id once from
 * IZTLibBase user info. onCreate reads an optional bottom-margin fraction and passes it to
 * initCommView, which inflates the layout, places the button row and wires the clicks.
 * initCommView then calls initPrivateView and restores the saved consent state. The checkbox
 * listener keeps agreePrivacy and the stored "gup_ysdk_privacy_checked" flag in step, and onClick
 * starts no login until agreePrivacy is true; whether a background tap or the back key closes the
 * dialog depends on gameId.
 */
package com.galbevel.channel.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.ztgame.mobileappsdk.sdk.view.GAPopupUtils;
import com.ztgame.mobileappsdk.utils.ToastUtils;

public class YSDKLoginDialog extends Dialog implements View.OnClickListener {

    private ImageView img_giantysdk_qq, img_giantysdk_wechat, img_login_bg;
    private RelativeLayout rel_giantysdk_bg_lay;
    private Context context;
    /**
     * Points at this same dialog, so the anonymous listeners and onBackPressed can test isShowing
     * and dismiss it.
     */
    private YSDKLoginDialog loginDialog;
    private String gameId;
    private LinearLayout lin_login_sel, evvenia_ysdk_login_privacy;

    protected CheckBox privacyCheckBox;
    protected TextView privacyTextView;
    /**
     * Stays false until the restored flag or a checkbox change sets it; onClick reads it before
     * every login attempt.
     */
    protected boolean agreePrivacy = false;


    /**
     * Resolves a resource by name at runtime against the app's own package;
     * Resources.getIdentifier returns 0 when the name is not found.
     */
    private int getResourceId(Context context, String type, String resName) {
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    /**
     * 初始化弹出窗口，同时根据UI参数获取相关布局参数数据
     *
     * @param context
     */
    public YSDKLoginDialog(Context context) {
        super(context);
        this.context = context;
        loginDialog = this;

        // Requested here because a window feature must be set before content is added, and
        // setContentView only runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化设置窗口特征
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT on both sides makes the dialog cover the screen, so rel_giantysdk_bg_lay
        // can catch taps anywhere outside the button row.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        // 全屏之后隐藏虚拟按键NavigationBar
        GAPopupUtils.hideBottomUIMenu(getWindow().getDecorView());
        if (this.isShowing()) {
            GAPopupUtils.systemVisbleChange(getWindow().getDecorView());
        }


        // Read once at construction, so later changes to game_id in user info are not seen by this
        // dialog.
        gameId = IZTLibBase.getUserInfo().get("game_id");

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String marginBottomConfig = IZTLibBase.getUserInfo().get("config.ysdk.marginBottom");
        // Used when the config value is missing, empty or not a number; a value of "0.2" would
        // instead lift the button row by 20% of the screen's short side.
        float marginBottomPer = 0.1f;
        try {
            if (!TextUtils.isEmpty(marginBottomConfig)) {
                marginBottomPer = Float.valueOf(marginBottomConfig);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }



        // The last argument is the bottom-margin fraction; the first three fractions only shape
        // the logged image size below.
        initCommView(ResourceUtil.getLayoutId(this.context, "com_galbevel_ysdk_login"), 0.31f, 0.22f, 0.16f, marginBottomPer);
    }


    /**
     * @param resId   : layout
     * @param widthPer：宽占全屏的几分之几
     * @param buttonHeightPer： 按钮高占图片宽的几分之几
     * @param textHeightPer：  文字高占图片宽的几分之几
     * @param btmMlPer： 底部占屏幕高的几分之几
     */
    public void initCommView(int resId, float widthPer, float buttonHeightPer, float textHeightPer, float btmMlPer) {
        setContentView(resId);
        img_giantysdk_qq = findViewById(getResourceId(context, "id", "img_giantysdk_qq"));
        img_giantysdk_wechat = findViewById(getResourceId(context, "id", "img_giantysdk_wechat"));
        lin_login_sel = findViewById(getResourceId(context, "id", "lin_login_sel"));
        evvenia_ysdk_login_privacy = findViewById(getResourceId(context, "id", "evvenia_ysdk_login_privacy"));

        rel_giantysdk_bg_lay = findViewById(getResourceId(context, "id", "rel_giantysdk_bg_lay"));

        img_login_bg = findViewById(getResourceId(context, "id", "img_login_bg"));


        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);


        int screenheight = dm.heightPixels;
        int screenwidth = dm.widthPixels;

        ZTGiantCommonUtils.ZTLog.d("screenheight ： " + screenheight);
        ZTGiantCommonUtils.ZTLog.d("screenwidth ： " + screenwidth);

        // For a 1920-pixel-wide screen this is (int)(1920 * 0.31) = 595, and the logged height is
        // (int)(595 * 0.22) = 130.
        int layParamsWidth = (int) (screenwidth * widthPer);

        ZTGiantCommonUtils.ZTLog.d("img-width ： " + layParamsWidth);
        ZTGiantCommonUtils.ZTLog.d("img-height ： " + (int) (layParamsWidth * buttonHeightPer));


        //这个是背景图片，使用屏幕的短边进行取值
        int screenShortSide = screenheight < screenwidth ? screenheight : screenwidth;


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Based on the short side so the gap is the same in portrait and landscape; on 1080x1920
        // with 0.1 it is 108 pixels.
        layoutParams.bottomMargin = (int) (screenShortSide * btmMlPer);
        // Anchors the row to the bottom center; the bottom margin then raises it off the edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        lin_login_sel.setLayoutParams(layoutParams);


        img_giantysdk_qq.setOnClickListener(this);
        img_giantysdk_wechat.setOnClickListener(this);


        // Registering the listener makes the background clickable, so taps on it are consumed; the
        // dialog only closes when gameId is "5199".
        rel_giantysdk_bg_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginDialog.isShowing() && !TextUtils.isEmpty(gameId) && "5199".equals(gameId)) {
                    loginDialog.dismiss();
                }
            }
        });

        // For the same gameId the background image is removed, leaving only the button row over
        // the transparent window.
        if (!TextUtils.isEmpty(gameId) && "5199".equals(gameId)) {
            img_login_bg.setVisibility(View.GONE);
        }

        // Must run before the restore below, because it assigns privacyCheckBox and installs its
        // change listener. setChecked then fires that listener, which writes the same flag back.
        // If the checkbox view is absent, the exception is caught and agreePrivacy stays false, so
        // login stays blocked.
        initPrivateView();
        try{
            if("1".equals(IZTLibBase.getUserInfo().get("gup_ysdk_privacy_checked"))){
                privacyCheckBox.setChecked(true);
                agreePrivacy = true;
            }else{
                privacyCheckBox.setChecked(false);
                agreePrivacy = false;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {

        // Covers both login buttons: without consent a toast is shown and neither login type is
        // set.
        if(!agreePrivacy){
            ToastUtils.showToast(context, ResourceUtil.getStringId(context, "giantysdk_string_need_check_privacy"), Toast.LENGTH_SHORT);
            return;
        }

        // View ids are compared against ids resolved by name, since this class works without
        // generated R fields.
        if (view.getId() == (getResourceId(context, "id", "img_giantysdk_qq"))) {
            //QQ登录
            IZTLibBase.getInstance().setTencentLoginType(2);
            YSDKApi.login(ePlatform.QQ);
            // The dialog closes as soon as the login request is made; no login result is handled
            // in this class.
            this.dismiss();
        } else if (view.getId() == (getResourceId(context, "id", "img_giantysdk_wechat"))) {
            //WX登录
            IZTLibBase.getInstance().setTencentLoginType(1);
            YSDKApi.login(ePlatform.WX);
            this.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        ZTGiantCommonUtils.ZTLog.d("dialog stop  back----------gameId-" + gameId);
        if (loginDialog.isShowing() && !TextUtils.isEmpty(gameId)
                && ("5199".equals(gameId) || "5201".equals(gameId))) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }



    @SuppressWarnings("unchecked")
    public <T> T findCastViewById(String locationID) {
        int id = ResourceUtil.getId(context, locationID);
        return (T) findViewById(id);
    }

    /**
     * Looks up the privacy text and checkbox, makes the surrounding areas toggle the checkbox, and
     * builds the consent sentence with tappable parts.
     */
    protected void initPrivateView(){
        privacyTextView = findCastViewById("evvenia_ysdk_id_privacy_check_text");
        privacyCheckBox = findCastViewById("evvenia_ysdk_id_privacy_check_box");


        // The two board views are wired only when the text view exists. They toggle through
        // performClick, so the change listener runs as if the box itself were tapped.
        if(privacyTextView != null) {
            View view = findCastViewById("evvenia_ysdk_privacy_view_board");
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (privacyCheckBox != null) {
                            privacyCheckBox.performClick();
                        }
                    }
                });
            }
            view = findCastViewById("evvenia_ysdk_id_privacy_view_board_end");
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (privacyCheckBox != null) {
                            privacyCheckBox.performClick();
                        }
                    }
                });
            }
        }

        if(privacyCheckBox != null){
            //多渠道协议 勾选事件
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the in-memory gate and the persisted flag equal, so the next dialog
                    // instance restores the same choice in initCommView.
                    YSDKLoginDialog.this.agreePrivacy = isChecked;
                    if(isChecked){
                        IZTLibBase.getUserInfo().set("gup_ysdk_privacy_checked","1");
                    }else{
                        IZTLibBase.getUserInfo().set("gup_ysdk_privacy_checked","0");
                    }
                }
            });
        }


        if(privacyTextView != null){
            String string_pre = ResourceUtil.getStringForResName(context, "giantysdk_string_please_login_read");
            String string_uagr = ResourceUtil.getStringForResName(context, "giantysdk_string_privacy_user_policy");
            String string_separator = ResourceUtil.getStringForResName(context, "giantysdk_string_private_separator");
            String string_private = ResourceUtil.getStringForResName(context, "giantysdk_string_privacy_policy");
            // The sentence is prefix + user-policy name + separator + privacy-policy name, so each
            // part is found inside it.
            String sPrivacy =string_pre + string_uagr + string_separator + string_private;

            // indexOf gives the first occurrence. If a policy name also appears earlier in the
            // sentence, its link lands on that earlier text instead.
            final  int index[] = new int[]{sPrivacy.indexOf(string_uagr), sPrivacy.indexOf(string_private)};

            SpannableStringBuilder ssb = new SpannableStringBuilder(sPrivacy);
            // The prefix span toggles the checkbox, so tapping the lead-in text also gives or
            // withdraws consent.
            try {
                ClickableSpan click = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if(privacyCheckBox != null){
                            privacyCheckBox.performClick();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        // Drawn without underline and in the named color, so the prefix looks like
                        // plain text while still being tappable.
                        ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "giantysdk_color_font_content_67")));
                    }
                };
                ssb.setSpan(click, 0, string_pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Throwable e){
                e.printStackTrace();
            }

            // The user-policy link asks IZTLibBase to run "openUserPolicy"; it does not change
            // consent.
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    IZTLibBase.getInstance().callFunction("openUserPolicy", null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "giantysdk_color_font_content_67")));
                }
            };
            ssb.setSpan(click, index[0], index[0]+string_uagr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A separate UnderlineSpan is added because the ClickableSpan turns its own underline
            // off; this keeps the two policy names underlined but not the prefix.
            ssb.setSpan(new UnderlineSpan(), index[0], index[0]+string_uagr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan click2 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    IZTLibBase.getInstance().callFunction("openPrivacyPolicy", null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "giantysdk_color_font_content_67")));
                }
            };
            // Same pattern for the privacy-policy name, which calls "openPrivacyPolicy".
            ssb.setSpan(click2,index[1],index[1]+string_private.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new UnderlineSpan(), index[1], index[1]+string_private.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // ClickableSpan taps are only delivered with LinkMovementMethod set; the transparent
            // highlight hides the tint drawn on a tapped span.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            privacyTextView.setText(ssb);
        }
    }
}
