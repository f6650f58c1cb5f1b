/*
 * Shared constants: a log tag, a detection timeout, a web user-agent string, two policy page URLs
 * and the SharedPreferences names that JeGameUtility reads and writes.
 */
package com.je.config;

public class GameConstants {

    public static final String TAG = "Unity [JeNative]";
    public final static long DEFAULT_NODE_DETECT_TIMEOUT = 8000;    /* 默认的检测超时时间 单位毫秒 */

    /**
     * Not final, so any class can replace this value at run time, and every later reader sees the
     * replacement.
     */
    public static String WEB_USER_AGENT_STRING = "taikongsha";

    public static final String URL_PRIVACY_POLICY = "https://studio.example/privacy-tks";
    public static final String URL_PRIVACY_POLICY_DATA = "https://studio.example/user-tks";

    /**
     * PREFKEY_USER_FIRST_INSTALLED is used as a preferences file name in
     * JeGameUtility.getUserInstalled, not as a key; the update-time and shader-version keys are
     * read and written there too.
     */
    public static final String PREFKEY_INSTALLED_UPDATETIME_KEY = "installed_updatetime_key";
    public static final String PREFKEY_USER_FIRST_INSTALLED = "user_first_installed";
    public static final String PREFKEY_USER_LANUCH_TIMES = "user_launch_times";
    public static final String PREFKEY_IS_SHOW_INIT_PERMISSION = "Is_Show_Init_Permission";
    public static final String PREFKEY_PERMISSIONS_CLICKED = "permissions_clicked";
    public static final String PREFKEY_REMOVE_SHADER_APPVERSION = "Remove_Shader_AppVersion";
    public static final String PREFKEY_VERSIONUPDATESTATE = "VersionUpdateState";
    public static final String PREFKEY_SHOWVIDEO_ERROR = "ShowVideo_Error";
}
