/*
 * Reports from the active network of ConnectivityManager whether the device is online, and whether
 * that is over Wi-Fi. A missing service or no active network counts as offline.
 */
package com.zenvatix.screenmeet.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SIConnectivity {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and getActiveNetworkInfo gives null when no network is
        // active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo network = activeNetwork(context);
        // Returns true only for a connected Wi-Fi network, so a connected mobile network returns
        // false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
