/*
 * Applies only while the device is connected, the stored value is true and the current connection
 * is not Wi-Fi. A missing value or no connection leaves it unapplied.
 */
package com.zenvatix.screenmeet.utilities.googlework.restricitons;

import android.content.Context;

import com.zenvatix.screenmeet.utilities.SIConnectivity;

public class SIOnlyOnWifiRestriction extends SIRestriction{

    public SIOnlyOnWifiRestriction(String key) {
        this.key = key;
    }

    protected boolean isApplied(Context context) {
        if (!SIConnectivity.isConnected(context)) {
            return false;
        }

        return getValue() == null ? false : (boolean)getValue() ? !SIConnectivity.isConnectedWifi(context) : false;
    }
}
