package com.zenvatix.screenmeet.session.invite;

import android.app.Activity;
import android.content.Intent;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.session.database.SIDaoSession;

/**
 * Invites viewers with the stored share wording through the system's share chooser.
 */
public class Invitation {

    private boolean shouldSendAppToBackgroundAfterItemSelected = false;

    /**
     * Opens the chooser for the stored wording; the result comes back to the activity with the
     * request code. Without a stored wording there is nothing to send and nothing opens.
     */
    public void share(Activity activity, int requestCode) {
        ShareWording wording = SIDaoSession.sharedSession().getShareWording();
        if (wording == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, wording.getEmailSubject());
        send.putExtra(Intent.EXTRA_TEXT, wording.getEmailBody() != null ? wording.getEmailBody() : wording.getSms());
        send.putExtra("sms_body", wording.getSms());
        activity.startActivityForResult(Intent.createChooser(send, activity.getString(R.string.invite_tutorial_title)), requestCode);
    }

    public boolean isShouldSendAppToBackgroundAfterItemSelected() {
        return shouldSendAppToBackgroundAfterItemSelected;
    }

    public void setShouldSendAppToBackgroundAfterItemSelected(boolean should) {
        shouldSendAppToBackgroundAfterItemSelected = should;
    }
}
