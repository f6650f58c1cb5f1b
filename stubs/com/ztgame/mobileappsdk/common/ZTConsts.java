/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): the pay server's base address,
 * taken from the system property "ztgame.order.url" (default: a server on this machine).
 */
package com.ztgame.mobileappsdk.common;

public class ZTConsts {

    public static class Config {
        public static String CONFIG_V4_CREATE_ORDER_URL = System.getProperty("ztgame.order.url", "http://localhost:8090");
    }
}
