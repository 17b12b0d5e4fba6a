/*
 * Singleton that keeps the screen on with a full wake lock: lock creates and acquires a new lock
 * tagged PowerLock, and unlock releases the one from the latest lock call, so lock must come
 * first.
 */
package com.zenvatix.screenmeet.utilities;

import android.content.Context;
import android.os.PowerManager;

public class SIPowerLock {

    PowerManager.WakeLock wakeLock;
    String TAG = "PowerLock";

    public static SIPowerLock sharedLock() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final SIPowerLock INSTANCE = new SIPowerLock();
    }

    public void lock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }

    public void unlock() {
        wakeLock.release();
    }
}
