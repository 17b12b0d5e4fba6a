/*
 * Process-wide singleton holding the screen capture setup: the MediaProjection, display size and
 * density, orientation, a capture downscale factor, available memory and the recorded stop source.
 * setDefaultDisplay must run before the size, density and downscale getters return real values.
 * setContext must run before any launch method, since every Intent is built from and started with
 * that stored context. Width and height are stored in portrait order and swapped by the getters
 * according to the current orientation, which changeOrientation can update without a new display
 * call.
 */
package com.zenvatix.screenmeet.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zenvatix.screenmeet.activities.DrawActivity;
import com.zenvatix.screenmeet.activities.ImplicitShareActivity;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.WelcomeActivity;
import com.zenvatix.screenmeet.captureservice.orientation.SIOrientation;

public class SIAppProjection {

    int width;
    int height;
    int density;

    int flags;

    DisplayMetrics metrics;

    private Display defaultDisplay;
    private MediaProjection mediaProjection;
    private SIOrientation orientation;
    private String stopSource = "";
    private final int MAX_DENSITY = 2;
    /**
     * Stays 0 unless the display density scale exceeds MAX_DENSITY; see setDefaultDisplay.
     */
    int downScaleFactor = 0;
    long RAM = 0;

    public long getRAM() {
        return RAM;
    }

    /**
     * Stores the context used by the launch methods and samples the currently available memory
     * once; RAM keeps its previous value when the context is null.
     */
    public void setContext(Context context) {
        this.context = context;
        if (context != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            // available memory in megabytes
            RAM = mi.availMem / 0x100000L;
        }
    }

    private Context context;

    public static SIAppProjection sharedProjection() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final SIAppProjection INSTANCE = new SIAppProjection();
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public Display getDefaultDisplay() {
        return defaultDisplay;
    }

    public void setDefaultDisplay(Display defaultDisplay, DisplayMetrics metrics, int displayOrientation) {
        this.defaultDisplay = defaultDisplay;
        this.metrics = metrics;
        this.density = metrics.densityDpi;

        this.flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;

        Point displaySize = new Point();
        this.defaultDisplay.getRealSize(displaySize);
        // The real size is taken as reported in the given orientation, so in landscape x and y are
        // swapped to store portrait-order values: a 2400x1080 landscape reading stores width 1080
        // and height 2400.
        if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.width = displaySize.x;
            this.height = displaySize.y;
            orientation = SIOrientation.SIPortrait;
        } else {
            this.width = displaySize.y;
            this.height = displaySize.x;
            orientation = SIOrientation.SILandscape;
        }

        // The density scale is truncated before the comparison: 3.5 becomes 3, and 3 / 2 gives a
        // factor of 1, while 4.0 gives 2. Any scale below 3 leaves the factor unchanged.
        int densityInt = (int) metrics.density;
        if (densityInt > MAX_DENSITY) {
            downScaleFactor = densityInt / MAX_DENSITY;
        }
    }

    public DisplayMetrics getMetrics() {
        return this.metrics;
    }

    public void changeOrientation(SIOrientation orientation) {
        this.orientation = orientation;
    }


    // Getters

    public int getDensity() {
        return this.density;
    }

    /**
     * Returns the stored value that matches the current orientation: with width 1080 and height
     * 2400, portrait gives 1080 and landscape gives 2400.
     */
    public int getWidth() {
        return (this.orientation == SIOrientation.SIPortrait) ? this.width : this.height;
    }

    public int getHeight() {
        return (this.orientation == SIOrientation.SIPortrait) ? this.height : this.width;
    }

    public int getFlags() {
        return DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;
    }

    public void setStopSource(String stopSource) {
        this.stopSource = stopSource;
    }

    public String getStopSource() {
        return stopSource;
    }

    public int getDownScaleFactor() {
        return downScaleFactor;
    }

    /**
     * There are three cases. If the implicit share activity is open and the welcome activity is
     * not, the share task is removed and WelcomeActivity starts with the flag as the
     * GotFromImplicitActivity extra. If both are open, the share task is removed and
     * MeetingActivity starts only when the flag is false. With no share activity, MeetingActivity
     * starts directly.
     */
    public void launchMainActivityWithFurtherSendingToBackground(boolean furtherSendToBackground) {
        if (ImplicitShareActivity.eActivity != null && WelcomeActivity.eActivity == null) {
            ImplicitShareActivity.eActivity.finishAndRemoveTask();
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.putExtra("GotFromImplicitActivity", furtherSendToBackground);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else if (ImplicitShareActivity.eActivity != null) {
            ImplicitShareActivity.eActivity.finishAndRemoveTask();
            if (!furtherSendToBackground) launchMainProjectionActivity();
        } else {
            launchMainProjectionActivity();
        }
    }

    private void launchMainProjectionActivity() {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clearing the existing task leaves DrawActivity as the only activity in its new task.
     */
    public void launchDrawActivity() {
        Intent intent = new Intent(context, DrawActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    public SIOrientation getOrientation() {
        return orientation;
    }
}
