/*
 * Drives the sign-in screens as a user would, through Host clicks and typing, and checks three
 * things after each step: the screen on top, the dialog text parsed from the screen dump, and the
 * user stored in the shared SIDaoSession, compared with the accounts BackendServer keeps. Logging
 * out from the account tab returns to the welcome screen with no stored user, and later steps
 * start from that state. Late replies are tested by holding AsyncTask work in a list and running
 * it only after the screen has been left.
 */
package com.zenvatix.screenmeet.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.database.SIDaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import replacement.BackendServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in flows from their screens against the replacement backend. The backend lives for the
 * whole class, so each test uses its own addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * JUnit builds a new instance for each test, so every test starts from its own launch,
     * advanced by 1500 before the first step.
     */
    private final Host host = Host.launch().advance(1500);

    private CharSequence error(String id) {
        return ((TextView) host.view(id)).getError();
    }

    private String message() {
        // With (?s) the greedy .* spans lines and lands on the last dialog section whose first
        // line is a title or message, and only that line's text is kept: a dump ending in ==
        // dialog, then title: Oops, gives Oops. A dump with no dialog does not match and comes
        // back whole, so a failed assertion shows the full screen.
        return host.screen().replaceAll("(?s).*== dialog\n(title|message): ([^\n]*).*", "$2");
    }

    private User stored() {
        return SIDaoSession.sharedSession().getUser();
    }

    /**
     * Confirms the logout dialog and checks that the welcome screen is on top with no stored user,
     * the state the next sign-in starts from.
     */
    private void logOutFromTheAccountTab() {
        host.click("account_logout_button").dialogButton(BUTTON_POSITIVE);
        host.top(WelcomeActivity.class);
        assertNull(stored());
    }

    private void relaunch() {
        // A launcher intent to MainActivity, as tapping the app icon sends, followed by 1500 for
        // the start-up to run.
        host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.app, MainActivity.class));
        host.advance(1500);
    }

    @Test
    public void signUpWithEmailCreatesTheAccountAndOpensTheMeetingScreen() {
        host.signUp("Ann Lee", "ann@example.com", "secret1");
        host.top(MeetingActivity.class);
        assertEquals("Ann Lee", BackendServer.user("ann@example.com").name);
        assertEquals(BackendServer.user("ann@example.com").bearer, stored().getBearer());
        // The link path is the sign-up name lowercased without its space: Ann Lee gives annlee, as
        // Cid Moe gives cidmoe below.
        assertEquals("localhost:8089/annlee", host.text("share_link_center"));
    }

    @Test
    public void signUpShowsTheValidatorsErrorOrTheServersMessage() {
        // Bo is under three characters and bob@example fails the email check while secret1 passes;
        // the errors stop the flow before any request, so no dialog opens and the server has no
        // account.
        host.signUp("Bo", "bob@example", "secret1");
        host.top(SignUpActivity.class);
        assertEquals("Enter a name of at least 3 characters", error("input_name"));
        assertEquals("Enter a valid email address", error("input_email"));
        assertNull(error("input_password"));
        assertNull(host.dialog());
        assertNull(BackendServer.user("bob@example"));

        host.back();
        // A valid account is created first, so the second sign-up with the same address but
        // another name must be refused by the server.
        host.signUp("Bob Ray", "bob@example.com", "secret1");
        logOutFromTheAccountTab();
        host.signUp("Bob Other", "bob@example.com", "secret2");
        host.top(SignUpActivity.class);
        assertEquals("An account with this e-mail already exists", message());
        assertTrue(host.view("btn_signup").isEnabled());
        assertEquals("Bob Ray", BackendServer.user("bob@example.com").name);
    }

    @Test
    public void logInWithEmailStoresTheUserOrShowsTheErrorDialog() {
        host.signUp("Cid Moe", "cid@example.com", "secret1");
        logOutFromTheAccountTab();

        // A wrong password brings the server's refusal as a dialog and stores nothing.
        host.click("welcomeSignInButton").type("input_email", "cid@example.com").type("input_password", "wrong12").click("btn_login");
        assertEquals("Login or password incorrect.", message());
        assertNull(stored());
        host.dialogButton(BUTTON_POSITIVE).type("input_password", "secret1").click("btn_login");
        host.top(MeetingActivity.class);
        assertEquals("cid@example.com", stored().getEmail());
        assertEquals("Trial", stored().getPlan().getName());
        assertEquals("localhost:8089/cidmoe", SIDaoSession.sharedSession().getShareWording().getButtonURL());
    }

    @Test
    public void googleSignInFromWelcomeCreatesTheAccountThenLogsIn() {
        // A failed Google step shows its error, and no progress dialog stays behind it.
        host.top(WelcomeActivity.class).googleSignIn();
        // A cancelled result with no data ends the Google step; the message is the
        // google_auth_error text followed by 8.
        host.result(Activity.RESULT_CANCELED, null);
        assertEquals(host.app.getString(R.string.google_auth_error) + 8, message());
        assertNull(host.dialogButton(BUTTON_POSITIVE).dialog());

        host.top(WelcomeActivity.class).googleSignIn();
        host.google("dee@example.com", "Dee Google");
        host.top(MeetingActivity.class);
        assertEquals("google", BackendServer.user("dee@example.com").regMedium);
        assertEquals(1, (int) stored().getAuthType());
        logOutFromTheAccountTab();

        // The same cancel-then-succeed Google flow is repeated from the login screen, where the
        // existing account is signed in rather than created.
        host.click("welcomeSignInButton").top(LoginActivity.class).googleSignIn();
        host.result(Activity.RESULT_CANCELED, null);
        assertNull(host.dialogButton(BUTTON_POSITIVE).dialog());
        host.top(LoginActivity.class).googleSignIn();
        host.google("dee@example.com", "Dee Google");
        host.top(MeetingActivity.class);
        assertEquals("dee@example.com", stored().getEmail());
    }

    @Test
    public void googleSignInOfAnEmailAccountLeadsToTheEmailSignIn() {
        host.signUp("Eve Ash", "eve@example.com", "secret1");
        logOutFromTheAccountTab();

        host.top(WelcomeActivity.class).googleSignIn();
        host.google("eve@example.com", "Eve Google");
        assertEquals(host.app.getString(R.string.google_email_already_used), message());
        host.dialogButton(BUTTON_POSITIVE);
        host.top(LoginActivity.class);
        assertEquals("eve@example.com", host.text("input_email"));
        assertNull(stored());

        // The field is emptied first, so the address seen after the second refusal must come from
        // the Google step and not from the earlier one.
        host.type("input_email", "").top(LoginActivity.class).googleSignIn();
        host.google("eve@example.com", "Eve Google");
        assertEquals(host.app.getString(R.string.google_email_already_used), message());
        host.dialogButton(BUTTON_POSITIVE);
        assertEquals("eve@example.com", host.text("input_email"));
        assertNull(stored());
    }

    @Test
    public void repliesThatArriveAfterTheUserLeftTheScreenShowNothing() {
        host.signUp("Hal Roe", "hal@example.com", "secret1");
        logOutFromTheAccountTab();
        List<Runnable> held = new ArrayList<>();
        // Replaces AsyncTask's executor so each background task is added to held instead of
        // running, letting the test leave the screen before any reply exists.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        // Google sign-in of an e-mail account, the welcome screen left before the answer.
        host.top(WelcomeActivity.class).googleSignIn();
        host.google("hal@example.com", "Hal Google").back().back();
        // Running the held work now delivers the replies after the screen is gone; settle lets
        // whatever they post run.
        held.forEach(Runnable::run);
        host.settle();
        assertNull(host.dialog());

        // E-mail sign-in with a wrong password, cancelled before the refusal.
        held.clear();
        host.click("welcomeSignInButton").type("input_email", "hal@example.com").type("input_password", "wrong12");
        // The login request goes into held, so the cancel below happens before the refusal
        // arrives.
        host.view("btn_login").performClick();
        host.click("loginCancel").top(WelcomeActivity.class);
        held.forEach(Runnable::run);
        host.settle();
        assertNull(host.dialog());
        assertNull(stored());
    }

    @Test
    public void aSignedInUserGoesStraightOnAndSignsInAgainAfterAnUpgrade() {
        host.signUp("Fay Hu", "fay@example.com", "secret1");
        host.top(MeetingActivity.class);
        // A new welcome screen sends the signed-in user on once.
        host.start(new Intent(host.app, WelcomeActivity.class));
        // Reading the started intents twice shows exactly one start from the new welcome screen;
        // the test then starts that intent itself.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.start(next);
        relaunch();
        host.top(MeetingActivity.class);

        // With the migration flag set, a launch signs in again with the stored account; on success
        // the flag is cleared and the user kept.
        SIDaoSession.sharedSession().setShouldAuthenticateAfterMigration(true);
        relaunch();
        host.top(MeetingActivity.class);
        assertFalse(SIDaoSession.sharedSession().isShouldAuthenticateAfterMigration());
        assertNotNull(stored());

        // Once the server no longer accepts the stored bearer, the sign-in after the upgrade fails
        // and the stored user is cleared.
        BackendServer.user("fay@example.com").bearer = "revoked";
        SIDaoSession.sharedSession().setShouldAuthenticateAfterMigration(true);
        relaunch();
        assertNull(stored());
    }

    @Test
    public void theAuthDialogOfARefusedMeetingLogsOut() {
        host.signUp("Gus Orr", "gus@example.com", "secret1");
        // With the bearer revoked, starting a meeting gets the projection auth warning, and
        // confirming it logs out to the welcome screen.
        BackendServer.user("gus@example.com").bearer = "revoked";
        host.click("mainStartButton");
        assertEquals(host.app.getString(R.string.projection_auth_warning_title), message());
        host.dialogButton(BUTTON_POSITIVE);
        host.top(WelcomeActivity.class);
        assertNull(stored());
    }
}
