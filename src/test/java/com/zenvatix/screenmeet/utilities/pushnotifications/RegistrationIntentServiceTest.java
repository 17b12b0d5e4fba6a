/*
 * Checks that sign-up registers the backend user id with Intercom, and that
 * RegistrationIntentService gives Intercom the push token, sets the sentTokenToServer preference
 * and logs "Token sent" under tag SI.
 */
package com.zenvatix.screenmeet.utilities.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.activities.MeetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import io.intercom.android.sdk.Intercom;
import push.PushTokenProvider;
import replacement.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void thePushTokenIsRegisteredAndTheCenterIsTold() {
        Host host = Host.signedUp("Sam", "sam@example.com");
        MeetingActivity meeting = host.top(MeetingActivity.class);
        // The Intercom registration uses the id the backend server gave this user.
        assertEquals(BackendServer.user("sam@example.com").id, Intercom.client().getRegistration().getUserId());

        // Play services are missing on this host, so MeetingActivity skips it: start it as it would.
        meeting.startService(new Intent(meeting, RegistrationIntentService.class));
        // Lets the started service and whatever it posts run before the results are checked.
        host.settle();
        assertEquals(PushTokenProvider.getToken(host.app), Intercom.client().getPushToken());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("sentTokenToServer", false));
        boolean handled = false;
        // Any "Token sent" entry among the SI logs counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SI")) handled |= item.msg.equals("Token sent");
        assertTrue(handled);
    }
}
