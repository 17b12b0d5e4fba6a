/*
 * Checks when the trial reminder dialog appears on the meeting screen, reading its title from
 * whatever dialog is on screen. The last-shown date is written directly into UserPreferences, and
 * the dialog is brought up by a relaunch, a pause and resume, or a broadcast of a successful
 * meeting, with the server account's expiry and credits set beforehand.
 */
package com.zenvatix.screenmeet.activities.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MainActivity;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.store.StoreActivity;
import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private static final long DAY = 86400000L;
    private Host host;

    /** The title of the trial dialog on screen, or null. */
    private String trialTitle() {
        Dialog dialog = host.dialog();
        // Null when no dialog is shown or when the dialog shown has no trial title view.
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.trial_title_tv);
        return title == null ? null : title.getText().toString();
    }

    private void lastShown(long ago) {
        // Stores the last-shown date as the given number of milliseconds before now.
        new UserPreferences(host.app).setTrialDialogShowDate(System.currentTimeMillis() - ago);
    }

    /** The user comes back to the meeting screen. */
    private void resume() {
        host.stack.get(host.stack.size() - 1).pause().resume();
        host.settle();
    }

    /** The user opens the app anew: a new meeting screen signs the user in again. */
    private void relaunch() {
        host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        host.advance(1500).top(MeetingActivity.class);
    }

    private void assertTrialTitle(String expected) {
        // host.until waits on the title; the assertion after it reports the title actually shown
        // if it never matched.
        host.until(() -> expected.equals(trialTitle()));
        assertEquals(expected, trialTitle());
    }

    /** What the socket connection does when the server's statistics call the meeting successful. */
    private void meetingSucceeded() throws Exception {
        // The statistics are marked successful before the broadcast, as the socket connection
        // would have set them.
        ProjectionSession.sharedSession().meetingStatistics.parseStatisticsFromJson(
                new JSONObject().put("meeting-successful", true));
        IntentBroadcaster.send(new Intent(ProjectionSession.MEETING_SUCCESS));
    }

    @Test
    public void duringTheTrialTheReminderShowsTheDaysLeftOnceInThreeDays() {
        host = Host.signedUp("Tia Trial", "tia@example.com");
        // Three days since the last dialog shows it on relaunch; after it is dismissed, resuming
        // shows nothing, even with the date set two days back.
        lastShown(3 * DAY);
        relaunch();
        assertTrialTitle("Your trial ends in 14 days");
        host.click("trial_left_btn");
        resume();
        assertNull(trialTitle());
        lastShown(2 * DAY);
        resume();
        assertNull(trialTitle());
    }

    @Test
    public void onAUsagePlanTheDialogsCountMeetingsLeftThenEndWithAPurchaseButton() throws Exception {
        host = Host.signedUp("Uma Usage", "uma@example.com");
        BackendServer.User user = BackendServer.user("uma@example.com");
        user.expiresOn = 0;
        user.credits = 2;
        // Only a day since the last dialog, yet the credit-based reminder shows on relaunch.
        lastShown(DAY);
        relaunch();
        assertTrialTitle("Remaining in your trial: 2 meetings");
        host.click("trial_left_btn");

        user.credits = 1;
        // Each successful meeting brings the dialog back with the server's current credits.
        meetingSucceeded();
        assertTrialTitle("Remaining in your trial: 1 meetings");
        host.click("trial_left_btn");
        user.credits = 0;
        meetingSucceeded();
        assertTrialTitle("Your trial has ended");
        // At zero credits the dialog has no left button, only the purchase that opens the store,
        // and it is still there on return.
        assertEquals(View.GONE, host.view("trial_left_btn").getVisibility());
        host.click("trial_right_btn");
        host.top(StoreActivity.class);

        host.back();
        host.top(MeetingActivity.class);
        assertEquals("Your trial has ended", trialTitle());
    }
}
