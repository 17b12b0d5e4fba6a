package com.zenvatix.screenmeet.captureservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ImageReader;
import android.view.View;
import android.widget.ImageView;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;
import com.zenvatix.screenmeet.session.meeting.SIMeetingState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import replacement.BackendServer;
import replacement.MeetingServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Start sharing, frames, viewers joining, one kicked, stop: one host session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SICaptureServiceTest {

    /** A viewer's own Socket.IO client joining the room: it notes each picture it gets, and its end. */
    static Socket viewer(String url, String name, String os, List<String> received, List<JSONArray> tiles) throws Exception {
        Socket viewer = IO.socket(url);
        for (String event : Arrays.asList("meeting_frame", "resize_stream")) {
            viewer.on(event, args -> {
                JSONArray got = ((JSONObject) args[0]).optJSONArray("tiles");
                tiles.add(got);
                received.add(event + " " + got.length());
            });
        }
        viewer.on("kicked", args -> received.add("kicked"));
        viewer.on("meeting_end", args -> received.add("meeting_end"));
        viewer.connect();
        JSONObject ua = new JSONObject().put("family", "Chrome").put("major", 120).put("minor", 0).put("patch", 0)
                .put("os", new JSONObject().put("family", os).put("major", 10).put("minor", 0).put("patch", 0));
        viewer.emit("join", new JSONObject().put("room", "ann").put("name", name).put("ua_info", ua), (Ack) args -> { });
        return viewer;
    }

    @Test
    public void sharesTheScreenWithViewers() throws Exception {
        Host host = Host.signedUp("Ann", "ann@x.io").advance(3000);
        SIMeetingState state = ProjectionSession.sharedSession().state;

        // Start: a declined consent gives the button back; an accepted one starts on the first frame.
        host.allowOverlays().click("mainStartButton").consent(false);
        assertEquals("Start sharing", host.text("mainStartButton"));
        assertEquals(View.GONE, host.view("buttonProgressBar").getVisibility());
        host.startMeeting();
        assertEquals("Stop sharing", host.text("mainStartButton"));
        assertEquals(View.VISIBLE, host.view("wait_viewers_container").getVisibility());
        Notification ongoing = host.notification(1);
        assertEquals("Sharing your screen", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Pause", ongoing.actions[0].title.toString());
        assertEquals("STOP", ongoing.actions[1].title.toString());
        assertNotNull(host.floating(R.id.widgetBtn));
        MeetingServer.Meeting meeting = BackendServer.meeting("ann");
        assertEquals(100, meeting.tiles.size());

        // Viewers: one joins and gets the kept picture; the list and the notification show it.
        List<String> bob = new CopyOnWriteArrayList<>();
        List<JSONArray> tiles = new CopyOnWriteArrayList<>();
        Socket bobsViewer = viewer(meeting.socketUrl, "Bob", "Mac OS X", bob, tiles);
        host.until(() -> ProjectionSession.sharedSession().viewers.getNumberOfViewers() == 1 && bob.size() == 1).advance(1500);
        assertEquals("meeting_frame 100", bob.get(0));
        byte[] jpeg = (byte[]) tiles.get(0).getJSONObject(0).get("raw");
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        assertEquals("Bob", host.text("titleTextView"));
        assertEquals(R.drawable.ic_os_mac, shadowOf(((ImageView) host.view("attendeeDeviceImg")).getBackground()).getCreatedFromResId());
        Notification viewers = host.notification(2);
        assertEquals("1 person is viewing your screen", viewers.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob\n", viewers.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Frames: only the changed tile goes out, once the previous pack is acknowledged (after an
        // idle spell the display is refreshed, so a change may come as a resize of the same size).
        host.display(5, 5).until(() -> bob.size() == 2 && state.canTransferTiles());
        assertTrue(bob.get(1).endsWith(" 1"));
        assertEquals("t_0_0", tiles.get(1).getJSONObject(0).getString("id"));
        host.display(5, 5, 350, 600).until(() -> bob.size() == 3).settle();
        assertEquals("meeting_frame 1", bob.get(2));
        assertEquals("t_9_9", tiles.get(2).getJSONObject(0).getString("id"));
        assertEquals(100, meeting.tiles.size());

        // A second viewer joins; the first one is kicked: the row's button asks first, then the
        // viewer is dropped and leaves the list. The row's viewer is asked for even when another
        // one joined before the list was drawn again.
        List<String> cam = new CopyOnWriteArrayList<>();
        Socket camsViewer = viewer(meeting.socketUrl, "Cam", "Windows", cam, tiles);
        host.until(() -> ProjectionSession.sharedSession().viewers.getNumberOfViewers() == 2).advance(1500);
        assertEquals("2 people are viewing your screen", host.notification(2).extras.getString(Notification.EXTRA_TITLE));
        SIAttendee abe = new SIAttendee();
        abe.setId("abe");
        abe.setName("Abe");
        ProjectionSession.sharedSession().viewers.addAttendee(abe);
        host.click("kickButton");
        ProjectionSession.sharedSession().viewers.removeAttendee(abe);
        assertEquals("Kick out Bob?", shadowOf((AlertDialog) host.dialog()).getTitle().toString());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE).until(() -> bob.contains("kicked")
                && ProjectionSession.sharedSession().viewers.getNumberOfViewers() == 1).advance(1500);
        assertEquals("Cam", host.text("titleTextView"));
        assertEquals(1, meeting.attendees.size());
        assertEquals("Cam", meeting.attendees.values().iterator().next().get("name"));
        assertEquals("1 person is viewing your screen", host.notification(2).extras.getString(Notification.EXTRA_TITLE));

        // Frames: a rotation resizes the stream to the turned screen, every tile of it; the
        // portrait screen's reader is closed.
        ImageReader portrait = ReflectionHelpers.getField(host.services.get(SICaptureService.class).get(), "mImageReader");
        RuntimeEnvironment.setQualifiers("+land");
        host.app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        host.settle().display().until(() -> cam.size() == 2);
        assertEquals("resize_stream 100", cam.get(1));
        assertEquals("{width=640, height=360}", String.valueOf(meeting.dimensions));
        assertFalse(((AtomicBoolean) ReflectionHelpers.getField(Shadow.extract(portrait), "readerValid")).get());

        // Stop: stop_stream is answered with the statistics; the button, notifications and widget go.
        host.click("mainStartButton").until(() -> ProjectionSession.sharedSession().meetingStatistics.isMeetingSuccessful()
                && cam.contains("meeting_end")).advance(3000);
        assertEquals("Start sharing", host.text("mainStartButton"));
        assertTrue(meeting.stopped);
        assertNull(host.notification(1));
        assertNull(host.notification(2));
        assertNull(host.floating(R.id.widgetBtn));
        bobsViewer.close();
        camsViewer.close();
    }
}
