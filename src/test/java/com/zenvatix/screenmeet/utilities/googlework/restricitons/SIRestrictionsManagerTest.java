/*
 * Drives the app through the Host harness, applies managed restrictions with host.restrict as key
 * maps, and checks that the open screens react at once. One test covers Google-only sign-in hiding
 * the email paths and coming back when the restrictions are lifted. The other covers a Wi-Fi-only
 * start and a forced viewer-name prompt.
 */
package com.zenvatix.screenmeet.utilities.googlework.restricitons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Switch;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.LoginActivity;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.ScreenShareActivity;
import com.zenvatix.screenmeet.activities.WelcomeActivity;
import com.zenvatix.screenmeet.session.ProjectionSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SIRestrictionsManagerTest {

    /**
     * Looks up a view by its id name on the current top activity and returns its visibility.
     */
    private static int visibility(Host host, String id) {
        return host.view(id).getVisibility();
    }

    @Test
    public void googleOnlyHidesTheEmailSignUpAndTheEmailForm() {
        Host host = Host.launch().advance(1500);
        host.top(WelcomeActivity.class);
        // The restriction is applied while WelcomeActivity is already showing, so the sign-up
        // button must hide without a restart.
        host.restrict(Map.of("allowGoogleSignIn", true));
        assertEquals(View.GONE, visibility(host, "welcomeSignUpButton"));

        host.click("welcomeSignInButton").top(LoginActivity.class);
        assertEquals(View.GONE, visibility(host, "loginEmailInputLayout"));
        assertEquals(View.GONE, visibility(host, "passwordEmailInputLayout"));
        assertEquals(View.GONE, visibility(host, "btn_login"));

        // An empty map lifts every restriction, and the email form on the open login screen
        // becomes visible again.
        host.restrict(Map.of());
        assertEquals(View.VISIBLE, visibility(host, "loginEmailInputLayout"));
        assertEquals(View.VISIBLE, visibility(host, "btn_login"));
    }

    @Test
    public void wifiOnlyBlocksTheStartOffWifiAndForceAskViewerNameLocksTheSetting() {
        Host host = Host.signedUp("Lee", "lee@example.com");
        host.restrict(Map.of("allowSharingOnlyOnWifi", true, "forceAskViewerName", true));
        Switch askViewerName = (Switch) host.view("askViewerNameToggle");
        assertTrue(askViewerName.isChecked());
        // A forced prompt shows the toggle checked and disabled, and the stored setting follows
        // it.
        assertFalse(askViewerName.isEnabled());
        assertTrue(ProjectionSession.sharedSession().settings.getAskViewerName());

        // With no Wi-Fi network active, the start shows the Wi-Fi-only warning, and its positive
        // button leaves the user on MeetingActivity.
        host.click("mainStartButton");
        assertEquals(host.app.getString(R.string.allowSharingOnlyOnWifiWarning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.top() instanceof MeetingActivity);

        // Robolectric's connectivity shadow is given a connected Wi-Fi network.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.allowOverlays().click("mainStartButton").top(ScreenShareActivity.class);
        Intent consent = ((MediaProjectionManager) host.app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // On Wi-Fi with overlays allowed, the start reaches ScreenShareActivity, and the last
        // external intent targets the system's screen-capture consent screen.
        assertEquals(consent.getComponent(), host.external.get(host.external.size() - 1).getComponent());
    }
}
