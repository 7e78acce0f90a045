/*
 * Reports whether the device counts as online by combining the Wi-Fi, mobile and active-network
 * states from ConnectivityManager, with a connecting network counted the same as a connected one.
 */
package com.garsaza.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isWifiConnect = false;
            boolean isMobileConnect = false;
            boolean isActiveNetworkConnect = false;
            // A null NetworkInfo for a network type leaves its flag false.
            if (wifi != null) {
                isWifiConnect = wifi.isConnectedOrConnecting();
            }

            if (mobile != null) {
                isMobileConnect = mobile.isConnectedOrConnecting();
            }

            // Without an active network, fall back to the mobile network state
            if (activeNetwork != null) {
                isActiveNetworkConnect = activeNetwork.isConnectedOrConnecting();
            } else {
                isActiveNetworkConnect = isMobileConnect;
            }

            // The result is offline only when both Wi-Fi and the active (or fallback mobile) state
            // are down; for example, Wi-Fi off, no active network and mobile connecting gives
            // true.
            if (!isWifiConnect && !isActiveNetworkConnect) {
                return false;
            }
        } catch (Exception e) {
        }

        // This line is also reached after any exception inside the try block, so a failed lookup
        // reports online.
        return true;
    }
}
