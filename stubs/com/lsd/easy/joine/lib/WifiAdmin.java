package com.lsd.easy.joine.lib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the Wi-Fi provisioning helper's WifiAdmin (not served), names as the code calls
 * them: the phone's Wi-Fi state, read from the framework's WifiManager.
 */
public class WifiAdmin {

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID of the network the phone is on, as the framework gives it (in quotes); "" when the
     * phone is on no network (the framework's "<unknown ssid>").
     */
    public String a() {
        String ssid = b().getSSID();
        return WifiManager.UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    public WifiInfo b() {
        return wifiManager.getConnectionInfo();
    }

    public WifiManager c() {
        return wifiManager;
    }

    /**
     * The BSSID of the network the phone is on.
     */
    public String d() {
        return b().getBSSID();
    }
}
