/*
 * Mirrors the screen from a MediaProjection into a virtual display backed by an ImageReader,
 * renders each frame to a bitmap and sends changed frames as tiles over a socket connection.
 * onStartCommand either runs a command intent or sets up the display, the networking thread, the
 * rotation and screen-state receivers and a latency timer. Frame work is posted to mHandler, which
 * the networking thread's looper creates, so captures run one at a time on that thread. readerLock
 * guards the reader and display while they are swapped on rotation or refresh. Socket callbacks
 * start the meeting, mark reconnects or stop the service, and each change is announced through
 * broadcast actions. onDestroy unregisters receivers, releases the display and reader, stops the
 * projection and resets shared session state.
 */
package com.zenvatix.screenmeet.captureservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.screenmeet.activities.overlay.mainOverlay.MainOverlay;
import com.zenvatix.screenmeet.captureservice.commands.SIKickAttendeeCommand;
import com.zenvatix.screenmeet.captureservice.commands.SIServiceCommand;
import com.zenvatix.screenmeet.captureservice.exceptions.SISocketInitialFrameNullException;
import com.zenvatix.screenmeet.captureservice.imageprocessing.SIBitmapHelper;
import com.zenvatix.screenmeet.captureservice.imageprocessing.SIBitmapRenderer;
import com.zenvatix.screenmeet.captureservice.imageprocessing.SIBitmapTile;
import com.zenvatix.screenmeet.captureservice.orientation.SIOrientation;
import com.zenvatix.screenmeet.captureservice.orientation.SIOrientationBroadcastReceiver;
import com.zenvatix.screenmeet.captureservice.orientation.SIOrientationCallback;
import com.zenvatix.screenmeet.captureservice.screenlock.SIScreenStateBroadcastReceiver;
import com.zenvatix.screenmeet.captureservice.screenlock.SIScreenStateCallback;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.EndpointInfo;
import com.zenvatix.screenmeet.notifications.helpers.NotificationHelper;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxEventData;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeHelper;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.firebase.SIFirebaseCallback;
import com.zenvatix.screenmeet.session.networking.firebase.SIFirebaseConnector;
import com.zenvatix.screenmeet.session.networking.firebase.SIFirebaseItem;
import com.zenvatix.screenmeet.session.socket.SISocketCallback;
import com.zenvatix.screenmeet.session.socket.SocketConnection;
import com.zenvatix.screenmeet.utilities.RandomPasswordGenerator;
import com.zenvatix.screenmeet.utilities.SIAppProjection;
import com.zenvatix.screenmeet.utilities.SIPowerLock;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Fields are touched from the main thread, the networking thread's looper and Timer threads, so
 * the reader and display are replaced only while readerLock is held.
 */
public class SICaptureService extends Service {

    /**
     * Broadcast when startMeetingCallback succeeds on a connection whose socket pipe was not
     * broken, before subscription tracking starts.
     */
    public static String SHARING_START =
            "com.zenvatix.screenmeet.captureservice.CaptureService.SHARING_START";

    /**
     * Broadcast when the socket reports CLOSE, or when the reconnect timeout fires while the
     * meeting is started.
     */
    public static String SHARING_STOP =
            "com.zenvatix.screenmeet.captureservice.CaptureService.SHARING_STOP";

    /**
     * Broadcast when the screen turns off.
     */
    public static String SHARING_PAUSE =
            "com.zenvatix.screenmeet.captureservice.CaptureService.SHARING_PAUSE";

    /**
     * Broadcast on start-meeting connection failure, general failure, or when no endpoint is
     * stored for the socket.
     */
    public static String SHARING_ERROR =
            "com.zenvatix.screenmeet.captureservice.CaptureService.SHARING_ERROR";

    /**
     * Broadcast when the socket asks for a reconnect.
     */
    public static String DISCONNECT =
            "com.zenvatix.screenmeet.captureservice.CaptureService.DISCONNECT";

