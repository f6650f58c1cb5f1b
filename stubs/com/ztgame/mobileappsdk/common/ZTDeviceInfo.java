/*
 * Replacement for the publisher's SDK (com.ztgame.mobileappsdk): this device's IP and MAC address
 * (first network interface that is up and not loopback) and its ANDROID_ID.
 */
package com.ztgame.mobileappsdk.common;

import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class ZTDeviceInfo {

    private static final ZTDeviceInfo instance = new ZTDeviceInfo();

    public static ZTDeviceInfo getInstance() {
        return instance;
    }

    /** The IPv4 address, or "" when there is none. */
    public String getAppIp() {
        NetworkInterface nif = findInterface();
        if (nif != null) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /** The MAC as "aa:bb:cc:dd:ee:ff", or "" when there is none. */
    public String getAppMac() {
        try {
            NetworkInterface nif = findInterface();
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    /** ANDROID_ID, or "" when it is not set. */
    public String getDeviceId() {
        String id = Settings.Secure.getString(IZTLibBase.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private NetworkInterface findInterface() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback()) {
                    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return nif;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return null;
    }
}
