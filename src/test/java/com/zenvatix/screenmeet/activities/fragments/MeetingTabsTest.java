/*
 * Walks the settings and account tabs of the meeting screen after a real sign-up, editing fields
 * as a user would and then reading three places: the views, the shared ProjectionSession settings
 * and SIDaoSession share wording, and the account held by BackendServer. Values changed on the
 * server account only show once a tab is opened again, so each test sets them before calling open.
 * Fields the screen commits on the keyboard's done action are edited through done.
 */
package com.zenvatix.screenmeet.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.store.StoreActivity;
import com.zenvatix.screenmeet.activities.store.StoreDetailsActivity;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.meeting.SISettings;
import com.zenvatix.screenmeet.session.ProjectionSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.BackendServer;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingTabsTest {

    /** Opens the tab from another one, as the user does; the tab then fetches the profile. */
    private static void open(Host host, int tab) {
        // Another tab is selected first, 4 for tab 3 and 3 for any other, so the target is always
        // reached by a page change even if it was already showing; each step gets 1000 to run.
        ViewPager pager = (ViewPager) host.top(MeetingActivity.class).findViewById(R.id.main_content);
        pager.setCurrentItem(tab == 3 ? 4 : 3);
        host.advance(1000);
        pager.setCurrentItem(tab);
        host.advance(1000);
    }

    private static void done(Host host, String id, String text) {
        // Types the text, then fires the done action the field listens for, and settles so the
        // request it starts can answer.
        host.type(id, text);
        ((EditText) host.view(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
    }

    @Test
    public void settingsTabKeepsTheRoomPasswordQualityAndSwitches() {
        // Rita is signed up and logged out first so that another account holds a room name for the
        // taken check below; Sara's room starts as sara.
        Host host = Host.signedUp("Rita", "rita@example.com").dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click("account_logout_button").dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.signUp("Sara", "sara@example.com", "secret1");
        open(host, 3);
        SISettings settings = ProjectionSession.sharedSession().settings;
        assertEquals("sara", host.text("settingsRoomNameTextEdit"));
        assertEquals("localhost:8089/", host.text("settingsRoomDomainLabel"));

        // The room-name rule: letters, digits and underscores, at least one.
        String wrongName = host.app.getString(R.string.field_error_wrong_room_name);
        // A hyphen and an empty name both break the rule and show the error while typing, before
        // any done.
        host.type("settingsRoomNameTextEdit", "team-1");
        assertEquals(wrongName, ((EditText) host.view("settingsRoomNameTextEdit")).getError().toString());
        host.type("settingsRoomNameTextEdit", "");
        assertEquals(wrongName, ((EditText) host.view("settingsRoomNameTextEdit")).getError().toString());
        // RITA clashes with the first account's room, so the server refuses it and Sara's room
        // stays sara there.
        done(host, "settingsRoomNameTextEdit", "RITA");
        assertEquals("This room name is already taken", ((EditText) host.view("settingsRoomNameTextEdit")).getError().toString());
        assertEquals("sara", BackendServer.user("sara@example.com").roomId);
        // An accepted name reaches the server, the session settings, the share URL with its http
        // scheme and the share link shown without it.
        done(host, "settingsRoomNameTextEdit", "team_1");
        assertEquals("team_1", BackendServer.user("sara@example.com").roomId);
        assertEquals("team_1", settings.getRoomName());
        assertEquals("http://localhost:8089/team_1", SIDaoSession.sharedSession().getShareWording().getUrl());
        assertEquals("localhost:8089/team_1", host.text("share_link_center"));

        // Password types: custom, added to the link; dynamic, generated and replaced on notice.
        Spinner type = (Spinner) host.view("passwordType");
        assertEquals(View.GONE, host.view("settingsCustomPasswordLayout").getVisibility());
        // Item 1 turns protection on with a password the user types; addPasswordToLink puts it
        // into the share URL as a password query parameter.
        type.setSelection(1);
        host.advance(500);
        assertTrue(settings.getPasswordProtected());
        assertFalse(settings.getAutomaticallyChangePassword());
        assertTrue(host.view("settingsMeetingPasswordTextEdit").isEnabled());
        host.type("settingsMeetingPasswordTextEdit", "letmein");
        host.click("addPasswordToLink");
        assertEquals("letmein", settings.getPassword());
        assertEquals("http://localhost:8089/team_1?password=letmein", SIDaoSession.sharedSession().getShareWording().getUrl());
        // The field is cleared before the switch, so the six digits checked below are generated
        // and not left over from letmein.
        host.type("settingsMeetingPasswordTextEdit", "");
        // Item 2 makes the password automatic: the field is disabled and shows a generated
        // six-digit value, which a new value set on the settings replaces once the UI settles.
        type.setSelection(2);
        host.advance(500);
        assertTrue(settings.getAutomaticallyChangePassword());
        assertEquals(View.VISIBLE, host.view("settingsDynamicPasswordLayout").getVisibility());
        assertFalse(host.view("settingsMeetingPasswordTextEdit").isEnabled());
        assertTrue(settings.getPassword().matches("[0-9]{6}"));
        assertEquals(settings.getPassword(), host.text("settingsMeetingPasswordTextEdit"));
        settings.setPassword("024680", true);
        host.settle();
        assertEquals("024680", host.text("settingsMeetingPasswordTextEdit"));
        type.setSelection(0);
        host.advance(500);
        assertFalse(settings.getPasswordProtected());
        assertEquals(View.GONE, host.view("settingsCustomPasswordLayout").getVisibility());

        // Image quality is kept when the finger lifts, never below 7; a touch that does not move keeps it.
        SeekBar quality = (SeekBar) host.view("qualitySeekBar");
        int kept = settings.getImageQuality();
        // setProgress alone never calls onStopTrackingTouch, so the test calls the listener itself
        // for the finger lifting; with no move first the stored quality stays.
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        assertEquals(kept, settings.getImageQuality());
        // Progress 3 is below the floor and is stored as 7; 55 is above it and is stored as is.
        quality.setProgress(3);
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        assertEquals(7, settings.getImageQuality());
        quality.setProgress(55);
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        assertEquals(55, settings.getImageQuality());

        // Ask viewer name: the user's switch, until the administrator forces it on.
        Switch askName = (Switch) host.view("askViewerNameToggle");
        host.click("askViewerNameToggle");
        assertTrue(settings.getAskViewerName());
        host.click("askViewerNameToggle");
        assertFalse(settings.getAskViewerName());
        // The forced value comes in through host.restrict under forceAskViewerNameKey: true checks
        // and locks the switch and turns the setting on, false unlocks it again.
        host.restrict(Map.of(host.app.getString(R.string.forceAskViewerNameKey), true));
        assertTrue(askName.isChecked());
        assertFalse(askName.isEnabled());
        assertTrue(settings.getAskViewerName());
        host.restrict(Map.of(host.app.getString(R.string.forceAskViewerNameKey), false));
        assertTrue(askName.isEnabled());

        // One switch turns off both the tutorial and the tool tips in the stored preferences.
        host.click("switch_activate_tutorial");
        assertFalse(new UserPreferences(host.app).getTutorialShow());
        assertFalse(new UserPreferences(host.app).getToolTipShow());
    }

    @Test
    public void accountTabEditsTheProfileAndChangesThePassword() {
        Host host = Host.signedUp("Abe", "abe@example.com").dialogButton(DialogInterface.BUTTON_POSITIVE);
        open(host, 4);
        assertEquals("Abe", host.text("account_input_name"));
        assertEquals(host.app.getString(R.string.label_account_email), host.text("account_email_label"));
        done(host, "account_input_name", "Abe Lane");
        // The server account is looked up by the new address, which only finds it if the e-mail
        // change reached the server.
        done(host, "account_input_email", "abe.lane@example.com");
        BackendServer.User user = BackendServer.user("abe.lane@example.com");
        assertEquals("Abe Lane", user.name);
        assertEquals("Abe Lane", SIDaoSession.sharedSession().getUser().getName());
        assertEquals("abe.lane@example.com", SIDaoSession.sharedSession().getUser().getEmail());

        host.click("account_change_password_button");
        // The confirmation differs from the new password, so the error goes on the confirm field
        // and the server keeps secret1.
        host.type("account_new_password", "better1").type("account_confirm_password", "better2");
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(host.app.getString(R.string.field_error_confirm_password),
                ((EditText) host.view("account_confirm_password")).getError().toString());
        assertEquals("secret1", user.password);
        // Matching values close the dialog and store better1 on the server account fetched above.
        host.type("account_confirm_password", "better1");
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(host.dialog());
        assertEquals("better1", user.password);

        // A running trial: its days left, and the purchase goes to the store.
        assertEquals("Trial Plan", host.text("users_subscription"));
        assertEquals(host.app.getString(R.string.trial_ends_in), host.text("trialInfo"));
        // A new trial counts 14 days, and the period text carries a leading space.
        assertEquals(" 14 days", host.text("periodText"));
        host.click("account_buy_button");
        host.top(StoreActivity.class);
    }

    @Test
    public void planCardShowsWhatTheStoredPlanSays() {
        Host host = Host.signedUp("Pat", "pat@example.com").dialogButton(DialogInterface.BUTTON_POSITIVE);
        BackendServer.User user = BackendServer.user("pat@example.com");
        // Trial over: meetings left on credits, then ended.
        user.expiresOn = 0;
        user.credits = 2;
        open(host, 4);
        assertEquals("Trial Plan", host.text("users_subscription"));
        assertEquals("2 meetings left", host.text("periodText"));
        user.credits = 0;
        open(host, 4);
        assertEquals(host.app.getString(R.string.trial_end_dialog_title), host.text("trialInfo"));
        assertEquals(View.GONE, host.view("periodText").getVisibility());

        // Paid through the Play Store: managed there.
        user.expiresOn = System.currentTimeMillis() + 30 * 86400000L;
        user.plan = user.plan.deepCopy().put("is_trial", false).put("plan_period", "month").put("name", "Pro");
        // For playstore the buy button becomes a manage button and opens the app's store page,
        // read as the last external intent.
        user.processor = "playstore";
        open(host, 4);
        assertEquals("Pro Plan - Monthly", host.text("users_subscription"));
        assertEquals(host.app.getString(R.string.subscrip_manage_button_title), host.text("account_buy_button"));
        assertEquals(View.GONE, host.view("trial_period_layout").getVisibility());
        host.click("account_buy_button");
        assertEquals("market://details?id=com.zenvatix.screenmeet", host.external.get(host.external.size() - 1).getDataString());
        // Paid through Stripe, yearly: managed on the web page.
        user.plan = user.plan.deepCopy().put("plan_period", "year");
        user.processor = "stripe";
        open(host, 4);
        assertEquals("Pro Plan - Yearly", host.text("users_subscription"));
        host.click("account_buy_button");
        assertEquals(host.app.getString(R.string.subscription_web_page), host.external.get(host.external.size() - 1).getDataString());

        // A day pass counts down to its end; buying goes to the plan details.
        user.plan = user.plan.deepCopy().put("plan_period", "day").put("name", "Day Pass");
        // Three hours ahead, the countdown reads 02 or 03 hours, since time passes between here
        // and the render; a failure reports the text shown.
        user.expiresOn = System.currentTimeMillis() + 3 * 3600000L;
        open(host, 4);
        assertEquals("Day Pass", host.text("users_subscription"));
        assertTrue(host.text("periodText"), host.text("periodText").matches("Expires on: 0[23]:[0-5][0-9]:[0-5][0-9]"));
        // Buying a day pass opens the plan details, and back returns to the tabs for the next
        // case.
        host.click("account_buy_button");
        host.top(StoreDetailsActivity.class);
        host.back();

        // A group plan shows no card.
        user.plan = user.plan.deepCopy().put("is_group_plan", true);
        open(host, 4);
        assertEquals(View.GONE, host.view("subscriptionLayout").getVisibility());
    }

    @Test
    public void googleAccountLocksTheEmailAndHasNoPasswordChange() {
        Host host = Host.launch();
        host.advance(1500);
        host.click("welcomeSignInButton").click("signinWithGoogle").google("gina@example.com", "Gina");
        open(host, 4);
        assertEquals("gina@example.com", host.text("account_input_email"));
        assertEquals(host.app.getString(R.string.account_google_account_label), host.text("account_email_label"));
        // The e-mail of a Google account cannot be edited and the password change is hidden.
        assertFalse(host.view("account_input_email").isEnabled());
        assertEquals(View.GONE, host.view("account_change_password_button").getVisibility());
    }
}
