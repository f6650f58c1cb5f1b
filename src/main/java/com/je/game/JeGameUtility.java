/*
 * Static helpers for process, device and install state, most of them reaching the app through
 * UnityPlayer.currentActivity or a passed Context. queryProcessPss samples CPU time and
 * Debug.MemoryInfo into static fields that the processPss* and get* getters only read, so a caller
 * polls it first and then reads the cached numbers. Other helpers report disk, memory and network
 * status, and track installs and upgrades through PackageManager timestamps and SharedPreferences.
 * They also clear the Unity shader cache when the app version changes. JeCheckIL2CPPIntact
 * inspects the il2cpp and il2cpp_patchs folders under external files and copies patch zips into
 * il2cpp_patchs_new when pieces are missing.
 */
package com.je.game;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.je.config.GameConstants;
import com.je.game.boot.Boostrap;
import com.je.natives.LogHelper;
import com.je.util.HardwareUtils;
import com.je.util.IOUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class JeGameUtility  {

    /**
     * A single MemoryInfo object shared by queryProcessPss and getPssTotalImmediately; both refill
     * it in place rather than allocating a new one.
     */
    private static Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

    public static StringBuffer g_logBuffer = new StringBuffer();
    /**
     * Values cached by the last queryProcessPss call, in kilobytes as Debug.MemoryInfo reports
     * them. They stay 0 before the first call and, on API levels below 23, are never set at all.
     */
    public static int pssTotal = 0;
    public static long pssSystem = 0;
    public static long pssPrivateOther = 0;
    public static long pssGraphics= 0;
    public static long pssStack= 0;
    public static long pssCode = 0;
    public static long pssNativeHeap = 0;
    public static long pssJavaHeap = 0;
    public static long pss = 0;
    /**
     * Percent of one core's time this process used between the two most recent queryProcessPss
     * calls; it can exceed 100 when several threads run at once.
     */
    public static double cpuUsage = 0;
    /**
     * Previous CPU-time and elapsed-realtime samples in milliseconds, both 0 until the first call.
     */
    private static long lastCpuTime = 0;
    private static long lastWallTime = 0;

    public static void queryProcessPss() {
        long cpuTime = android.os.Process.getElapsedCpuTime();
        long wallTime = SystemClock.elapsedRealtime();
        // The first call only records a baseline, because lastWallTime is still 0. The wallTime
        // check also prevents a division by zero when two calls land in the same millisecond.
        // Example: 50 ms of CPU over 200 ms of wall time gives 100 * 50 / 200 = 25.0.
        if (lastWallTime > 0 && wallTime > lastWallTime) {
            cpuUsage = 100.0 * (cpuTime - lastCpuTime) / (wallTime - lastWallTime);
        }
        lastCpuTime = cpuTime;
        lastWallTime = wallTime;
        // getMemoryStat exists only from API 23, so older devices skip the whole memory breakdown.
        if (Build.VERSION.SDK_INT >= 23)
        {

            try {
                // Reset first, so that if a later parse throws, the fields not yet reached read 0
                // instead of numbers from the previous sample.
                pssSystem = 0;
                pssPrivateOther = 0;
                pssGraphics= 0;
                pssStack= 0;
                pssCode = 0;
                pssNativeHeap = 0;
                pssJavaHeap = 0;
                pss = 0;

                Debug.getMemoryInfo(memoryInfo);

                pss =  memoryInfo.getTotalPss();
                // pssTotal is an int copy of the same total, kept for getPssTotal.
                pssTotal = (int) pss;

                // Each summary stat comes back as a decimal string. Long.parseLong throws on null
                // or non-numeric text, which jumps to the catch and leaves the remaining fields at
                // 0.
                pssJavaHeap = Long.parseLong( memoryInfo.getMemoryStat("summary.java-heap"));
                pssNativeHeap = Long.parseLong( memoryInfo.getMemoryStat("summary.native-heap"));
                pssCode = Long.parseLong( memoryInfo.getMemoryStat("summary.code"));
                pssStack = Long.parseLong( memoryInfo.getMemoryStat("summary.stack"));
                pssGraphics= Long.parseLong( memoryInfo.getMemoryStat("summary.graphics"));
                pssPrivateOther = Long.parseLong( memoryInfo.getMemoryStat("summary.private-other"));
                pssSystem = Long.parseLong( memoryInfo.getMemoryStat("summary.system"));

            }
            catch (Exception e1)
            {
                Log.i("queryProcessPss" , "queryProcessPss error " + e1.toString());
            }
        }
    }
    /**
     * These getters return only the cached values; call queryProcessPss first to refresh them.
     */
    public static long processPss()
    {
        return pss;
    }
    public static long processPssJavaHeap()
    {
        return pssJavaHeap;
    }
    public static long processPssNativeHeap()
    {
        return pssNativeHeap;
    }

    public static long processPssCode() {
        return pssCode;
    }
    public static long processPssStack () {
        return pssStack;
    }
    public static long processPssGraphics()
    {
        return pssGraphics;
    }
    public static long processPssPrivateOther()
    {
        return pssPrivateOther;
    }
    public static long processPssSystem()
    {
        return pssSystem;
    }

    /**
     * Unlike getPssTotal, this samples right now by refilling the shared memoryInfo, and it leaves
     * the cached fields unchanged.
     */
    public static int getPssTotalImmediately()
    {
        Debug.getMemoryInfo(memoryInfo);

        return memoryInfo.getTotalPss();
    }

    public static int getPssTotal() {
        return pssTotal;
    }
    public static double getCpuUsage() {
        return cpuUsage;
    }

    public static long GetFreeDiskSpace()
    {
        try
        {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getAvailableBytes();
        }
        catch (Throwable e)
        {
            Log.i("GetFreeDiskSpace" , "java GetFreeDiskSpace " + e.toString());
        }

        // Reached only when StatFs throws, so a caller comparing against a minimum free size
        // treats the check as passed.
        return  Long.MAX_VALUE;
    }

    //available android memory: Mb
    public static long getAvailMemory() {
        // Needs UnityPlayer.currentActivity to be set and returns -1 when the service is
        // unavailable. Example: an availMem of 3,221,225,472 bytes / 1,048,576 = 3072 MB, with
        // integer division dropping any remainder.
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return -1;

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return  info.availMem / (1024 * 1024);
    }

    public static void ExitApp() {
        // The activity is finished first, then the process is killed, with System.exit as a
        // further stop.
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void CheckUnityShaderCache(Context activity, SharedPreferences sp)
    {
        // The do/while(false) lets each missing precondition break straight to the end without
        // nesting ifs.
        do {
            File cacheDir = activity.getExternalCacheDir();
            if (cacheDir == null) {
                break;
            }
            String shaderCachePath = cacheDir.getPath() + "/UnityShaderCache";
            File shaderCacheDir = new File(shaderCachePath);
            if (!shaderCacheDir.exists())
            {
                break;
            }
            String AppVersion = getAppVersion(activity);
            // Any stored version that differs from the current versionName, including the empty
            // default on the first run, triggers deletion. The current version is then saved, so
            // the cache is cleared once per version change, and only when the cache folder exists.
            String rmsAppVersion = sp.getString(GameConstants.PREFKEY_REMOVE_SHADER_APPVERSION, "");
            if (!AppVersion.equals(rmsAppVersion)) {
                LogHelper.logD("====================== CheckUnityShaderCache :" + shaderCachePath);
                LogHelper.logD("======================Need Delete Unity Shader Cache, AppVersion = " + AppVersion + ", RmsAppVersion = " + rmsAppVersion +"======================");
                // Only direct children are deleted. File.delete does not remove a non-empty folder
                // and its result is ignored, so count is the number of entries listed, not the
                // number removed.
                File[] subFile = shaderCacheDir.listFiles();
                if (subFile != null)
                {
                    int count = subFile.length;
                    for (File file :
                            subFile)
                    {
                        file.delete();
                    }
                    LogHelper.logD("======================Delete Unity Shader Cache End, " + count + " files has beed deleted======================");
                }

                // The version is saved even when listFiles returned null, so a failed listing is
                // not retried for the same version. commit writes synchronously before the method
                // returns.
                SharedPreferences.Editor et = sp.edit();
                et.putString(GameConstants.PREFKEY_REMOVE_SHADER_APPVERSION, AppVersion);
                et.commit();
            }
        }while (false);
    }
    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }


    //return -1 not connected  0 unknown  1 wifi  2 2G  3 3G  4 4G
    public static int GetNetworkType()
    {
        // Stays -1 when there is no connected active network, and also when any exception is
        // thrown, because the empty catch leaves the value unchanged.
        int netType = -1;

        try {

            Context context = UnityPlayer.currentActivity;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
            {
                netType = 0;
                return netType;
            }

            @SuppressLint("MissingPermission") NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
            {
                // Wi-Fi maps to 1, and mobile subtypes map to 2, 3 or 4 below. Any other
                // transport, such as Ethernet, maps to 0.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    netType = 1;
                }
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    int subType = networkInfo.getSubtype();
                    switch (subType){
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = 3;  //3G
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 4;  //4G
                            break;
                        //2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = 2;  //2G
                            break;
                        // Mobile subtypes that are not listed, including NETWORK_TYPE_NR and
                        // unknown, end up as 0.
                        default:
                            netType = 0;
                            break;
                    }
                }
                else
                {
                    netType = 0;
                }
            }

        }
        catch (Exception e)
        {
        }

        return netType;
    }


    @SuppressLint({"MissingPermission","NewApi", "ObsoleteSdkInt"})
    public static String getChannelInfo(Context context) {
        // Ignores context and returns the same fixed string on every call.
        String result = "yingyongbao_union";
        LogHelper.log("============  channel :" + result);
        return result;
    }

    /**
     * Returns nothing. It stores versionCode under FORCE_VERSION_KEY only when that code is higher
     * than the stored one, so a downgrade leaves the stored value in place. Example: stored 0 and
     * current 120 writes 120.
     */
    public static void getInstalledVersion(Context context) {

        try {
            String currentPackageName = context.getPackageName();

            int currentVersion = context.getPackageManager().getPackageInfo(currentPackageName, 0).versionCode;

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            int lastVersion = preference.getInt("FORCE_VERSION_KEY", 0);

            if (currentVersion > lastVersion) {
                LogHelper.logD(String.format("getInstalledVersion 当前版本大于上次版本  currentVersion: %s  lastVersion: %s", currentVersion, lastVersion));
                preference.edit().putInt("FORCE_VERSION_KEY", currentVersion).commit();
            }
            LogHelper.logD(String.format("getInstalledVersion currentVersion: %s  lastVersion: %s", currentVersion, lastVersion));

        } catch (Exception e) {
            LogHelper.logD(String.format("getInstalledVersion %s", e.toString()));
        }
    }


    /**
     * 根据包名获取上次更新时间
     * @param context
     * @return
     */
    public static long getPackageLastUpdateTime(Context context){
        // Stays 0 if the package lookup throws; getPackageFirstInstallTime below follows the same
        // pattern.
        long times = 0 ;
        String sPackageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(sPackageName, 0);
            times = pi.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * 根据包名获取首次安装时间
     * @param context
     * @return
     */
    public static long getPackageFirstInstallTime(Context context){
        long times = 0 ;
        String sPackageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(sPackageName, 0);
            times = pi.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    public static boolean isFirstInstall(Context context) {
        long firstInstallTime = getPackageFirstInstallTime(context);
        long lastUpdateTime = getPackageLastUpdateTime(context);
        // lastUpdateTime starts equal to firstInstallTime and moves on the first update over the
        // package. If both lookups fail, both values are 0, so this also returns true.
        if(firstInstallTime == lastUpdateTime){// 第一次安装
            return true;
        }else{
            return false;
        }
    }


    /**
     * Returns true once per new install or update. The first launch after lastUpdateTime advances
     * stores the new time and returns true, and later launches compare equal and return false.
     * Example: stored 0 and current 5000 returns true and stores 5000.
     */
    public static boolean isInstalledLaunch(Context context) {
        try {
            String currentPackageName = context.getPackageName();
            long currentUpdateTime = context.getPackageManager().getPackageInfo(currentPackageName, 0).lastUpdateTime;

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            long lastUpdateTime = preference.getLong(GameConstants.PREFKEY_INSTALLED_UPDATETIME_KEY, 0);

            boolean bResult = false;
            if (currentUpdateTime > lastUpdateTime) {
                LogHelper.logD(String.format("getInstalledSTime 当前版本大于上次版本  currentUpdateTime: %s  lastUpdateTime: %s", currentUpdateTime, lastUpdateTime));
                preference.edit().putLong(GameConstants.PREFKEY_INSTALLED_UPDATETIME_KEY, currentUpdateTime).commit();
                bResult = true;
            }
            LogHelper.logD(String.format("getInstalledSTime  currentUpdateTime: %s  lastUpdateTime: %s",currentUpdateTime, lastUpdateTime));
            return  bResult;

        } catch (Exception e) {
            LogHelper.logD(String.format("getInstalledSTime error : %s", e.toString()));
            // Any lookup or preference failure is reported as false, the same as "no new install".
            return false;
        }
    }

    public static void getUserInstalled(Context context) {

        // Opens a separate preferences file through JeGlobal. The FIRST flag defaults to true and
        // is set to false on the first call; the result is only logged, never returned.
        SharedPreferences prefs = JeGlobal.getSharedPreferences(GameConstants.PREFKEY_USER_FIRST_INSTALLED, Context.MODE_PRIVATE);
        String str = "不是第一次";
        if (prefs.getBoolean("FIRST", true)) {
            prefs.edit().putBoolean("FIRST", false).commit();
            str = "第一次";
        }

        LogHelper.logD(str);

    }


    public static void getFilePath(Context context) {
        // Logs only. getExternalFilesDir(null) prints as null when shared storage is unavailable.
        LogHelper.logD(String.format("getFilePath files: %s  cache: %s  externalFiles: %s",
                context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null)));
    }


    /**
     * Returns the installed base APK path, or an empty string when the lookup throws.
     */
    public static String GetApkAbsPath() {
        String apkFullPath = "";
        try {
            ApplicationInfo ai = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(
                    UnityPlayer.currentActivity.getPackageName(), 0);
            apkFullPath  =  ai.sourceDir;
        }
        catch (Exception e)
        {

        }
        return  apkFullPath;
    }
    /**
     * Opening the asset is the existence test. A successful open sets true and closes the stream,
     * while a missing asset throws IOException and leaves false. A failing close also lands in the
     * catch, but the result is already true.
     */
    public static boolean IsExistAppAsset(String strAssetFile, AssetManager mgr) {
        InputStream is = null;
        boolean isExist = false;
        try {
            is = mgr.open(strAssetFile);
            isExist = true;
            is.close();
        }
        catch (IOException e)
        {
            LogHelper.logE("IsExistAssetbundle  e:" +e.getMessage());
        }

        LogHelper.logD("IsExistAssetbundle  path:"+ strAssetFile + "  isExist: " + isExist);
        return isExist;
    }

    public static boolean IsFileExistInStreamingAssets(String fileName) {
        AssetManager assetManager = UnityPlayer.currentActivity.getApplicationContext().getAssets();
        try {
            // split into asset directory and file name
            int lastSlash = fileName.lastIndexOf('/');
            // Example: "data/a.bundle" lists the "data" folder and looks for "a.bundle". A name
            // with no slash lists the asset root through "". Only an exact entry name matches.
            String dirPath = lastSlash >= 0 ? fileName.substring(0, lastSlash) : "";
            String finalFile = lastSlash >= 0 ? fileName.substring(lastSlash + 1) : fileName;

            boolean bExist = Arrays.asList(assetManager.list(dirPath)).contains(finalFile);
            if (!bExist) {
                LogHelper.logD("IsFileExistInStreamingAssets srcfile = " + fileName + " || path=" + dirPath + " ||finalfile=" + finalFile);
            }
            return bExist;
        }
        catch (Throwable e)
        {
            // Any failure, including a null fileName, is logged and reported as false.
            e.printStackTrace();
            LogHelper.logD("IsFileExistInStreamingAssets failed1 " + fileName);
            return false;
        }
    }


    /**
     * Returns true only when this call copied at least one patch zip into il2cpp_patchs_new, both
     * zips are then present there, and patch.ver exists or was just created. Every other path
     * returns false.
     */
    public static boolean JeCheckIL2CPPIntact(@NonNull JeMainActivity activity, boolean bCleanDataMode) {
        Context appContext = activity.getApplication().getApplicationContext();
        File il2cppDir = appContext.getExternalFilesDir("il2cpp");
        File il2cppPatchsDir = appContext.getExternalFilesDir("il2cpp_patchs");
        // getExternalFilesDir returns null when shared storage is unavailable, and then nothing is
        // checked.
        if (il2cppDir == null || il2cppPatchsDir == null) {
            return false;
        }

        String il2cppPath = il2cppDir.getPath();
        String il2cppPatchPath = il2cppPatchsDir.getPath();

        //clean all il2cpp related
        if (bCleanDataMode) {
            LogHelper.logD("[JeCheckIL2CPPIntact] InstalledLaunch clean il2cppPath: " + il2cppPath);

            if (IOUtils.isExists(il2cppPath)) {
                IOUtils.delete(il2cppPath);
            }

            if (IOUtils.isExists(il2cppPatchPath)) {
                IOUtils.delete(il2cppPatchPath);
            }

            return false;
        }

        //check metadata intact
        String metadataPath = String.format("%s/Metadata/global-metadata.dat", il2cppPath);
        // A missing global-metadata.dat marks the il2cpp folder as incomplete, so the whole folder
        // is removed. Checking continues with the patch folder either way.
        if (!IOUtils.isExists(metadataPath)) {
            if (IOUtils.isExists(il2cppPath)) {
                LogHelper.logD("[JeCheckIL2CPPIntact] clean il2cppPath: " + il2cppPath);

                IOUtils.delete(il2cppPath);
            }
        }

        File il2cppPatchDir = new File(il2cppPatchPath);
        if (!il2cppPatchDir.exists()) {
            return false;
        }

        String soPath = String.format("%s/libil2cpp.so", il2cppPatchPath);
        String assetBundleDataPath = String.format("%s/assets_bin_Data", il2cppPatchPath);
        String patchPath = String.format("%s/.patch.data", il2cppPatchPath);



        //1. 直接提取
        boolean bPatchDataExist = IOUtils.isExists(patchPath);
        boolean bPatchSoExist = IOUtils.isExists(soPath);
        boolean bPatchBinExist = IOUtils.isExists(assetBundleDataPath);
        if (!bPatchDataExist && bPatchSoExist && bPatchBinExist) {
            LogHelper.logD("[JeCheckIL2CPPIntact] clean il2cppPatchPath: " + il2cppPatchPath);

            //Init Environment
            Boostrap.InitNativeLibBeforeUnityPlay(appContext.getFilesDir().getPath());
            Boostrap.InitNative_useDataDir(il2cppPatchPath, "");

            return false;
        }

        //check patch and so
        if (!bPatchSoExist || !bPatchBinExist) {
            LogHelper.logD("[JeCheckIL2CPPIntact] so and assets not find");

            //2. copy patch zips, wait next launch check intact
            File bundleDir = appContext.getExternalFilesDir("bundles");
            String bundlePath = bundleDir.getPath();

            File il2cppPatchNewDir = appContext.getExternalFilesDir("il2cpp_patchs_new");
            String il2cppPatchNewFileDir = il2cppPatchNewDir.getAbsolutePath();

            // Any ABI other than arm64-v8a, x86 included, takes the armeabi-v7a zip.
            String curCpuAbi = HardwareUtils.getCPUABI();
            String soZipSrcPath;
            String soZipDesPath;
            if (curCpuAbi.equals("arm64-v8a")) {
                soZipSrcPath = String.format("%s/patch/lib_arm64-v8a_libil2cpp.so.zip", bundlePath);
                soZipDesPath = String.format("%s/lib_arm64-v8a_libil2cpp.so.zip", il2cppPatchNewFileDir);
            }
            else {
                soZipSrcPath = String.format("%s/patch/lib_armeabi-v7a_libil2cpp.so.zip", bundlePath);
                soZipDesPath = String.format("%s/lib_armeabi-v7a_libil2cpp.so.zip", il2cppPatchNewFileDir);
            }

            String assetZipSrcPath = String.format("%s/patch/assets_bin_Data.zip", bundlePath);
            String assetZipDesPath = String.format("%s/assets_bin_Data.zip", il2cppPatchNewFileDir);

            //need copy
            boolean bNeedCopy = false;
            // Each zip is copied only when its source exists and its destination does not, so a
            // rerun never copies the same zip again.
            if (IOUtils.isExists(soZipSrcPath) && !IOUtils.isExists(soZipDesPath)) {
                LogHelper.logD("[JeCheckIL2CPPIntact] copy soZipPath to new");
                IOUtils.copyFile(soZipSrcPath, soZipDesPath);

                bNeedCopy = true;
            }

            //check assetZip
            if (IOUtils.isExists(assetZipSrcPath) && !IOUtils.isExists(assetZipDesPath)) {
                LogHelper.logD("[JeCheckIL2CPPIntact] copy assetZipPath to new");
                IOUtils.copyFile(assetZipSrcPath, assetZipDesPath);

                bNeedCopy = true;
            }

            // bNeedCopy is true only if a copy happened during this call. If both zips were
            // already in place from an earlier run, the method returns false.
            if (bNeedCopy) {
                //check copy file exist
                boolean bExist = false;
                // Both destination zips must exist. One zip copied now plus one left from an
                // earlier run still counts.
                if (IOUtils.isExists(soZipDesPath) && IOUtils.isExists(assetZipDesPath)) {
                    bExist = true;
                }

                if (bExist) {
                    String patchVerPath = String.format("%s/patch.ver", il2cppPatchNewFileDir);
                    File patchVerFile = new File(patchVerPath);
                    // patch.ver is written as a single zero byte, and an existing file is left
                    // untouched. A write failure returns false even though the zips were copied.
                    if (!patchVerFile.exists()) {
                        try {
                            LogHelper.logD("[JeCheckIL2CPPIntact] create new patch.ver");
                            FileOutputStream fos = new FileOutputStream(patchVerPath) ;
                            fos.write(0);
                            fos.flush();
                            fos.close();
                        }
                        catch (Exception e) {
                            LogHelper.logE("[JeCheckIL2CPPIntact] create patch.ver file msg:"+e.getMessage());
                            return false;
                        }
                    }

                    LogHelper.logD("[JeCheckIL2CPPIntact] checkNeedExtratResource");
                    return true;
                }
            }
        }

        return false;
    }
}