    /**
     * Broadcast when startMeetingCallback succeeds after a broken pipe, after the reconnect
     * timeout has been cancelled.
     */
    public static String RECONNECT =
            "com.zenvatix.screenmeet.captureservice.CaptureService.RECONNECT";

    /**
     * Reassigned from SIAppProjection on every setupVirtualScreen call, including display
     * refreshes.
     */
    private static MediaProjection mediaProjection;
    /**
     * Bound to the networking thread's looper in NetworkingThread.run; stays null until that
     * thread has started looping.
     */
    Handler mHandler;
    SIFirebaseConnector firebaseConnector;
    /**
     * Baseline for change detection; a frame is sent only when it differs from this bitmap.
     */
    private Bitmap lastSentBitmap;
    /**
     * Latest rendered frame; startMeeting slices it for the initial tiles.
     */
    private Bitmap availableBitmap;
    private VirtualDisplay virtualDisplay;
    NetworkingThread thread;
    Timer reconnectTimer = null;
    Timer refreshTimer = null;
    /**
     * Set in onStartCommand so that the first rendered frame starts the meeting even when the
     * session cannot yet transfer tiles.
     */
    Boolean shouldStartMeeting = false;
    /**
     * Set by onShouldReconnect; the next rendered frame is sent through reconnect and the flag is
     * cleared.
     */
    Boolean isReconnecting = false;
    private final int IMAGE_READER_MAX_IMAGES = 3;
    private int mWidth;
    private int mHeight;
    private volatile ImageReader mImageReader;
    private final String VIRTUAL_SCREEN_NAME = "showitscreencap";

    /**
     * Java monitors are reentrant, so refreshVirtualDisplay can call setupVirtualScreen while
     * already holding this lock.
     */
    private final Object readerLock = new Object();
    /**
     * True while the display is rebuilt; in that window doAcquireAndSendBitmap reuses the
     * previously received image instead of acquiring one. It is cleared only when the new display
     * exists.
     */
    private volatile AtomicBoolean resizingReader = new AtomicBoolean(false);

