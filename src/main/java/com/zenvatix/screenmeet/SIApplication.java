package com.zenvatix.screenmeet;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zenvatix.screenmeet.session.ProjectionSession;

/**
 * Boots the session when the process starts and tells whether one of the app's screens is in
 * front.
 */
public class SIApplication extends Application {

    /** Set by the widget's screenshot button; the screenshot service takes the next frame then. */
    public static boolean isWaitForScreenShot = false;
    /** The frame the screenshot service took, shown by the drawing screen. */
    public static Bitmap lastScreenshot;

    private static int resumedActivities = 0;

    public static boolean isActivityVisible() {
        return resumedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
        ProjectionSession.sharedSession().boot(this, this);
    }
}
