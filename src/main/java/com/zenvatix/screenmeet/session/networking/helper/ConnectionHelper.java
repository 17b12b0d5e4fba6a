package com.zenvatix.screenmeet.session.networking.helper;

import android.content.Context;

import com.zenvatix.screenmeet.utilities.SIConnectivity;

public class ConnectionHelper {

    /** Whether a network is connected, checked before a request is made. */
    public static boolean isConnectedToInternet(Context context) {
        return SIConnectivity.isConnected(context);
    }
}
