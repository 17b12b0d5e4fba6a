/*
 * Keeps one Socket.IO connection to the meeting server, through which screen tiles are streamed to
 * attendees and attendee events are received. The constructor only builds the socket. startMeeting
 * registers the event listeners and connects. The server's "ready" event then drives initAttempt,
 * which sends init and then start_stream with the stored initial tiles; a successful start marks
 * the meeting started and loads the attendee list. After that, sendTiles emits either
 * meeting_frame or resize_stream, depending on a resize flag kept in the shared ProjectionSession
 * state, and stopStream ends the stream. The socketPipeBroken and isAlive flags, together with the
 * session's meetingStarted state, decide on each drop whether the callback is asked to reconnect
 * or the socket is torn down and CLOSE is broadcast.
 */
package com.zenvatix.screenmeet.session.socket;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenvatix.screenmeet.captureservice.exceptions.SISocketInitialFrameNullException;
import com.zenvatix.screenmeet.captureservice.imageprocessing.SIBitmapTile;
import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.EndpointInfo;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeHelper;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.meeting.SIMeetingHelper;
import com.zenvatix.screenmeet.utilities.SIInstallation;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnection {

    /**
     * Replaced by each setupSocket call. setupSocket only logs a URISyntaxException, so this stays
     * null if the first URL cannot be parsed, and reconnect does nothing while it is null.
     */
    private Socket mSocket;

    private Context context;

    /**
     * Set by startMeeting and read by the init and start_stream acknowledgements and by
     * throwToReconnect, so startMeeting must run before any of those.
     */
    private SISocketCallback callback;

    private SISocketCallback frameCallBack;

    private SISocketJSONFactory socketJson;

    /**
     * Set to true by connect errors, disconnects and forced reconnects, and never cleared inside
     * this class except through setSocketPipeBroken. While it is true, sendTiles silently drops
     * every frame.
     */
    private Boolean socketPipeBroken = false;

    /**
     * Held from startMeeting until the start_stream acknowledgement succeeds, then released to
     * null.
     */
    ArrayList<SIBitmapTile> initialTiles;

    /**
     * Broadcast action that socketDisconnected sends after tearing the socket down.
     */
    public static String CLOSE = "com.zenvatix.screenmeet.SocketConnection.CLOSE";

    /**
     * Starts true and is set false by duplicate_connection_close and by kill. No code here sets it
     * back, so once it is false every later drop takes the teardown branch instead of requesting a
     * reconnect.
     */
    Boolean isAlive =true;

    /**
     * Leaves the socket unconnected; nothing is sent until startMeeting is called.
     */
    public SocketConnection(Context aContext, String ioUrl) {
        context = aContext;
        socketJson = new SISocketJSONFactory(aContext);
        this.setupSocket(ioUrl);
    }

    /**
     * Tries websocket first and falls back to polling transports. It allows 25000 ms per
     * connection attempt and at most 3 automatic reconnection attempts. The installation id is
     * appended with '?', so ioUrl is expected to carry no query of its own.
     */
    private void setupSocket(String ioUrl) {
        IO.Options opts = new IO.Options();
        opts.transports = new String[] { "websocket", "flashsocket", "xhr-polling", "jsonp-polling", "htmlfile" };
        opts.timeout = 25000L;  // In milliseconds
        opts.reconnectionAttempts = 3;

        try {

            String id = SIInstallation.id(context);
            String finalHost = ioUrl + "?id=" + id;

            mSocket = IO.socket(finalHost, opts);

        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes all listeners before disconnecting, so the old socket's EVENT_DISCONNECT handler
     * cannot request yet another reconnect. It then rebuilds the socket from the stored endpoint's
     * socket URL, and startMeeting repeats the whole init and start_stream handshake with the
     * supplied tiles.
     */
    public void reconnect(final ArrayList<SIBitmapTile> bitmapTiles, final SISocketCallback ioSocketCallback) throws SISocketInitialFrameNullException {
        if (mSocket != null) {
            // DISPOSE all listeners and the socket
            mSocket.off();
            mSocket.disconnect();

            EndpointInfo endpoint = SIDaoSession.sharedSession().getEndpoint();

            setupSocket(endpoint.getSocketURL());
            startMeeting(bitmapTiles, ioSocketCallback);
        }
    }

    public void setInitialTiles(ArrayList<SIBitmapTile> initialTiles) {
        this.initialTiles = initialTiles;
    }

    /**
     * Fails fast on null tiles, before any state is changed or the socket is touched.
     */
    public void startMeeting(final ArrayList<SIBitmapTile> bitmapTiles, final SISocketCallback ioSocketCallback) throws SISocketInitialFrameNullException {

        if (bitmapTiles == null) {
            throw new SISocketInitialFrameNullException("Initial frame null");
        }

        callback = ioSocketCallback;
        initialTiles = bitmapTiles;
        final SISocketCallback socketCallback = ioSocketCallback;

        mSocket.on(
                            io.socket.client.Socket.EVENT_CONNECT,
                            new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                }
                            })
                .on( "ready", new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    initAttempt();
                                }
                            })
                .on(
                            io.socket.client.Socket.EVENT_CONNECT_ERROR,
                            new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    // A reconnect is requested only after start_stream succeeded
                                    // and no duplicate close arrived. Before that, a connection
                                    // error ends the connection and the start fails.
                                    if (isAlive && ProjectionSession.sharedSession().state.getMeetingStarted()) {
                                        socketCallback.onShouldReconnect();
                                    } else {
                                        kill();
                                        socketCallback.onConnectionFailure("Unable to reach the meeting server");
                                    }
                                    // Set after either branch, so frames stop being sent whether
                                    // the connection is retried or killed.
                                    socketPipeBroken = true;
                                    Log.v("SOCKET_IO", "EVENT_CONNECT_ERROR");
                                }
                            })
                .on(
                           io.socket.client.Socket.EVENT_CONNECT_TIMEOUT,
                           new Emitter.Listener() {
                               @Override
                               public void call(Object... args) {
                                   Log.v("SOCKET_IO", "EVENT_CONNECT_TIMEOUT");
                                   // A timeout never requests a reconnect; it only tears down, and
                                   // only if the socket still reports itself as connected.
                                   socketDisconnected();
                               }
                           })
                .on(
                            io.socket.client.Socket.EVENT_DISCONNECT,
                            new Emitter.Listener() {
                                @Override
                                public void call(Object... args)
                                {
                                    Log.v("SOCKET_IO", "EVENT_DISCONNECT");
                                    socketPipeBroken = true;

                                    // Same decision as for connect errors, but without kill, so
                                    // the listeners stay attached when the teardown branch runs.
                                    if (isAlive && ProjectionSession.sharedSession().state.getMeetingStarted()) {
                                        socketCallback.onShouldReconnect();
                                    } else {
                                        socketDisconnected();
                                    }

                                }
                            })
                .on(   "server_error",
                            new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    Log.v("SOCKET_IO", "Server Error");
                                }
                            })

                .on("attendee_knock", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        JSONObject attendee = (JSONObject)args[0];
                    }
                })

                .on("attendee_join", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        JSONObject attendeeJSON = (JSONObject)args[0];
                        SIAttendee siAttendee = socketJson.attendee(attendeeJSON);
                        SIAttendeeHelper.attendeeJoined(context, siAttendee);
                    }
                })
                .on("attendee_leave", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        JSONObject attendeeJsonObject = (JSONObject)args[0];
                        SIAttendee attendeeFromJsonObject = socketJson.attendee(attendeeJsonObject);

                        ProjectionSession session = ProjectionSession.sharedSession();
                        // The leave notification uses the attendee stored in the session, so an id
                        // that is not in the viewer list is ignored.
                        SIAttendee attendeeFromSession = session.viewers.getAttendeeById(attendeeFromJsonObject.getId());
                        if (attendeeFromSession != null) {
                            SIAttendeeHelper.attendeeLeft(context, attendeeFromSession);
                        }
                    }
                })

                .on("get_latencies", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        JSONObject latencies = (JSONObject)args[0];
                    }
                })
                .on("meeting_end", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (args.length > 0) {
                            JSONObject meetingAttendee = (JSONObject)args[0];
                        }
                    }
                })
                .on("duplicate_connection_close", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.v("SOCKET_IO", "DUPLICATE_CONNECTION_CLOSE");
                        // Clearing isAlive first makes every later disconnect or forced reconnect
                        // take the teardown branch instead of asking to reconnect.
                        isAlive = false;
                        socketDisconnected();
                    }
                });

        mSocket.connect();
    }

    /**
     * Called by sendTiles when there is no active network, and applies the same
     * reconnect-or-teardown rule as the socket listeners.
     */
    private void throwToReconnect() {
        if (isAlive && ProjectionSession.sharedSession().state.getMeetingStarted()) {
            callback.onShouldReconnect();
        } else {
            this.socketDisconnected();
        }
        socketPipeBroken = true;
        Log.v("SOCKET_IO", "EVENT_FORCED_RECONNECT");
    }

    /**
     * The ping acknowledgement is ignored. Only the init reply decides whether start_stream
     * follows or the callback receives onFailure.
     */
    public void initAttempt() {

                JSONObject pingObject = new JSONObject();

        mSocket.emit("ping", pingObject, new Ack() {
            @Override
            public void call(Object... args) {}
        });

        JSONObject initObject = socketJson.initObject();

        mSocket.emit("init", initObject, new Ack() {
            @Override
            public void call(Object... args) {
                JSONObject response = (JSONObject)args[0];

                // Starts false, so a reply without a readable "success" boolean takes the failure
                // path.
                Boolean success = false;
                try {
                    success = response.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success){
                    startStream();
                }  else{
                    callback.onFailure("Unable to create meeting");
                }
            }
        });
    }

    /**
     * Uses the tiles stored by startMeeting, so it must run after startMeeting and before those
     * tiles are released.
     */
    private void startStream(){
        JSONObject streamStartObject = socketJson.startStreamObject(this.initialTiles);
        ProjectionSession.sharedSession().state.setPreviousPackOfTilesSent(false);

        mSocket.emit("start_stream", streamStartObject, new Ack() {
            @Override
            public void call(Object... args) {

                JSONObject result = (JSONObject) args[0];
                // A null acknowledgement payload is reported to the callback as a failure with a
                // fixed message; any non-null payload counts as success.
                if (result != null) {
                    initialTiles = null;
                    handleAttendees(result);
                    // Once this flag is true, later connect errors and disconnects request a
                    // reconnect instead of tearing down.
                    ProjectionSession.sharedSession().state.setMeetingStarted(true);
                    callback.onSuccess(result);
                } else {
                    String errorMessage = "";
                    if (result != null ) {
                        errorMessage = result.toString();
                    } else {
                        errorMessage = "Can't start the stream. Sadly, got no details (in the callback from IO Socket) why it happened.";
                    }
                    callback.onFailure(errorMessage);
                }
            }
        });
    }

    /**
     * The acknowledgement first records the meeting statistics and then tears the socket down, so
     * the CLOSE broadcast comes after the statistics are parsed.
     */
    public void stopStream() {
        JSONObject disconnectObject = socketJson.stopStreamObject();
        mSocket.emit("stop_stream", disconnectObject, new Ack() {
            @Override
            public void call(Object... args) {
                updateMeetingStatistics(args);
                socketDisconnected();
            }
        });
    }

    /**
     * Re-parses args[0].toString() into a new JSONObject, so the payload can be either a
     * JSONObject or a JSON string. The current time is always recorded through
     * addFailedMeetingTime before the checks. After that, MEETING_SUCCESS is broadcast, or else
     * MEETING_FAILED if the helper reports failure, and nothing is broadcast when both checks are
     * false.
     */
    private void updateMeetingStatistics(Object[] args) {
        if (args != null && args.length > 0) {
            JSONObject stopStreamResponse = null;
            try {
                stopStreamResponse = new JSONObject(args[0].toString());
                ProjectionSession.sharedSession().meetingStatistics.parseStatisticsFromJson(stopStreamResponse);

                SIMeetingHelper.addFailedMeetingTime(System.currentTimeMillis());

                if (ProjectionSession.sharedSession().meetingStatistics.isMeetingSuccessful()) {
                    IntentBroadcaster.send(new Intent(ProjectionSession.MEETING_SUCCESS));
                }
                else if (SIMeetingHelper.isMeetingFailed()) {
                    IntentBroadcaster.send(new Intent(ProjectionSession.MEETING_FAILED));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toasts must be shown on the main thread, so the message is posted to the main looper.
     */
    private void showToast(final String toast) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * bitmapTiles must be non-null, because its size is read first. Frames are dropped without
     * notice when the session disallows transfer or the pipe is broken. When a resize is pending,
     * this batch goes out as resize_stream instead of meeting_frame.
     */
    public void sendTiles(final ArrayList<SIBitmapTile> bitmapTiles, final SISocketCallback ioSocketCallback) {

        ProjectionSession session = ProjectionSession.sharedSession();
        final int numberOfTiles = bitmapTiles.size();
        if (session.state.canTransferTiles() && ! socketPipeBroken) {
            if (session.state.getNeedsResizing()) {
                resizeFrame(bitmapTiles);
                // Cleared right away instead of waiting for the resize acknowledgement, so the
                // next batch is sent as a normal frame.
                session.state.setNeedsResizing(false);
            } else {
                final SISocketCallback frameCallback = ioSocketCallback;


                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // With no active network the batch is not sent; control passes to the
                // reconnect-or-teardown decision.
                if (activeNetwork == null) {
                    throwToReconnect();

                } else {
                    this.frameCallBack = frameCallback;

                    ProjectionSession.sharedSession().state.setPreviousPackOfTilesSent(false);

                    JSONObject frameObject = socketJson.frameObject(bitmapTiles);

                    mSocket.emit("meeting_frame", frameObject, new Ack() {
                        @Override
                        public void call(Object... args) {
                            // Logs the count taken before the emit; for example, a batch of 12
                            // tiles logs 12 once the server acknowledges it.
                            ProjectionSession.sharedSession().state.logTilesSent(numberOfTiles);
                            frameCallback.onSuccess(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Acts only while the socket reports itself as connected, so a repeated call, or a call on an
     * already dropped socket, sends no further CLOSE broadcast.
     */
    private void socketDisconnected() {
        if (mSocket.connected()) {
            mSocket.disconnect();
            mSocket.off();
            IntentBroadcaster.send(new Intent(CLOSE));
            Log.v("SOCKET_IO", "Disconnected");
        }
    }

    /**
     * Only sets the flag; the next sendTiles call sends its tiles as a resize.
     */
    public void needsResize() {
        ProjectionSession session = ProjectionSession.sharedSession();
        session.state.setNeedsResizing(true);
    }

    /**
     * Logs the tile count and clears the resize flag only when the server acknowledges the resize.
     */
    public void resizeFrame(ArrayList<SIBitmapTile> bitmapTiles) {
        JSONObject resizeStreamObject = socketJson.resizeStreamObject(bitmapTiles);
        final int tileCount = bitmapTiles.size();
        mSocket.emit("resize_stream", resizeStreamObject, new Ack() {
            @Override
            public void call(Object... args) {
                ProjectionSession.sharedSession().state.logTilesSent(tileCount);
                ProjectionSession.sharedSession().state.setNeedsResizing(false);
            }
        });
    }

    public void kickAttendee(SIAttendee attendee){
        JSONObject kickRequestObject = socketJson.kickAttendeeObject(attendee);
        mSocket.emit("kick_attendee", kickRequestObject, new Ack() {
            @Override
            public void call(Object... args) {
            }
        });
    }

    /**
     * Replaces the viewer list only when the start_stream reply yields a non-null list. All
     * attendees are added without notification, and then a single join notification is sent for
     * the first one.
     */
    private void handleAttendees(JSONObject meetingDetails){
        ArrayList<SIAttendee> attendees = socketJson.getAttendees(meetingDetails);

        if(attendees!=null){

                ProjectionSession.sharedSession().viewers.clearAll();
                if (attendees.size() > 0) {
                    SIAttendeeHelper.addAttendeesWithoutNotification(context, attendees);
                    SIAttendeeHelper.attendeeJoined(context, attendees.get(0));
                }
            }


    }

    /**
     * Results are reported through the acknowledgement, not through the "get_latencies" event
     * listener registered in startMeeting.
     */
    public void requestLatency() {
        JSONObject latencyObject = new JSONObject();
        mSocket.emit("get_latencies", latencyObject, new Ack() {
            @Override
            public void call(Object... args) {
                // The acknowledgement may arrive without any arguments.
                if (args.length == 0) {
                    return;
                }
                JSONObject latencies = (JSONObject)args[0];
                ArrayList<SIAttendee> attendees = socketJson.extractLatencies(latencies);
                if (attendees != null) {
                    SIAttendeeHelper.updateLatencies(context, attendees);
                }
            }
        });
    }

    public Boolean getSocketPipeBroken() {
        return socketPipeBroken;
    }

    /**
     * This setter is the only way the broken flag is cleared, for example after a reconnect.
     */
    public void setSocketPipeBroken(Boolean broken) {
        socketPipeBroken = broken;
    }

    /**
     * Listeners are removed before disconnecting, so the disconnect fires no handler and no
     * reconnect request or CLOSE broadcast results.
     */
    public void kill() {
        mSocket.off();
        mSocket.disconnect();
        isAlive = false;
    }

}
