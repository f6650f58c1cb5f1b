package com.je.game;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.galbevel.channel.ysdk.ZTLibYsdk;
import com.unity3d.player.UnityPlayer;

public class JeMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JeGlobal.init(getApplicationContext());
        JeGameUtility.JeCheckIL2CPPIntact(this, JeGameUtility.isInstalledLaunch(this));
        JeGameUtility.CheckUnityShaderCache(this, PreferenceManager.getDefaultSharedPreferences(this));
        setContentView(new UnityPlayer(this));
        HpStubHandler.Instance().init(this);
        ZTLibYsdk.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HpStubHandler.Instance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HpStubHandler.Instance().onResume();
    }

    @Override
    protected void onPause() {
        HpStubHandler.Instance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        HpStubHandler.Instance().onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HpStubHandler.Instance().onRestart();
    }

    @Override
    protected void onDestroy() {
        HpStubHandler.Instance().onDestroy();
        super.onDestroy();
    }
}
