/*
 * Shows a splash screen with the app label in a custom typeface and the installed version name,
 * and sends the first-start or start analytics event. After 1500 ms it opens the welcome screen
 * and finishes itself only if the intent was sent. The delayed start is posted on splashHandler,
 * and onDestroy cancels it.
 */
package com.zenvatix.screenmeet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.utilities.SIInstallation;
import com.zenvatix.screenmeet.utilities.Typefaces;
import com.zenvatix.screenmeet.utilities.googlework.SIIntentResolver;

public class MainActivity extends AppCompatActivity {

    /**
     * Splash delay in milliseconds, passed to postDelayed.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500;
    private TextView splashMainLabel;
    /** Holds the delayed start of the welcome screen, which onDestroy drops. */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupMainLabel();

        Log.v("SI_Referrer", "Referrer: ");

        // Setup installation - to store install ID
        SIInstallation.id(getApplicationContext());
        // The check runs after SIInstallation.id has been given the application context, and its
        // result picks between the first-start event and the regular start event.
        if (SIInstallation.getIsFirstLaunch()) {
            SIAnalytic.sharedAnalytic().sendEvent(SIAnalyticEventType.SI_APP_FIRST_START);
        } else {
            SIAnalytic.sharedAnalytic().sendEvent(SIAnalyticEventType.SI_APP_START);
        }

        SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "LoginButton", false));

        // The handler posts to the looper of the thread that runs onCreate, which is the main
        // thread. After the delay the welcome screen opens, unless this screen is gone by then.
        splashHandler.postDelayed(new Runnable(){
            @Override
            public void run() {

                Intent mainIntent = new Intent(MainActivity.this, WelcomeActivity.class);

                // The splash finishes only when the resolver reports the welcome intent as sent;
                // otherwise this screen stays open.
                if(new SIIntentResolver().sendIntentIfItCanBeHandled(mainIntent, MainActivity.this)) {
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    private void setupMainLabel() {

        splashMainLabel = (TextView)findViewById(R.id.splashMainLabel);

        Typeface deskInterfaceFont = Typefaces.get(getApplicationContext(), "HelveticaNeueDeskInterface", "ttc");

        splashMainLabel.setTypeface(deskInterfaceFont);

        // Any failure while reading the package version is ignored, and the version label keeps
        // whatever text the layout gave it.
        try {
            Context c = getApplicationContext();
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            TextView versionLabel = (TextView)findViewById(R.id.versionLabel);
            versionLabel.setText(pInfo.versionName);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed start, so the welcome screen does not open after the splash
        // screen has already been destroyed, for example when the user leaves it early.
        splashHandler.removeCallbacksAndMessages(null);
    }
}
