/*
 * Checks the app's "start" action from both sides of sign-in. Signed out, the intent sets the
 * meeting-start flag and opens Welcome, and signing up carries on to the screen-capture consent.
 * Signed in, a fresh cleared task reaches the consent without a Welcome screen. Both runs go
 * through consentThenWidgetBack. It checks that the consent was sent out and that a new meeting
 * exists, calls the widget's back path on the shared projection, and returns the activity intent
 * that path started, so each run can assert where back leads.
 */
package com.zenvatix.screenmeet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjectionManager;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.utilities.SIAppProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.BackendServer;
import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
public class ImplicitShareActivityTest {

    /** Starts the meeting up to the system consent, then presses the widget's back button. */
    private static Intent consentThenWidgetBack(Host host, String room, String previousMeeting) {
        host.top(ScreenShareActivity.class);
        // The consent intent built by the system service is compared by component with the last
        // intent recorded in host.external.
        Intent consent = ((MediaProjectionManager) host.app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertEquals(consent.getComponent(), host.external.get(host.external.size() - 1).getComponent());
        // With previousMeeting null this only needs the room to have a meeting id; with the first
        // run's id it needs a newly created meeting.
        assertNotEquals(previousMeeting, BackendServer.meeting(room).id);

        // Taken before the back call, since eActivity is null once the host settles.
        Activity entry = ImplicitShareActivity.eActivity;
        // The consent hands SIAppProjection its context; the widget's back button calls this.
        SIAppProjection.sharedProjection().setContext(host.app);
        SIAppProjection.sharedProjection().launchMainActivityWithFurtherSendingToBackground(false);
        assertTrue(entry.isFinishing());
        Intent next = shadowOf(host.app).peekNextStartedActivity();
        host.settle();
        assertNull(ImplicitShareActivity.eActivity);
        return next;
    }

    @Test
    public void theStartIntentStartsTheMeetingAfterSignInOrAtOnce() {
        Host host = new Host();
        Servers.start(host.app.getString(R.string.base_url));
        host.allowOverlays();
        // Resolves whichever activity the manifest binds to the "start" action, then targets it by
        // package and class name.
        ActivityInfo info = host.app.getPackageManager().resolveActivity(new Intent("start"), 0).activityInfo;
        Intent start = new Intent("start").setClassName(info.packageName, info.name);

        // Nobody signed in: Welcome takes over and the meeting starts after sign-up.
        host.start(start);
        host.top(WelcomeActivity.class);
        assertTrue(ProjectionSession.sharedSession().state.getShouldStartTheMeetingAfterSignIn());
        host.signUp("Max", "max@example.com", "secret1");
        String room = BackendServer.user("max@example.com").roomId;
        Intent next = consentThenWidgetBack(host, room, null);
        assertEquals(MeetingActivity.class.getName(), next.getComponent().getClassName());

        // Signed in, from a fresh task: the meeting starts without Welcome; back hands over to Welcome.
        String first = BackendServer.meeting(room).id;
        host.start(new Intent(start).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        host.settle();
        assertNull(WelcomeActivity.eActivity);
        next = consentThenWidgetBack(host, room, first);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means this passes only if the extra is present and set to false.
        assertFalse(next.getBooleanExtra(WelcomeActivity.gotHereFromImplicitShareActivityAndShouldSendToBackground, true));
    }
}
