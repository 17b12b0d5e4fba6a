package com.zenvatix.screenmeet.captureservice.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvatix.screenmeet.captureservice.SICaptureService;
import com.zenvatix.screenmeet.captureservice.exceptions.SISessionNotStartedCommandException;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;

/// Command to kick an attendee
public class SIKickAttendeeCommand extends SIServiceCommand {

    /**
     * Intent action that SICaptureService matches to recognise a kick request.
     */
    public static String BCAST_KICK_ATTENDEE = "com.datamart.projector.KICK_ATTENDEE";
    
    private SIAttendee attendeeToKick;

    ///
    /// C'tor which takes in a attendee
    ///
    /// @param attendee attendee to kick from meeting
    ///
    public SIKickAttendeeCommand(SIAttendee attendee) {
        attendeeToKick = attendee;
    }

    ///
    /// Post command which will send command to SICaptureService for removing attendee.
    /// @param context context for service
    /// @throws SISessionNotStartedCommandException
    ///
    @Override
    public void post(Context context) throws SISessionNotStartedCommandException {
        // Nothing is sent unless a meeting has started. Otherwise the caller gets
        // SISessionNotStartedCommandException.
        if (!ProjectionSession.sharedSession().state.getMeetingStarted())
            throw new SISessionNotStartedCommandException("SISessionNotStartedCommandException");

        Intent intent = new Intent(context, SICaptureService.class);
        intent.setAction(BCAST_KICK_ATTENDEE);
        Bundle bundle = new Bundle();
        // The receiver must unpack the extra "bundle" and then the parcelable "attendee" under
        // these exact keys.
        bundle.putParcelable("attendee", attendeeToKick);
        intent.putExtra("bundle", bundle);
        // Marks the intent as a command rather than a plain service start.
        intent.putExtra(SERVICE_COMMAND_ID, true);
        context.startService(intent);

        // Analytics gets a new SIAttendee built from the kicked one, not the same object.
        SIAnalytic.sharedAnalytic().setAttendee(new SIAttendee(attendeeToKick));
    }
}
