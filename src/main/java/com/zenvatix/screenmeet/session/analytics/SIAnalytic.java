/*
 * Records app analytic events: the send methods build an SIAnalyticEvent with
 * SIAnalyticEventBuilder, stamp it with the current time and installation id, store it through
 * SIDaoSession, and then decide whether to upload the stored backlog through SIAPIManager. An
 * upload starts when more than MAX_SIZE_OF_PENDING_EVENTS events are stored, on a forced send, or
 * 30 seconds after the latest unforced store, using a Timer that is restarted each time. The
 * eventsAreBeingSent flag is shared with the upload callbacks and stops a second upload from
 * starting while one is in flight. setContext must run before any send, because the builders and
 * the installation id both use that context.
 */
package com.zenvatix.screenmeet.session.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zenvatix.screenmeet.session.analytics.builder.SIAnalyticEventBuilder;
import com.zenvatix.screenmeet.session.analytics.facebook.SIFacebookAnalaytics;
import com.zenvatix.screenmeet.session.analytics.models.UxEventData;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SISimpleCallback;
import com.zenvatix.screenmeet.utilities.SIInstallation;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SIAnalytic {

    /* --------------------------------------------------------------------- */
    /* Members
    /* --------------------------------------------------------------------- */

    Context context;
    SIAttendee attendee;
    /**
     * Set to true once an upload request is issued and cleared by its success or failure callback;
     * while it is true, no new upload starts.
     */
    boolean eventsAreBeingSent = false;
    /**
     * The check is strictly greater than this value, so an upload is size-triggered at 30 stored
     * events, not 29.
     */
    private final int MAX_SIZE_OF_PENDING_EVENTS = 29;
    /**
     * Each reschedule replaces this Timer instead of reusing it, because a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    private Timer flushTimer = new Timer();
    /**
     * Created in setContext, so getFacebook returns null until setContext has been called.
     */
    private SIFacebookAnalaytics facebook;

    /* --------------------------------------------------------------------- */
    /* Singleton
    /* --------------------------------------------------------------------- */

    private static class Holder {
            /**
             * The JVM initializes Holder only once, on the first sharedAnalytic call, so every
             * caller gets the same instance and the same pending-upload state.
             */
            static final SIAnalytic INSTANCE = new SIAnalytic();
    }

    public static SIAnalytic sharedAnalytic() {
        return Holder.INSTANCE;
    }

    /* --------------------------------------------------------------------- */
    /* Public methods
    /* --------------------------------------------------------------------- */

    public void setContext(Context newContext, Application application) {
        // Every builder created by the send methods and fillStandardData use this context; with a
        // null context, build() adds no metadata sections.
        this.context = newContext;
        this.facebook = new SIFacebookAnalaytics(this.context, application);
    }

    public void setAttendee(SIAttendee newAttendee) {
        this.attendee = newAttendee;
    }


    /**
     * Only SI_APP_FIRST_START, SI_APP_START, SI_NEW_USER_REGISTER, SI_MEETING_PAUSE and
     * SI_MEETING_RESUME build an event here. Any other type reaches default, and nothing is stored
     * or uploaded.
     */
    public void sendEvent(SIAnalyticEventType eventType) {
        SIAnalyticEvent event = null;
        boolean flush = false;

        switch (eventType) {

            case SI_APP_FIRST_START: {
                // The first-start event leaves out the user section. The later cases add it, and
                // the meeting pause and resume events also add the meeting and meeting-stats
                // sections.
                SIAnalyticEventBuilder builder=new SIAnalyticEventBuilder(this.context).withMetadataTypes(SIAnalyticMetadataEventType.SI_METADATA_APP
                        ,SIAnalyticMetadataEventType.SI_ANALYTIC_STATE
                        , SIAnalyticMetadataEventType.SI_METADATA_SYSTEM
                        , SIAnalyticMetadataEventType.SI_METADATA_MARKETING);
                event = builder.build();
                event.setEventName("app-first-start");
                break;
            }

            case SI_APP_START:
                SIAnalyticEventBuilder builder=new SIAnalyticEventBuilder(this.context).withMetadataTypes(SIAnalyticMetadataEventType.SI_METADATA_APP
                ,SIAnalyticMetadataEventType.SI_ANALYTIC_STATE
                        , SIAnalyticMetadataEventType.SI_METADATA_SYSTEM
                        , SIAnalyticMetadataEventType.SI_METADATA_USER
                        , SIAnalyticMetadataEventType.SI_METADATA_MARKETING);
                event = builder.build();
                event.setEventName("app-start");
                break;
            case SI_NEW_USER_REGISTER:
                SIAnalyticEventBuilder builder1=new SIAnalyticEventBuilder(this.context).withMetadataTypes(SIAnalyticMetadataEventType.SI_METADATA_APP
                        ,SIAnalyticMetadataEventType.SI_ANALYTIC_STATE
                        , SIAnalyticMetadataEventType.SI_METADATA_SYSTEM
                        , SIAnalyticMetadataEventType.SI_METADATA_USER
                        , SIAnalyticMetadataEventType.SI_METADATA_MARKETING);
                event = builder1.build();
                event.setEventName("new-user-register");
                break;
            case SI_MEETING_PAUSE:
                SIAnalyticEventBuilder builder2=new SIAnalyticEventBuilder(this.context).withMetadataTypes(
                        SIAnalyticMetadataEventType.SI_METADATA_APP
                        ,SIAnalyticMetadataEventType.SI_ANALYTIC_STATE
                        ,SIAnalyticMetadataEventType.SI_METADATA_SYSTEM
                        ,SIAnalyticMetadataEventType.SI_METADATA_USER
                        ,SIAnalyticMetadataEventType.SI_METADATA_MEETING
                        ,SIAnalyticMetadataEventType.SI_METADATA_MEETING_STATS
                        ,SIAnalyticMetadataEventType.SI_METADATA_MARKETING);
                event = builder2.build();
                event.setEventName("meeting-pause");
                break;
            case SI_MEETING_RESUME:
                SIAnalyticEventBuilder builder3=new SIAnalyticEventBuilder(this.context).withMetadataTypes(
                        SIAnalyticMetadataEventType.SI_METADATA_APP
                        ,SIAnalyticMetadataEventType.SI_ANALYTIC_STATE
                        ,SIAnalyticMetadataEventType.SI_METADATA_SYSTEM
                        ,SIAnalyticMetadataEventType.SI_METADATA_USER
                        ,SIAnalyticMetadataEventType.SI_METADATA_MEETING
                        ,SIAnalyticMetadataEventType.SI_METADATA_MEETING_STATS
                        ,SIAnalyticMetadataEventType.SI_METADATA_MARKETING);
                event = builder3.build();
                event.setEventName("meeting-resume");

                break;
            default:
                break;
        }

        if (event != null) {
            this.send(event);
        }

        if (flush) {
            this.triggerPendingEvents(true);
        }
    }

    /**
     * Every UX event gets the same six metadata sections, including uiaction filled from the
     * event's action and control name. The event type only chooses the event name and, for a force
     * kill, whether to flush straight away.
     */
    public void sendUXEvent(UxEventData uxEventData) {
        SIAnalyticEvent event = null;
        boolean flush = false;



        SIAnalyticMetadataEventType[] arr = {SIAnalyticMetadataEventType.SI_METADATA_APP
                ,SIAnalyticMetadataEventType.SI_ANALYTIC_STATE
                ,SIAnalyticMetadataEventType.SI_METADATA_SYSTEM
                ,SIAnalyticMetadataEventType.SI_METADATA_USER
                ,SIAnalyticMetadataEventType.SI_METADATA_UI_ACTION
                ,SIAnalyticMetadataEventType.SI_METADATA_MARKETING};

        SIAnalyticEventBuilder builder = new SIAnalyticEventBuilder(this.context)
                .withMetadataTypes(arr)
                .withUXData(uxEventData.getAction(), uxEventData.getControlName());
        String eventName="";
        if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_APP_SIGN_IN) {
            eventName ="user-sign-in";
        }else if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_APP_SIGN_OUT) {
            eventName = "user-sign-out";
        }else if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_APP_CLOSE) {
            eventName ="app-close";
        }else if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_TUTORIAL_START) {
            eventName = "TutorialStart";
        }else if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_UX_INTERACTION) {
            eventName = "ux-interaction";
            // The tutorial flag is attached only for the UxInteractionEventData subtype. A plain
            // UxEventData with this type produces a uiaction map with no tutorial key.
            if(uxEventData instanceof UxInteractionEventData) {
                UxInteractionEventData data = (UxInteractionEventData) uxEventData;
                builder = builder.addUXInteractionData(data.isTutorial());
            }
        }else if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_NOTIFICATION_INTERACTION) {
            eventName = "notification-interaction";
          } else if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_CTA_DIALOG_SHOW) {
            eventName = "cta-dialogue-show";
        } else if (uxEventData.getUxEventType() == SIAnalyticEventType.SI_FORCE_KILL) {
            eventName = "app-force-killed";
            // A force kill triggers a forced send after storing, so even a single stored event is
            // uploaded at once, unless an upload is already in flight.
            flush = true;
        }
        event = builder.build();
        event.setEventName(eventName);

        if (event != null) {
            this.send(event);
        }

        if (flush) {
            this.triggerPendingEvents(true);
        }
    }

    private void send(SIAnalyticEvent event) {
        // Stamping comes before saving, and triggerPendingEvents runs last, so the event just
        // saved is counted in the pending fetch.
        this.fillStandardData(event);
        SIDaoSession.sharedSession().saveEvent(event);

        this.triggerPendingEvents(false);
    }

    /* --------------------------------------------------------------------- */
    /* Private methods
    /* --------------------------------------------------------------------- */

    private void triggerPendingEvents(boolean forceSend) {
        // The backlog is fetched again on every call, so its size is the store's current count and
        // not a counter kept here.
        ArrayList<SIAnalyticEvent> pendingEvents =
                SIDaoSession.sharedSession().fetchPendingEvents();

        if (pendingEvents != null) {
            // A forced send only needs at least one stored event. A size-triggered send needs 30+
            // events. Neither starts while an upload is in flight.
            if (((forceSend && pendingEvents.size() > 0) ||
		            pendingEvents.size() > this.MAX_SIZE_OF_PENDING_EVENTS) && !eventsAreBeingSent) {

                // The batch size is captured at request time. For example, if 35 events are
                // uploaded and 3 more are stored before success arrives, flushEvents(35) removes
                // 35 and leaves those 3.
                final int sentCount = pendingEvents.size();
                SIAPIManager.sharedManager().sendAnalyticEvents(pendingEvents,
                        new SISimpleCallback() {
                    @Override
                    public void success() {
                        // Success removes the events of this batch only; those stored since stay
                        // for the next upload.
                        SIAnalytic.this.flushEvents(sentCount);
                        SIAnalytic.this.eventsAreBeingSent = false;

                        Log.v("SI_ANALYTICS", "Sent");
                    }

                    @Override
                    public void failure() {
                        SIAnalytic.this.eventsAreBeingSent = false;

                        Log.v("SI_ANALYTICS", "Did not send");
                    }
                });

                // The flag is raised as soon as the request has been handed to SIAPIManager, and
                // the callbacks lower it again.
                this.eventsAreBeingSent = true;
            }else if (!forceSend) {
                // Delay the transmission by 30 sec
                this.flushTimer.cancel();
                this.flushTimer = new Timer();
                this.flushTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.v("SI_ANALYTICS", "Triggering based on timeout");
                        // This runs on the Timer's own background thread and calls
                        // triggerPendingEvents with a forced send, so any stored event, even one,
                        // gets uploaded.
                        SIAnalytic.this.triggerPendingEvents(true);
                    }
                }, 30 * 1000);
            }
        }

    }

    /**
     * Called only from the upload success callback, with the number of events in that batch.
     */
    private void flushEvents(int count) {
        SIDaoSession.sharedSession().removeOldestEvents(count);
    }

    private void fillStandardData(SIAnalyticEvent event) {
        // The timestamp is taken when the event is sent, not when the builder collected its
        // metadata.
        event.setTimestamp(System.currentTimeMillis());
        event.setCid(SIInstallation.id(context));
    }

    public SIFacebookAnalaytics getFacebook() {
        return facebook;
    }
}
