package com.zenvatix.screenmeet;

import android.content.DialogInterface;

import com.zenvatix.screenmeet.activities.SignInGoogleActivity;
import com.zenvatix.screenmeet.session.ProjectionSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not part of the test suite): starts the replacement servers and the app from
 * its launcher on the Robolectric host, lets the splash pass, prints what the user sees, then
 * runs the user's steps from -Dsteps="click welcomeSignInButton; type input_email a@b.cd; ...",
 * printing the screen after each. Steps: click ID, type ID TEXT, ok, cancel, back, wait MS,
 * google EMAIL NAME (the Google button, hidden on this host: googleSignIn(), then the account the
 * Google sign-in screen returns), overlays (the user lets the app draw over other apps), consent,
 * decline (the system's screen-capture consent), frame X Y (the screen shows white with a black
 * dot at X,Y: the frame the capture takes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Shows the frame with a black dot at x, y, then gives a starting meeting the few seconds its servers take. */
    private static void show(Host host, int x, int y) {
        host.display(x, y).settle();
        for (int i = 0; i < 40 && !ProjectionSession.sharedSession().state.getMeetingStarted(); i++) host.advance(250);
        host.advance(1500);
    }

    @Test
    public void start() {
        Host host = Host.launch();
        System.out.println(host.screen());
        host.advance(1500);
        System.out.println(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" +", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "click": host.click(words[1]); break;
                case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                case "ok": host.dialogButton(DialogInterface.BUTTON_POSITIVE); break;
                case "cancel": host.dialogButton(DialogInterface.BUTTON_NEGATIVE); break;
                case "back": host.back(); break;
                case "wait": host.advance(Long.parseLong(words[1])); break;
                case "google": host.settle(); ((SignInGoogleActivity) host.top()).googleSignIn(); host.google(words[1], words.length > 2 ? words[2] : ""); break;
                case "overlays": host.allowOverlays(); break;
                case "consent": host.consent(true); break;
                case "decline": host.consent(false); break;
                case "frame": show(host, Integer.parseInt(words[1]), Integer.parseInt(words[2].trim())); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println(host.screen());
        }
    }
}
