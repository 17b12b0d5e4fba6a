/*
 * Drives the meeting screen after sign-up, once the post-sign-up dialog is accepted. It covers the
 * tab bar skipping its two empty slots and swapping active icons, and the invite link and share
 * chooser built from the stored share wording. It also covers the tutorial's steps with its stored
 * on/off preference, and the Start button's gates: network, Wi-Fi-only restriction, trial and
 * credits, overlay permission, consent and a revoked session. Two helpers read the view tree:
 * button finds a visible Button by its text, and icon reads which drawable resource a tab's icon
 * came from.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeHelper;
import com.zenvatix.screenmeet.session.database.SIDaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.BackendServer;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    /**
     * Depth-first search for a Button showing exactly text. Any view that isn't VISIBLE cuts off
     * its whole subtree, so null means no such button can be seen, which the tutorial checks rely
     * on.
     */
    private static Button button(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int icon(MeetingActivity meeting, int tab) {
        // The shadow records the resource id the tab's icon drawable was created from, so tests
        // compare against R.drawable ids.
        return shadowOf(meeting.tabLayout.getTabAt(tab).getIcon()).getCreatedFromResId();
    }

    @Test
    public void theTabsBounceOffTheEmptySlotsAndSwapTheirIcons() {
        Host host = Host.signedUp("Tess", "tess@example.com").dialogButton(DialogInterface.BUTTON_POSITIVE);
        MeetingActivity meeting = host.top(MeetingActivity.class);
        assertTrue(host.view("mainStartButton").getBackground() instanceof RippleDrawable);
        assertEquals(View.GONE, host.view("buttonProgressBar").getVisibility());
        // On arrival the meeting tab (0) shows its active icon and settings (3) shows its plain
        // one.
        assertEquals(R.drawable.tab_projection_active, icon(meeting, 0));
        assertEquals(R.drawable.tab_settings, icon(meeting, 3));

        // A swipe that lands on the first empty slot goes on to settings.
        meeting.viewPager.setCurrentItem(1);
        host.advance(1000);
        assertEquals(3, meeting.viewPager.getCurrentItem());
        assertEquals(R.drawable.tab_projection, icon(meeting, 0));
        assertEquals(R.drawable.tab_settings_active, icon(meeting, 3));
        // Going to 4 moves the active icon from settings to account.
        meeting.viewPager.setCurrentItem(4);
        host.advance(1000);
        assertEquals(R.drawable.tab_settings, icon(meeting, 3));
        assertEquals(R.drawable.tab_account_active, icon(meeting, 4));
        // From settings, the second empty slot leads back to the meeting page.
        meeting.viewPager.setCurrentItem(2);
        host.advance(1000);
        assertEquals(0, meeting.viewPager.getCurrentItem());
        assertEquals(R.drawable.tab_projection_active, icon(meeting, 0));
        // The empty tabs swallow touches.
        View emptyTab = ((LinearLayout) meeting.tabLayout.getChildAt(0)).getChildAt(1);
        assertTrue(emptyTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(0, meeting.viewPager.getCurrentItem());
    }

    @Test
    public void inviteOpensTheChooserWithTheStoredWordingAndTheLinkFollowsIt() {
        Host host = Host.signedUp("Ivy", "ivy@example.com").dialogButton(DialogInterface.BUTTON_POSITIVE);
        ShareWording wording = SIDaoSession.sharedSession().getShareWording();
        assertEquals("localhost:8089/ivy", host.text("share_link_center"));
        assertEquals(wording.getButtonURL(), host.text("text_share_link"));
        // A viewer list with nobody in it, while no meeting runs, leaves the invite screen as it is.
        IntentBroadcaster.send(new Intent(SIAttendeeHelper.ATTENDEE_LEAVE));
        host.advance(1000);
        assertNotEquals(View.VISIBLE, host.view("wait_viewers_container").getVisibility());

        host.click("share_button_center");
        // The share button's chooser is the last intent in host.external, and it wraps the send
        // intent with subject, text and sms_body.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ivy invites you to view a shared screen", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:8089/ivy"));
        assertEquals(wording.getSms(), send.getStringExtra("sms_body"));

        // A new password re-reads the stored wording for the link.
        SIDaoSession.sharedSession().getShareWordingDao().deleteAll();
        SIDaoSession.sharedSession().getShareWordingDao().insert(new ShareWording("s", "b", "sms", "https://example.com/other?password=1"));
        ProjectionSession.sharedSession().settings.setPassword("123456", true);
        host.settle();
        assertEquals("example.com/other", host.text("share_link_center"));

        // Opened with the "show invite dialog" extra (the viewer notification's new task), the screen shares at once.
        int sent = host.external.size();
        host.start(new Intent(host.app, MeetingActivity.class).putExtra("show invite dialog", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        host.settle();
        assertEquals(sent + 1, host.external.size());
        assertEquals(Intent.ACTION_CHOOSER, host.external.get(sent).getAction());
    }

    @Test
    public void theTutorialStepsFromWelcomeToItsEnd() {
        Host host = Host.signedUp("Theo", "theo@example.com").dialogButton(DialogInterface.BUTTON_POSITIVE);
        MeetingActivity meeting = host.top(MeetingActivity.class);
        View screen = meeting.getWindow().getDecorView();
        UserPreferences preferences = new UserPreferences(meeting);
        // The tutorial is up right after sign-up and pins the screen to portrait; leaving it
        // unpins.
        assertTrue(meeting.isTutorialActive());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, meeting.getRequestedOrientation());

        // Welcome -> the start step, which points at the Start button and only offers to exit.
        button(screen, "Next").performClick();
        host.advance(1000);
        assertTrue(meeting.isTutorialActive());
        // Null from button means the start step shows no visible Next.
        assertNull(button(screen, "Next"));
        button(screen, "Exit tutorial").performClick();
        host.advance(1000);
        assertFalse(meeting.isTutorialActive());
        // Exiting stores the preference as off, so later steps need it set back on.
        assertFalse(preferences.getTutorialShow());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, meeting.getRequestedOrientation());
        // With the tutorial off, the meeting steps stay hidden.
        meeting.tutorialHelper.showInviteViewersTutorial(host.text("share_link_center"));
        meeting.tutorialHelper.showViewerJoinedTutorial();
        assertFalse(meeting.isTutorialActive());

        // Switched on again: the invite step (as the meeting page shows it) -> skipped -> end.
        preferences.setTutorialShow(true);
        meeting.tutorialHelper.showInviteViewersTutorial(host.text("share_link_center"));
        host.advance(500);
        // Skip leads to the end step, which is still active and leaves the preference on until Got
        // it.
        button(screen, "Skip").performClick();
        host.advance(1000);
        assertTrue(meeting.isTutorialActive());
        assertTrue(preferences.getTutorialShow());
        button(screen, "Got it").performClick();
        host.advance(1000);
        assertFalse(meeting.isTutorialActive());
        assertFalse(preferences.getTutorialShow());

        preferences.setTutorialShow(true);
        meeting.tutorialHelper.showViewerJoinedTutorial();
        host.advance(500);
        assertTrue(meeting.isTutorialActive());
        // Start cleans whatever step is up.
        host.click("mainStartButton");
        assertFalse(meeting.isTutorialActive());
    }

    @Test
    public void startGoesToTheConsentScreenOnlyPastItsGates() {
        Host host = Host.signedUp("Sam", "sam@example.com").dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The active network is kept so it can be restored after a null one stands for no
        // connection.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.click("mainStartButton");
        // Dialog text is matched through its "message: " line in host.screen(), which also serves
        // as the assertion's failure message.
        assertTrue(host.screen(), host.screen().contains("message: " + host.app.getString(R.string.internet_connection_is_required)));
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Wi-Fi only, on a mobile network.
        host.restrict(Map.of(host.app.getString(R.string.allowSharingOnlyOnWifiKey), true));
        host.click("mainStartButton");
        assertTrue(host.screen().contains("message: " + host.app.getString(R.string.allowSharingOnlyOnWifiWarning)));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.restrict(Map.of());
        // Neither refused start created a meeting for the room.
        assertNull(BackendServer.meeting("sam"));

        // The trial is over and no credits are left: the server refuses.
        BackendServer.User user = BackendServer.user("sam@example.com");
        // The expiry is saved so it can be restored later; zero expiry and zero credits make the
        // server refuse the start.
        long expiresOn = user.expiresOn;
        user.expiresOn = 0;
        user.credits = 0;
        host.click("mainStartButton");
        assertEquals(host.app.getString(R.string.trial_end_dialog_title), host.text("trial_title_tv"));
        // The trial dialog has no left button, and the Start button is back to its idle text with
        // the progress bar hidden.
        assertEquals(View.GONE, host.view("trial_left_btn").getVisibility());
        assertEquals(View.GONE, host.view("buttonProgressBar").getVisibility());
        assertEquals(host.app.getString(R.string.start_screenmeet_button_text), host.text("mainStartButton"));
        assertNull(BackendServer.meeting("sam"));
        // The right button opens the store, which is left again with Back.
        host.click("trial_right_btn");
        host.top(com.zenvatix.screenmeet.activities.store.StoreActivity.class);
        host.back();

        // Only the expiry comes back; credits stay 0, and the start now goes through once overlays
        // are allowed.
        user.expiresOn = expiresOn;
        host.allowOverlays().click("mainStartButton");
        host.top(ScreenShareActivity.class);
        assertTrue(BackendServer.meeting("sam") != null);
        // The consent request leaves the app for the system UI package.
        assertEquals("com.android.systemui", host.external.get(host.external.size() - 1).getComponent().getPackageName());
        // Declined: back on the meeting screen, ready to start again.
        host.result(Activity.RESULT_CANCELED, null);
        host.top(MeetingActivity.class);
        assertEquals(host.app.getString(R.string.start_screenmeet_button_text), host.text("mainStartButton"));

        // A session the server no longer knows: its dialog's OK signs out.
        user.bearer = "revoked";
        host.click("mainStartButton");
        assertTrue(host.screen().contains("title: " + host.app.getString(R.string.projection_auth_warning_title)));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.top(WelcomeActivity.class);
        // OK on the auth warning leads to Welcome with the API manager signed out.
        assertFalse(com.zenvatix.screenmeet.session.networking.api.SIAPIManager.sharedManager().isLogged());
    }
}
