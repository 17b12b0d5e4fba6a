package com.zenvatix.screenmeet.session.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.captureservice.SICaptureServiceTest;
import com.zenvatix.screenmeet.captureservice.commands.SIKickAttendeeCommand;
import com.zenvatix.screenmeet.captureservice.exceptions.SISessionNotStartedCommandException;
import com.zenvatix.screenmeet.captureservice.exceptions.SISocketInitialFrameNullException;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.meeting.SIMeetingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.BackendServer;
import replacement.MeetingServer;

import java.net.ServerSocket;

/** The meeting server's protocol where it fails: before the start, and a connection lost during a meeting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SocketConnectionTest {

    private static String startButton(Host host) {
        return ((TextView) host.view("mainStartButton")).getText().toString();
    }

    @Test
    public void failsBeforeTheStartAndReconnectsAfterALoss() throws Exception {
        Host host = Host.launch().advance(1500);
        SIMeetingState state = ProjectionSession.sharedSession().state;
        // No meeting yet: a kick is refused; a start needs the initial frame.
        try {
            new SIKickAttendeeCommand(new SIAttendee()).post(host.app);
            fail();
        } catch (SISessionNotStartedCommandException expected) {
        }
        try {
            new SocketConnection(host.app, "http://localhost:8089").startMeeting(null, null);
            fail();
        } catch (SISocketInitialFrameNullException expected) {
        }
        host.click("welcomeSignUpButton").type("input_name", "Dee").type("input_email", "dee@x.io")
                .type("input_password", "secret12").click("btn_signup").advance(3000);

        // The meeting server can't be reached: the start ends in an error and the button comes back.
        host.allowOverlays().click("mainStartButton");
        int deadPort;
        try (ServerSocket free = new ServerSocket(0)) {
            deadPort = free.getLocalPort();
        }
        SIDaoSession.sharedSession().updateEndpointInfo("http://localhost:" + deadPort);
        host.consent(true).display(SICaptureServiceTest.frame()).until(() -> host.services.isEmpty()).advance(3000);
        assertEquals("Start sharing", startButton(host));
        assertEquals(0, BackendServer.meeting("dee").tilesSent);

        // init is refused for a meeting the server no longer knows.
        host.click("mainStartButton");
        BackendServer.meeting("dee").stopped = true;
        host.consent(true).display(SICaptureServiceTest.frame()).until(() -> host.services.isEmpty()).advance(3000);
        assertEquals("Start sharing", startButton(host));
        assertEquals(0, BackendServer.meeting("dee").tilesSent);
        assertTrue(!state.getMeetingStarted());

        // A running meeting: the room's Firebase value moves the stored socket URL.
        host.click("mainStartButton").consent(true);
        host.display(SICaptureServiceTest.frame()).until(state::getMeetingStarted).advance(1500);
        MeetingServer.Meeting meeting = BackendServer.meeting("dee");
        meeting.socketUrl += "/";
        host.until(() -> SIDaoSession.sharedSession().getEndpoint().getSocketURL().equals(meeting.socketUrl));

        // The connection drops: the widget turns red and the user is told; the next frame
        // reconnects to the moved URL with the whole start sequence.
        ImageView widget = (ImageView) SICaptureServiceTest.widget(host);
        MeetingServer.dropHost(meeting);
        host.until(() -> host.dialog() instanceof ProgressDialog).settle();
        assertEquals(R.drawable.ripple_widget_maximize_red, shadowOf(widget.getDrawable()).getCreatedFromResId());
        int sent = meeting.tilesSent;
        host.display(SICaptureServiceTest.frame(5, 5)).until(() -> meeting.tilesSent == sent + 100).advance(1500);
        assertTrue(!(host.dialog() instanceof ProgressDialog));
        assertEquals(R.drawable.ripple_widget_maximize_green, shadowOf(widget.getDrawable()).getCreatedFromResId());
        assertEquals("Stop sharing", startButton(host));
    }
}
