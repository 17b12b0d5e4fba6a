package com.zenvatix.screenmeet.activities.overlay.mainOverlay;

import static com.zenvatix.screenmeet.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.widget.ImageView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MeetingActivity;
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

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pausesResumesAndStopsFromTheNotificationWithTheWidgetShowingIt() throws Exception {
        Host host = Host.signedUp("Cyd", "cyd@x.io").advance(3000).startMeeting();
        SIMeetingState state = ProjectionSession.sharedSession().state;
        MeetingServer.Meeting meeting = BackendServer.meeting("cyd");
        View widget = host.floating(R.id.widgetBtn);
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
        Notification ongoing = host.notification(1);
        ongoing.actions[0].actionIntent.send();
        host.settle().until(state::isSessionPaused).settle();
        assertEquals(R.drawable.ripple_widget_maximize_grey, shown((ImageView) widget));
        ongoing = host.notification(1);
        assertEquals("Screen sharing paused", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Resume", ongoing.actions[0].title.toString());
        int sent = meeting.tilesSent;
        host.display(5, 5).advance(500);
        assertEquals(sent, meeting.tilesSent);

        // Resume: green again, and the next change goes out.
        ongoing.actions[0].actionIntent.send();
        host.settle().until(() -> !state.isSessionPaused()).settle();
        assertEquals(R.drawable.ripple_widget_maximize_green, shown((ImageView) widget));
        assertEquals("Pause", host.notification(1).actions[0].title.toString());
        host.display(50, 50).until(() -> meeting.tilesSent > sent);

        // STOP from the notification ends the meeting and takes the widget away.
        host.notification(1).actions[1].actionIntent.send();
        host.settle().until(() -> meeting.stopped && !state.getMeetingStarted()).advance(1500);
        assertNull(host.floating(R.id.widgetBtn));
        assertNull(host.notification(1));
        assertEquals("Start sharing", host.text("mainStartButton"));

        // A second meeting that nobody joins, soon after: the failed message shows.
        host.startMeeting();
        host.click("mainStartButton").until(() -> BackendServer.meeting("cyd").stopped).advance(4000);
        assertEquals(View.VISIBLE, host.view("failed_message").getVisibility());
        assertEquals("Start sharing", host.text("mainStartButton"));
    }
}
