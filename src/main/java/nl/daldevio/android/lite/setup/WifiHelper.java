/*
 * Static checks used during setup: whether WiFi is connected, the current SSID or BSSID only while
 * connected, the platform version, and whether location is switched on. Each WiFi method builds a
 * fresh WifiAdmin and repeats the connection check before it reads values.
 */
package nl.daldevio.android.lite.setup;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lsd.easy.joine.lib.WifiAdmin;

import nl.daldevio.android.lite.plus.R;

public final class WifiHelper {

    /**
     * Check if the device is connected to a WiFi network.
     *
     * @return true if the device is connected to WiFi,
     *         false if not connected
     */
    public static boolean isWifiConnected(Context context) {
        WifiAdmin wifiAdmin = new WifiAdmin(context);
        String ssid = wifiAdmin.a();
        WifiInfo connectionInfo = wifiAdmin.b();

        return wifiAdmin.c().isWifiEnabled()
                && ssid.length() != 0
                && !"0x".equals(ssid)
                && !"<none>".equals(connectionInfo.getBSSID());
    }

    public static String getWifiSsid(Context context, boolean removeQuotes) {
        WifiAdmin wifiAdmin = new WifiAdmin(context);

        if (WifiHelper.isWifiConnected(context)) {
            // removeQuotes strips every double quote, so "\"Home\"" becomes Home. When WiFi is not
            // connected, a localized placeholder string is returned instead of null.
            return removeQuotes ? wifiAdmin.a().replace("\"", "") : wifiAdmin.a();
        }
        return context.getString(R.string.setup_disc_wifi_none_found);
    }

    public static String getWifiBssid(Context context) {
        WifiAdmin wifiAdmin = new WifiAdmin(context);
        return isWifiConnected(context) ? wifiAdmin.d() : null;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Method to check if the devices location is enabled.
     */
    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(
                        context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);

                // Any mode other than LOCATION_MODE_OFF counts as enabled, whatever its accuracy.
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                return true; // Assume location is on
            }
        } else {
            String locationProviders = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            // Before KitKat, a null or empty list of allowed providers means location is off.
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
