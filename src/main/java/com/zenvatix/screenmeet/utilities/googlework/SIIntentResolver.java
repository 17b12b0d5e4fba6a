/*
 * Launches the intent only when some activity on the device can handle it. Otherwise it shows a
 * dialog with the not-allowed message and an OK button. The boolean result tells the caller which
 * path ran.
 */
package com.zenvatix.screenmeet.utilities.googlework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvatix.screenmeet.R;

public class SIIntentResolver {
    public boolean sendIntentIfItCanBeHandled(Intent intent, Activity activity) {
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getResources().getString(R.string.intent_not_allowed))
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        // The OK button has no action beyond closing the dialog.
                        public void onClick(DialogInterface dialog, int id) {}
                    }).show();
            return false;
        } else {
            activity.startActivity(intent);
            return true;
        }
    }
}
