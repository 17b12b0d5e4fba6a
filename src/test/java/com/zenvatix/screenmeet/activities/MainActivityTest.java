/*
 * Walks the launcher path. The splash shows its label typeface and the version, and stores an
 * app-first-start event. After 1.5 s it gives way to Welcome with Google sign-up hidden. A second
 * start stores app-start instead, and Back during the splash keeps Welcome from opening.
 */
package com.zenvatix.screenmeet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEvent;
import com.zenvatix.screenmeet.session.database.SIDaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Names of the analytic events still pending in the app's database, in fetch order.
     */
    private static List<String> storedEventNames() {
        List<String> names = new ArrayList<>();
        for (SIAnalyticEvent event : SIDaoSession.sharedSession().fetchPendingEvents()) names.add(event.getEventName());
        return names;
    }

    @Test
    public void launcherShowsTheSplashThenTheWelcomeScreenAndStoresTheStartEvent() {
        Host host = Host.launch();
        MainActivity splash = host.top(MainActivity.class);
        TextView label = (TextView) host.view("splashMainLabel");
        assertNotNull(label.getTypeface());
        assertEquals("1.0", host.text("versionLabel"));
        assertTrue(storedEventNames().contains("app-first-start"));

        host.advance(1500);
        assertTrue(splash.isFinishing());
        host.top(WelcomeActivity.class);
        assertEquals(View.VISIBLE, host.view("welcomeSignUpButton").getVisibility());
        assertEquals(View.VISIBLE, host.view("welcomeSignInButton").getVisibility());
        // Play services are missing on this host, so Google sign-up is hidden.
        assertEquals(View.GONE, host.view("welcomeGoogleSignUpButton").getVisibility());

        // Emptied so that only the second start's events are checked.
        SIDaoSession.sharedSession().removeAllEvents();
        host.start(splash.getIntent());
        host.top(MainActivity.class);
        assertTrue(storedEventNames().contains("app-start"));
        // The second start stores no app-first-start.
        assertTrue(!storedEventNames().contains("app-first-start"));

        // Back during the splash: the welcome screen does not open after it.
        host.back();
        // Idles the main looper for the splash's 1.5 s; getNextStartedActivity returns null only
        // if nothing was started in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
