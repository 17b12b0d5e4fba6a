package com.zenvatix.screenmeet.activities.overlay.mainOverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.captureservice.SICaptureServiceTest;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.meeting.SIMeetingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.BackendServer;
import replacement.MeetingServer;

/** The floating widget and the ongoing notification's buttons while a meeting runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainOverlayTest {

    private static void tap(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void start(Host host, SIMeetingState state) {
        host.click("mainStartButton").consent(true);
        host.display(SICaptureServiceTest.frame()).until(state::getMeetingStarted).advance(1500);
    }

    @Test
    public void pausesResumesAndStopsFromTheNotificationWithTheWidgetShowingIt() throws Exception {
        Host host = Host.launch().advance(1500);
        host.click("welcomeSignUpButton").type("input_name", "Cyd").type("input_email", "cyd@x.io")
                .type("input_password", "secret12").click("btn_signup").advance(3000);
        SIMeetingState state = ProjectionSession.sharedSession().state;
        start(host.allowOverlays(), state);
        MeetingServer.Meeting meeting = BackendServer.meeting("cyd");
        View widget = SICaptureServiceTest.widget(host);
        View overlay = widget.getRootView();
        assertEquals(R.drawable.ripple_widget_maximize_green, shown((ImageView) widget));

        // The widget expands to its buttons: close folds it, back to the app opens the meeting screen.
        View buttons = overlay.findViewById(R.id.buttonsLL);
        tap(widget);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        tap(overlay.findViewById(R.id.closeBtn));
        assertEquals(View.GONE, buttons.getVisibility());
        tap(widget);
        tap(overlay.findViewById(R.id.backBtn));
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(MeetingActivity.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
        host.top(MeetingActivity.class);

        // Pause from the notification: the widget greys, no frame goes out, the button says Resume.
        Notification ongoing = SICaptureServiceTest.notification(host, 1);
        ongoing.actions[0].actionIntent.send();
        host.settle().until(state::isSessionPaused).settle();
        assertEquals(R.drawable.ripple_widget_maximize_grey, shown((ImageView) widget));
        ongoing = SICaptureServiceTest.notification(host, 1);
        assertEquals("Screen sharing paused", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Resume", ongoing.actions[0].title.toString());
        int sent = meeting.tilesSent;
        host.display(SICaptureServiceTest.frame(5, 5)).advance(500);
        assertEquals(sent, meeting.tilesSent);

        // Resume: green again, and the next change goes out.
        ongoing.actions[0].actionIntent.send();
        host.settle().until(() -> !state.isSessionPaused()).settle();
        assertEquals(R.drawable.ripple_widget_maximize_green, shown((ImageView) widget));
        assertEquals("Pause", SICaptureServiceTest.notification(host, 1).actions[0].title.toString());
        host.display(SICaptureServiceTest.frame(50, 50)).until(() -> meeting.tilesSent > sent);

        // STOP from the notification ends the meeting and takes the widget away.
        SICaptureServiceTest.notification(host, 1).actions[1].actionIntent.send();
        host.settle().until(() -> meeting.stopped && !state.getMeetingStarted()).advance(1500);
        assertNull(SICaptureServiceTest.widget(host));
        assertNull(SICaptureServiceTest.notification(host, 1));
        assertEquals("Start sharing", ((TextView) host.view("mainStartButton")).getText().toString());

        // A second meeting that nobody joins, soon after: the failed message shows.
        start(host, state);
        host.click("mainStartButton").until(() -> BackendServer.meeting("cyd").stopped).advance(4000);
        assertEquals(View.VISIBLE, host.view("failed_message").getVisibility());
        assertEquals("Start sharing", ((TextView) host.view("mainStartButton")).getText().toString());
    }
}