    Timer requestLatencyTimer = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * START_STICKY lets the system recreate the service with a null intent; a null intent takes
     * the setup branch.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // An intent counts as a command only when it carries the SERVICE_COMMAND_ID boolean set to
        // true and has an action.
        if (intent != null && intent.getBooleanExtra(SIServiceCommand.SERVICE_COMMAND_ID, false) &&
                intent.getAction() != null) {
            handleServiceIntent(intent);
        } else {
            // setupVirtualScreen runs before startThread, so mHandler is normally still null here
            // and ImageReader delivers availability callbacks on the calling thread's looper.
            setupVirtualScreen();
            // Building the NetworkingThread opens the socket connection; its looper then creates
            // mHandler.
            startThread();
            startTrackingRotations();
            startTrackingScreenState();
            startPollingAttendeesLatencies();
            shouldStartMeeting = true;

            // A closed socket ends sharing through the SHARING_STOP broadcast.
            BroadcastCallback.register(new BroadcastCallback(SocketConnection.CLOSE, this) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    IntentBroadcaster.send(new Intent(SHARING_STOP));
                }
            });

            // Attendee joins and leaves prompt a fresh capture; the frame is still sent only if it
            // differs from the last one.
            IntentFilter filter = new IntentFilter(SIAttendeeHelper.ATTENDEE_JOIN);
            filter.addAction(SIAttendeeHelper.ATTENDEE_LEAVE);
            BroadcastCallback.register(new BroadcastCallback(filter, this) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    acquireAndSendBitmap();
                }
            });
        }
        return Service.START_STICKY;
    }

    private void acquireAndSendBitmap() {
        // This does nothing until the networking thread's looper has created mHandler. Once it
        // exists, all frame work runs one task at a time on that thread.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doAcquireAndSendBitmap();
                }
            });
        }
    }

    /**
     * Runs on the networking thread. It renders the newest frame, starts or resumes the meeting
     * when pending, and sends tiles only for changed frames.
     */
    private void doAcquireAndSendBitmap() {

        // A null reader means onDestroy has already closed it, so there is nothing to read.
        synchronized (readerLock) {
            if (mImageReader == null) {
                return;
            }
        }

        Boolean shouldSend = ProjectionSession.sharedSession().state.canTransferTiles();
        // With tile transfer disallowed and no pending start or reconnect, the image kept from the
        // previous pass is closed and no new image is acquired.
        if ((shouldSend == false) && (shouldStartMeeting == false) && (isReconnecting == false)) {

            Image image = thread.receivedImage;
            if (image != null) {
                image.close();
            }

            return;
        }

        synchronized (readerLock) {

            // acquireLatestImage returns the newest queued image and drops older ones, or null
            // when none is queued.
            if (resizingReader.get() == false) {
                thread.receivedImage = mImageReader.acquireLatestImage();
            }
            availableBitmap = SIBitmapRenderer.renderImage(thread.receivedImage, mWidth, mHeight);

            // Closing the image right after rendering returns its buffer to the reader, whose
            // limit is three images.
            Image image = thread.receivedImage;
            if (image != null) {
                image.close();
            }

            if (availableBitmap != null) {
                // A reconnect resends the whole current frame as tiles and reuses
                // startMeetingCallback. The flag is cleared even if the initial-frame exception is
                // thrown.
                if (isReconnecting) {
                    SIBitmapHelper.slice(availableBitmap);
                    try {
                        thread.meetingConnection.reconnect(
                                SIBitmapHelper.tiles(), thread.startMeetingCallback);
                    } catch (SISocketInitialFrameNullException e) {
                        e.printStackTrace();
                    }
                    isReconnecting = false;
                }

                // startMeeting slices availableBitmap, so it must run after the bitmap is rendered
                // above.
                if (shouldStartMeeting) {
                    thread.startMeeting();
                    shouldStartMeeting = false;
                }

                // The first frame becomes the baseline, so it is not sent again through sendImage.
                if (lastSentBitmap == null) {
                    lastSentBitmap = availableBitmap;
                }

                // A send needs both comparisons to report a difference. Success of the send calls
                // acquireAndSendBitmap again, so the next frame goes out only after the server
                // acknowledges this one.
                if ((lastSentBitmap.sameAs(availableBitmap) == false) &&
                        (SIBitmapHelper.imagesEqual(lastSentBitmap, availableBitmap) == false)) {

                    thread.sendImage(SIBitmapHelper.tiles());

                    lastSentBitmap = availableBitmap;
                }
            }
            else {
                Image img = thread.receivedImage;
                if (img != null) {
                    img.close();
                }
            }
        }
    }

    /**
     * Does nothing when the shared projection has no MediaProjection, which leaves virtualDisplay
     * unchanged.
     */
    private void setupVirtualScreen() {
        mediaProjection = SIAppProjection.sharedProjection().getMediaProjection();

        if (mediaProjection != null) {
            SIAppProjection projection = SIAppProjection.sharedProjection();
            mWidth = projection.getWidth();
            mHeight = projection.getHeight();

            synchronized (readerLock) {
                // IMAGE_READER_MAX_IMAGES (3) limits how many images can be held at once, so
                // acquired images must be closed to keep frames flowing. A reader replaced on a
                // refresh is closed, which frees its buffers.
                if (mImageReader != null) {
                    mImageReader.close();
                }
                // RGBA_8888 at the projection's current width and height, holding at most three
                // images.
                mImageReader = ImageReader.newInstance(
                        mWidth, mHeight, PixelFormat.RGBA_8888, IMAGE_READER_MAX_IMAGES);

                // Each frame posts a capture and restarts a 2000 ms refresh timer. If frames
                // arrive at 0 s and 1.5 s, the timer fires at 3.5 s and the display is rebuilt; a
                // steady frame flow keeps pushing it back.
                mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader imageReader) {
                        acquireAndSendBitmap();

                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                        }

                        refreshTimer = new Timer();
                        refreshTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.v("SI_CAPTURE", "Refreshing display");
                                refreshVirtualDisplay();

                                // Dropping the reference after firing lets the next frame schedule
                                // a new timer without cancelling a spent one.
                                if (refreshTimer != null) {
                                    refreshTimer = null;
                                }
                            }
                        }, 2000);

                    }
                }, mHandler);
            }

            synchronized (readerLock) {

                try {
                    // The display renders straight into the reader's surface. On failure
                    // virtualDisplay is null, and refreshVirtualDisplay then returns without doing
                    // anything.
                    virtualDisplay = mediaProjection.createVirtualDisplay(VIRTUAL_SCREEN_NAME,
                            mWidth,
                            mHeight,
                            projection.getDensity(),
                            projection.getFlags(),
                            mImageReader.getSurface(),
                            null, null);
                }
                catch(SecurityException e) {
                    Log.e(SICaptureService.class.getName(), e.getMessage());
                    virtualDisplay = null;
                }
                catch (Exception e) {
                    //No need to crash if we get an exception here
                    //since we can always try to regenerate the display later.
                    Log.e(SICaptureService.class.getName(), e.getMessage());
                    Crashlytics.logException(e);
                    virtualDisplay = null;
                }
            }
        }
    }

    /**
     * Builds and starts the networking thread. Its handler logs any uncaught exception and cancels
     * the thread, whatever the exception type.
     */
    public void startThread() {
        thread = new NetworkingThread();

        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (ex instanceof IllegalStateException) {
                    ex.printStackTrace();
                    Log.v("SI_STATE_EXCEPTION", ex.getMessage());

                    breakTheLoopOfNetworkingThread("Exception in thread " + ex.getMessage());
                }
                else {
                    ex.printStackTrace();
                    Log.v("SI_FATAL_EXCEPTION", ex.getMessage());
                    breakTheLoopOfNetworkingThread("Exception in thread " + ex.getMessage());
                }
            }
        };

        // The handler is installed before start so that exceptions thrown from the first loop
        // iteration are caught too.
        thread.setUncaughtExceptionHandler(handler);

        thread.start();
    }

    /**
     * Interrupts the thread and stops the socket stream; it does nothing when no thread exists.
     */
    public void breakTheLoopOfNetworkingThread(String reason) {
        if (thread != null) {
            thread.cancel();
        }
    }

    /**
     * Tears down in order: callbacks, networking thread, looper, receivers, timers, display and
     * reader, projection, connection subscriptions, cached bitmaps and tiles, power lock, then
     * session settings.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        BroadcastCallback.unregisterCallbacks(SICaptureService.this);

        breakTheLoopOfNetworkingThread("SICaptureService destroyed");

        if (mHandler != null) {
            // Quitting the looper makes Looper.loop return, which ends NetworkingThread.run.
            mHandler.getLooper().quit();
        }

        // These receivers are registered on the application context in startTrackingRotations and
        // startTrackingScreenState, so they are unregistered there too.
        getApplicationContext().unregisterReceiver(orientationBroadcastReceiver);
        getApplicationContext().unregisterReceiver(screenStateBroadcastReceiver);

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }

        // The display and its reader end with the service.
        synchronized (readerLock) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        }

        MediaProjection projection = SIAppProjection.sharedProjection().getMediaProjection();
        if (projection != null) {
            projection.stop();
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }

        if (firebaseConnector != null) {
            firebaseConnector.unsubscribe();
        }

        availableBitmap = null;
        lastSentBitmap = null;

        SIBitmapHelper.clearCachedTiles();

        if (requestLatencyTimer != null) {
            requestLatencyTimer.cancel();
        }

        // Releases the lock taken in setupSocketConnection.
        SIPowerLock.sharedLock().unlock();

        SIAppProjection.sharedProjection().setStopSource("");

        ProjectionSession session = ProjectionSession.sharedSession();
        if (session != null) {
            if (session.settings != null) {
                // The password is replaced with a random one only when automatic change and
                // password protection are both on.
                if ((session.settings.getAutomaticallyChangePassword() == true) &&
                        (session.settings.getPasswordProtected() == true)) {
                    session.settings.setPassword(RandomPasswordGenerator.randomPassword(), true);

                }
            }
        }

        // Logs a successful meeting through the shared analytics helper.
        SIAnalytic.sharedAnalytic().getFacebook().logMeetingSuccess();
    }

    /**
     * Screen off clears the screen-on state and broadcasts SHARING_PAUSE; screen on sets the state
     * but sends no broadcast.
     */
    private SIScreenStateBroadcastReceiver screenStateBroadcastReceiver =
            new SIScreenStateBroadcastReceiver(new SIScreenStateCallback() {

        @Override
        public void screenOff() {
            ProjectionSession.sharedSession().state.setScreenOn(false);
            IntentBroadcaster.send(new Intent(SHARING_PAUSE));
        }

        @Override
        public void screenOn() {
            ProjectionSession.sharedSession().state.setScreenOn(true);
        }
    });

    /**
     * The shared projection's size and orientation are updated first, because
     * refreshVirtualDisplay reads width and height from it.
     */
    private SIOrientationBroadcastReceiver orientationBroadcastReceiver =
            new SIOrientationBroadcastReceiver(new SIOrientationCallback() {

        @Override
        public void orientationChanged(SIOrientation newOrientation) {
            SIAppProjection.sharedProjection().changeOrientation(newOrientation);
            MainOverlay.sharedManager().configurationChanged(newOrientation);

            refreshVirtualDisplay();
        }
    });

    private void startTrackingRotations() {
        IntentFilter orientationIntentFilter = new IntentFilter();
        orientationIntentFilter.addAction(SIOrientationBroadcastReceiver.BCAST_CONFIGCHANGED);
        getApplicationContext().registerReceiver(orientationBroadcastReceiver, orientationIntentFilter);
    }

    private void startTrackingScreenState() {
        IntentFilter screenStateIntentFilter = new IntentFilter();
        screenStateIntentFilter.addAction(SIScreenStateBroadcastReceiver.BCAST_SCREEN_ON);
        screenStateIntentFilter.addAction(SIScreenStateBroadcastReceiver.BCAST_SCREEN_OFF);
        getApplicationContext().registerReceiver(screenStateBroadcastReceiver, screenStateIntentFilter);
    }


    private class RequstLatencyTask extends TimerTask {

        @Override
        public void run() {
        }
    }

    /**
     * Replaces any earlier latency timer, then runs the task at once and every 15000 ms on the
     * timer's own thread.
     */
    private void startPollingAttendeesLatencies() {
        if (requestLatencyTimer != null) {
            requestLatencyTimer.cancel();
        }
        requestLatencyTimer = new Timer();
        requestLatencyTimer.scheduleAtFixedRate(new RequstLatencyTask(), 0, 15000);
    }

    /**
     * Called from the orientation receiver and the refresh timer, so it runs on the main thread or
     * a Timer thread. It does nothing while no display exists.
     */
    private void refreshVirtualDisplay() {
        if (virtualDisplay != null) {
            SIAppProjection projection = SIAppProjection.sharedProjection();
            mWidth = projection.getWidth();
            mHeight = projection.getHeight();

            synchronized (readerLock) {
                resizingReader.set(true);

                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }

                // setupVirtualScreen closes the old reader, builds a new one at the updated size
                // and creates a new display on it.
                setupVirtualScreen();

                if (virtualDisplay != null) {
                    virtualDisplay.setSurface(mImageReader.getSurface());
                    resizingReader.set(false);
                }
            }
            // The connection is told the frame size changed once the new display is in place.
            thread.meetingConnection.needsResize();
            clearFrame();
        }
    }

    private void clearFrame() {
    }

    /**
     * Only the kick-attendee action is handled. The attendee is read from the parcelable
     * "attendee" inside the bundle extra "bundle".
     */
    private void handleServiceIntent(Intent intent) {
        if (intent.getAction().equalsIgnoreCase(SIKickAttendeeCommand.BCAST_KICK_ATTENDEE)) {
            Bundle bundle = intent.getBundleExtra("bundle");
            SIAttendee attendee = bundle.getParcelable("attendee");
            // Uses the same monitor as the reconnect timeout's kill, so a kick and a kill cannot
            // overlap.
            synchronized (thread.meetingConnection) {
                thread.meetingConnection.kickAttendee(attendee);
            }
        }
    }

    /**
     * The constructor runs on the creating thread and opens the socket. run only hosts the looper
     * that executes posted frame work, and receivedImage keeps the last acquired image between
     * passes.
     */
    class NetworkingThread extends Thread {

        private SocketConnection meetingConnection;
        private ProjectionSession session;
        private volatile Image receivedImage = null;

        /**
         * Shared by startMeeting and reconnect; on success, a broken socket pipe decides whether
         * this was a reconnect or a first start.
         */
        SISocketCallback startMeetingCallback = new SISocketCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                session.startSession();

                ProjectionSession.sharedSession().state.setPreviousPackOfTilesSent(true);

                // After a reconnect the pipe flag is reset, a fresh frame is requested and the 50
                // s timeout is cancelled.
                if (meetingConnection.getSocketPipeBroken()) {
                    clearFrame();
                    meetingConnection.setSocketPipeBroken(false);
                    acquireAndSendBitmap();

                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                    }
                    IntentBroadcaster.send(new Intent(RECONNECT));
                }
                else {
                    IntentBroadcaster.send(new Intent(SHARING_START));
                    startTrackingFirebase();
                }
            }

            // Connection failure ends the service: SHARING_ERROR, thread cancel, then stopSelf.
            @Override
            public void onConnectionFailure(String reason) {
                IntentBroadcaster.send(new Intent(SHARING_ERROR));
                breakTheLoopOfNetworkingThread("Start meeting connection failure");
                SICaptureService.this.stopSelf();
            }

            // Starts the 50 s timeout and marks a reconnect, so the next rendered frame is sent
            // through reconnect.
            @Override
            public void onShouldReconnect() {
                setupReconnectionTimer();

                clearFrame();

                IntentBroadcaster.send(new Intent(DISCONNECT));

                isReconnecting = true;
            }

            @Override
            public void onFailure(String errorMsg) {
                breakTheLoopOfNetworkingThread("Start meeting failure");
                IntentBroadcaster.send(new Intent(SHARING_ERROR));
                SICaptureService.this.stopSelf();
            }
        };


        public NetworkingThread() {
            session = ProjectionSession.sharedSession();
            setupSocketConnection();
        }

        /**
         * Sends only once the session reports the meeting started. On success it marks the pack as
         * sent and asks for the next frame.
         */
        public void sendImage(final ArrayList<SIBitmapTile> tiles) {
            if (session.state.getMeetingStarted()) {

                meetingConnection.sendTiles(tiles, new SISocketCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ProjectionSession.sharedSession().state.setPreviousPackOfTilesSent(true);
                        Log.v("SI_CAPTURE", "Image sent onSuccess");
                        acquireAndSendBitmap();
                    }

                    @Override
                    public void onConnectionFailure(String reason) {

                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public void onShouldReconnect() {
                    }
                });
            }
        }

        /**
         * Takes the power lock before connecting; onDestroy releases it. The host comes from the
         * stored endpoint's socket URL.
         */
        private void setupSocketConnection() {
            SIPowerLock.sharedLock().lock(SICaptureService.this.getApplicationContext());

            if (meetingConnection == null) {
                String host = null;
                EndpointInfo endpoint = SIDaoSession.sharedSession().getEndpoint();
                if (endpoint != null) {
                    host = endpoint.getSocketURL();
                    meetingConnection = new SocketConnection(SICaptureService.this
                                    .getApplicationContext(), host);
                }
                else {
                    // During construction the thread field still holds an earlier thread or null,
                    // so only an earlier thread can be cancelled here.
                    breakTheLoopOfNetworkingThread("Socket connection. Host null");

                    SICaptureService.this.stopSelf();
                    IntentBroadcaster.send(new Intent(SHARING_ERROR));
                }
            }
        }

        public void cancel() {
            interrupt();
            if (meetingConnection != null) {
                meetingConnection.stopStream();
            }
        }

        /**
         * Runs only if the meeting has not started. The pack-sent flag stays false until
         * startMeetingCallback succeeds.
         */
        private void startMeeting() {

            if (session.state.getMeetingStarted() == false) {
                session.startSession();

                //Slice the current frame into the initial tiles
                try {
                    ProjectionSession.sharedSession().state.setPreviousPackOfTilesSent(false);
                    SIBitmapHelper.slice(availableBitmap);
                    ArrayList<SIBitmapTile> initialTiles = SIBitmapHelper.tiles();
                    meetingConnection.startMeeting(initialTiles, startMeetingCallback);
                } catch (SISocketInitialFrameNullException exception) {
                    // A null initial frame cancels the networking thread.
                    thread.cancel();
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // mHandler is bound to this thread's looper. Quitting that looper in onDestroy ends
            // run().
            Looper.prepare();

            mHandler = new Handler();

            Looper.loop();
        }

    }

    /**
     * Subscribes to the endpoint's subscription base URL plus "/room/" plus the room name; for
     * base B and room r the path is "B/room/r". Each update stores the item's socket URL in the
     * endpoint info, and onDestroy unsubscribes.
     */
    private void startTrackingFirebase() {
        EndpointInfo endpoint = SIDaoSession.sharedSession().getEndpoint();
        if (endpoint != null) {
            firebaseConnector = new SIFirebaseConnector(
                    endpoint.getFirebaseURL() + "/room/" + endpoint.getRoomName(),
                    new SIFirebaseCallback() {

                        @Override
                        public void onDataChanged(SIFirebaseItem updatedItem) {

                            if (updatedItem != null) {

                                updatedItem.getId();
                                String socketURL = updatedItem.getSocketUrl();

                                SIDaoSession.sharedSession().updateEndpointInfo(socketURL);
                            }

                        }
                    });
        }
    }

    /**
     * Arms the timeout only if none is pending. It first fires after 50000 ms and cancels itself
     * at once, so the fixed-rate repeat never runs. A successful reconnect cancels it first.
     */
    private void setupReconnectionTimer() {
        if (reconnectTimer == null) {
            reconnectTimer = new Timer();
            try {
                reconnectTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        reconnectTimer.cancel();
                        breakTheLoopOfNetworkingThread("Reconnection timed out.");
                        SICaptureService.this.stopSelf();

                        // Killing the connection under its monitor keeps it from overlapping a
                        // kick in handleServiceIntent.
                        synchronized (thread.meetingConnection) {
                            thread.meetingConnection.kill();
                        }

                        if (ProjectionSession.sharedSession().state.getMeetingStarted()) {
                            IntentBroadcaster.send(new Intent(SHARING_STOP));
                        }
                    }
                }, 50000, 50000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swiping the app away ends sharing only when the meeting has started, logging a force-kill UX
     * event first. The three notifications are cancelled in every case.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if (ProjectionSession.sharedSession().state.getMeetingStarted()) {
            SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(SIAnalyticEventType.SI_FORCE_KILL,
                    "swipe-out", "gesture"));
            ProjectionSession.sharedSession().stopSharing();
        }

        NotificationHelper.cancelNotification(this, NotificationHelper.STOP_NOTIFICATION_ID);
        NotificationHelper.cancelNotification(this, NotificationHelper.VIEWER_NOTIFICATION_ID);
        NotificationHelper.cancelNotification(this, NotificationHelper.INFORM_NOTIFICATION_ID);
    }
}
