/*
 * Robolectric tests that start JeMainActivity and check what JeGameUtility and HpStubHandler
 * report or change: the startup checks, device figures, network type, install state, paths,
 * assets, shader cache and IL2CPP patch handling. setUp clears HpSdk's recorded lifecycle before
 * every test, and all but one test then build the activity through start(). touch() creates empty
 * files, and packageInfo() edits the package data that Robolectric serves. Together they set up
 * device state, and the assertions then read back files, preferences, logs or static fields.
 */
package com.je.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.je.config.GameConstants;
import com.je.game.boot.Boostrap;
import com.unity3d.player.UnityPlayer;
import com.ztgame.hpsdk.HpSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JeGameShellTest {

    /**
     * The Robolectric application, used for its directories, system services and preferences.
     */
    private Context app;
    /**
     * Kept so a test can drive the later lifecycle steps (pause, stop, restart, destroy) on the
     * same activity.
     */
    private ActivityController<JeMainActivity> controller;
    private JeMainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // HpSdk.lifecycle is static, so without clearing it events from an earlier test would sit
        // in front of the list compared in startRunsChecksAndHandsLifecycleToHpSdk.
        HpSdk.lifecycle.clear();
    }

    private void start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(JeMainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Creates any missing parent folders and an empty file, so a nested name such as
     * "Metadata/global-metadata.dat" works in one call.
     */
    private static File touch(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * Returns the package info Robolectric keeps internally, so a change to its fields is seen by
     * later package-manager lookups.
     */
    private PackageInfo packageInfo() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    @Test
    public void startRunsChecksAndHandsLifecycleToHpSdk() throws Exception {
        // Both files exist before start(), so their removal shows that the IL2CPP and shader
        // checks ran during startup.
        File stale = touch(app.getExternalFilesDir("il2cpp"), "libil2cpp.so");
        File shader = touch(new File(app.getExternalCacheDir(), "UnityShaderCache"), "a.bin");
        start();
        assertSame(activity, UnityPlayer.currentActivity);
        assertFalse("IL2CPP check ran", stale.exists());
        assertFalse("shader check ran", shader.exists());
        assertSame(activity, HpSdk.context);
        controller.pause().stop().restart().destroy();
        // The expected order follows from the calls: setup gives start and resume, and restart()
        // runs onRestart and then onStart, which adds a second start; no create event is expected.
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "restart", "start", "destroy"), HpSdk.lifecycle);
    }

    @Test
    public void figuresOfMemoryCpuAndDisk() {
        start();
        // Both figures are set to -1 first, so the values read afterwards must come from the
        // queryProcessPss calls.
        JeGameUtility.pssTotal = -1;
        JeGameUtility.cpuUsage = -1;
        JeGameUtility.queryProcessPss();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        JeGameUtility.queryProcessPss();
        assertEquals(JeGameUtility.processPss(), JeGameUtility.getPssTotal());
        assertEquals(0.0, JeGameUtility.getCpuUsage(), 0.001);
        // The arguments are 100 total, 20 free and 10 available blocks; with the shadow's
        // 4096-byte blocks the expected result is 10 * 4096 = 40960 bytes, which counts the
        // available blocks, not the free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        assertEquals(10L * 4096, JeGameUtility.GetFreeDiskSpace());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 300L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 300 * 1024 * 1024 bytes of available memory must come back as 300, so the figure is in
        // megabytes.
        assertEquals(300, JeGameUtility.getAvailMemory());
    }

    @Test
    public void networkType() {
        start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the result is -1.
        assertEquals(-1, JeGameUtility.GetNetworkType());
        // Each row holds the connection type, the mobile subtype and the expected code: Wi-Fi 1,
        // EDGE 2, HSPA 3, LTE 4, while NR and Ethernet both give 0.
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, 1},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, 3},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 4},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, 0},
                {ConnectivityManager.TYPE_ETHERNET, 0, 0}};
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], JeGameUtility.GetNetworkType());
        }
    }

    @Test
    public void installAndLaunchState() {
        start();
        packageInfo().firstInstallTime = 1000;
        packageInfo().lastUpdateTime = 1000;
        // Equal install and update times count as a first install.
        assertTrue(JeGameUtility.isFirstInstall(app));
        assertTrue(JeGameUtility.isInstalledLaunch(app));
        // The second call gives false, so the first one records that this install has been
        // launched.
        assertFalse(JeGameUtility.isInstalledLaunch(app));
        // A newer update time ends the first-install state and gives one more installed launch.
        packageInfo().lastUpdateTime = 2000;
        assertFalse(JeGameUtility.isFirstInstall(app));
        assertTrue(JeGameUtility.isInstalledLaunch(app));

        JeGameUtility.getInstalledVersion(app);
        // getInstalledVersion leaves 1 under FORCE_VERSION_KEY in the default preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("FORCE_VERSION_KEY", 0));
        SharedPreferences first = app.getSharedPreferences(GameConstants.PREFKEY_USER_FIRST_INSTALLED, Context.MODE_PRIVATE);
        // FIRST is read with a default of true, so this only shows that nothing has stored false
        // yet; getUserInstalled then stores false.
        assertTrue(first.getBoolean("FIRST", true));
        JeGameUtility.getUserInstalled(app);
        assertFalse(first.getBoolean("FIRST", true));
    }

    @Test
    public void channelApkPathAndFilePaths() {
        start();
        assertEquals("yingyongbao_union", JeGameUtility.getChannelInfo(app));
        assertEquals(app.getApplicationInfo().sourceDir, JeGameUtility.GetApkAbsPath());
        JeGameUtility.getFilePath(app);
        // getFilePath returns nothing that is checked here, so its effect is read from the logs
        // under GameConstants.TAG, which must hold both the internal and the external files path.
        assertTrue(ShadowLog.getLogsForTag(GameConstants.TAG).stream()
                .anyMatch(l -> l.msg.contains(app.getFilesDir().getPath()) && l.msg.contains(app.getExternalFilesDir(null).getPath())));
    }

    @Test
    public void assetChecks() {
        start();
        assertTrue(JeGameUtility.IsExistAppAsset("mars_share_sdk.xml", app.getAssets()));
        assertFalse(JeGameUtility.IsExistAppAsset("missing.xml", app.getAssets()));
        assertTrue(JeGameUtility.IsFileExistInStreamingAssets("mars_share_sdk.xml"));
        // a nested path: the framework's assets, which every app's AssetManager also lists
        assertTrue(JeGameUtility.IsFileExistInStreamingAssets("images/android-logo-mask.png"));
        assertFalse(JeGameUtility.IsFileExistInStreamingAssets("bin/Data/missing.bundle"));
    }

    @Test
    public void shaderCacheFollowsAppVersion() throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        File dir = new File(app.getExternalCacheDir(), "UnityShaderCache");
        File cached = touch(dir, "shader.bin");
        sp.edit().putString(GameConstants.PREFKEY_REMOVE_SHADER_APPVERSION, "1.0.0").commit();
        JeGameUtility.CheckUnityShaderCache(app, sp);
        assertTrue(cached.exists());
        sp.edit().putString(GameConstants.PREFKEY_REMOVE_SHADER_APPVERSION, "0.9.0").commit();
        JeGameUtility.CheckUnityShaderCache(app, sp);
        assertFalse(cached.exists());
        assertEquals("1.0.0", sp.getString(GameConstants.PREFKEY_REMOVE_SHADER_APPVERSION, ""));
    }

    @Test
    public void il2cppPatchCheck() throws Exception {
        start();
        File il2cpp = app.getExternalFilesDir("il2cpp");
        File patchs = app.getExternalFilesDir("il2cpp_patchs");
        touch(il2cpp, "Metadata/global-metadata.dat");
        touch(patchs, "libil2cpp.so");
        // With metadata in il2cpp, the library in il2cpp_patchs and a true flag, the check fails
        // and deletes both folders.
        assertFalse(JeGameUtility.JeCheckIL2CPPIntact(activity, true));
        assertFalse(il2cpp.exists());
        assertFalse(patchs.exists());

        // getExternalFilesDir creates the folder again; it now holds only other.txt, with no
        // metadata, so it is removed again.
        touch(app.getExternalFilesDir("il2cpp"), "other.txt");
        assertFalse(JeGameUtility.JeCheckIL2CPPIntact(activity, false));
        assertFalse("no metadata: il2cpp cleaned", il2cpp.exists());

        touch(app.getExternalFilesDir("il2cpp_patchs"), "libil2cpp.so");
        touch(patchs, "assets_bin_Data");
        // The check still returns false here, but Boostrap has been given il2cpp_patchs as its
        // data folder and the internal files folder as its native library folder.
        assertFalse(JeGameUtility.JeCheckIL2CPPIntact(activity, false));
        assertEquals(patchs.getPath(), Boostrap.dataDir);
        assertEquals(app.getFilesDir().getPath(), Boostrap.nativeLibDir);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // With external storage in an unknown state the check fails.
        assertFalse("no external storage", JeGameUtility.JeCheckIL2CPPIntact(activity, false));
    }

    @Test
    public void il2cppPatchZipsStagedByAbi() throws Exception {
        start();
        app.getExternalFilesDir("il2cpp_patchs");
        File bundles = app.getExternalFilesDir("bundles");
        // Patch zips go under bundles/patch; the check copies the ones for this device into
        // il2cpp_patchs_new and writes patch.ver there.
        touch(bundles, "patch/lib_arm64-v8a_libil2cpp.so.zip");
        touch(bundles, "patch/lib_armeabi-v7a_libil2cpp.so.zip");
        touch(bundles, "patch/assets_bin_Data.zip");
        File staged = app.getExternalFilesDir("il2cpp_patchs_new");
        // SUPPORTED_ABIS is a static final field, so it is set through reflection to give the
        // device one ABI.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        assertTrue(JeGameUtility.JeCheckIL2CPPIntact(activity, false));
        assertTrue(new File(staged, "lib_arm64-v8a_libil2cpp.so.zip").exists());
        assertFalse(new File(staged, "lib_armeabi-v7a_libil2cpp.so.zip").exists());
        assertTrue(new File(staged, "assets_bin_Data.zip").exists());
        assertTrue(new File(staged, "patch.ver").exists());
        // For x86_64 the armeabi-v7a library is staged; the arm64 zip from the first run is still
        // in the folder, so only the v7a file is asserted.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        assertTrue(JeGameUtility.JeCheckIL2CPPIntact(activity, false));
        assertTrue(new File(staged, "lib_armeabi-v7a_libil2cpp.so.zip").exists());
    }

    @Test
    public void antiCheatUser() {
        start();
        // The device id goes to userId and the account id to accountId, and entity is a fixed
        // prefix followed by the account id.
        HpStubHandler.Instance().setGiantHpStubUser("device-1", "acc-9");
        assertEquals(HpStubHandler.GIANT_HP_KEY, HpSdk.gameKey);
        assertEquals("acc-9", HpSdk.accountId);
        assertEquals("device-1", HpSdk.userId);
        assertEquals("qiuqiupaidui_acc-9", HpSdk.entity);
    }
}
