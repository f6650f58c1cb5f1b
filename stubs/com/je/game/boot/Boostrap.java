/*
 * Stand-in for the engine's native boot library, which loads a patched IL2CPP build: not rebuilt.
 * It keeps the folders it is told.
 */
package com.je.game.boot;

public class Boostrap {

    public static String nativeLibDir;
    public static String dataDir;
    public static String apkPath;

    public static void InitNativeLibBeforeUnityPlay(String libDir) {
        nativeLibDir = libDir;
    }

    public static void InitNative_useDataDir(String dir, String apk) {
        dataDir = dir;
        apkPath = apk;
    }
}
