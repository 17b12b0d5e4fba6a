/*
 * Forwards the system screen-on and screen-off broadcasts to the SIScreenStateCallback given to
 * the constructor; the receiver holds no other state and does not register itself.
 */
package com.zenvatix.screenmeet.captureservice.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SIScreenStateBroadcastReceiver extends BroadcastReceiver {
    public static String BCAST_SCREEN_ON = Intent.ACTION_SCREEN_ON;
    public static String BCAST_SCREEN_OFF = Intent.ACTION_SCREEN_OFF;
    private SIScreenStateCallback callback = null;

    public SIScreenStateBroadcastReceiver(SIScreenStateCallback cb) {
        callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent myIntent) {
        // With a null callback every broadcast is ignored, and actions other than the two screen
        // actions call nothing.
        if (callback != null) {
            if (myIntent.getAction().equals(BCAST_SCREEN_ON))
                callback.screenOn();
            if (myIntent.getAction().equals(BCAST_SCREEN_OFF))
                callback.screenOff();
        }
    }
}
