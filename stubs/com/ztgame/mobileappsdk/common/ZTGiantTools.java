/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): whether this build is for
 * overseas, from the manifest's meta-data "ztgame_overseas".
 */
package com.ztgame.mobileappsdk.common;

public class ZTGiantTools {

    /** True only when the meta-data reads "true". */
    public static boolean isOverseas() {
        return "true".equals(ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext(), "ztgame_overseas"));
    }
}
