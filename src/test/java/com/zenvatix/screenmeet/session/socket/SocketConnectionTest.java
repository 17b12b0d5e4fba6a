package com.zenvatix.screenmeet.session.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ImageView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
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
        host.signUp("Dee", "dee@x.io", "secret12").advance(3000);

        // The meeting server can't be reached: the start ends in an error and the button comes back.
        host.allowOverlays().click("mainStartButton");
        int deadPort;
        try (ServerSocket free = new ServerSocket(0)) {
            deadPort = free.getLocalPort();
        }
        SIDaoSession.sharedSession().updateEndpointInfo("http://localhost:" + deadPort);
        host.consent(true).display().until(() -> host.services.isEmpty()).advance(3000);
        assertEquals("Start sharing", host.text("mainStartButton"));
        assertEquals(0, BackendServer.meeting("dee").tilesSent);

        // init is refused for a meeting the server no longer knows.
        host.click("mainStartButton");
        BackendServer.meeting("dee").stopped = true;
        host.consent(true).display().until(() -> host.services.isEmpty()).advance(3000);
        assertEquals("Start sharing", host.text("mainStartButton"));
        assertEquals(0, BackendServer.meeting("dee").tilesSent);
        assertTrue(!state.getMeetingStarted());

        // A running meeting: the room's Firebase value moves the stored socket URL.
        host.startMeeting();
        MeetingServer.Meeting meeting = BackendServer.meeting("dee");
        meeting.socketUrl += "/";
        host.until(() -> SIDaoSession.sharedSession().getEndpoint().getSocketURL().equals(meeting.socketUrl));

        // The connection drops: the widget turns red and the user is told; the next frame
        // reconnects to the moved URL with the whole start sequence.
        ImageView widget = (ImageView) host.floating(R.id.widgetBtn);
        MeetingServer.dropHost(meeting);
        host.until(() -> host.dialog() instanceof ProgressDialog).settle();
        assertEquals(R.drawable.ripple_widget_maximize_red, shadowOf(widget.getDrawable()).getCreatedFromResId());
        int sent = meeting.tilesSent;
        host.display(5, 5).until(() -> meeting.tilesSent == sent + 100).advance(1500);
        assertTrue(!(host.dialog() instanceof ProgressDialog));
        assertEquals(R.drawable.ripple_widget_maximize_green, shadowOf(widget.getDrawable()).getCreatedFromResId());
        assertEquals("Stop sharing", host.text("mainStartButton"));
    }
}
