/*
 * Builds and shows the app's dialogs: trial and usage-plan prompts that lead to the store, plain
 * message and error alerts, a blocking progress spinner, and a day-pass purchase flow. The
 * meeting-result and periodic entry points look at the user's plan and remaining days or credits
 * to pick a trial dialog. The "AndSaveTime" variants record the show time in UserPreferences, and
 * the periodic checks use that time to space out later prompts. Most methods cast the context to
 * Activity and skip showing while it is finishing, so callers must pass an Activity. Purchase
 * buttons go through openPurchase to StoreActivity.
 */
package com.zenvatix.screenmeet.activities.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.store.StoreActivity;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxEventData;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.api.SIBuyPlanCallback;
import com.zenvatix.screenmeet.session.networking.api.SIGooglePlansCallback;
import com.zenvatix.screenmeet.session.store.SIStore;
import com.zenvatix.screenmeet.session.store.billing.IabResult;
import com.zenvatix.screenmeet.session.store.billing.SIPlan;
import com.zenvatix.screenmeet.session.store.helper.PlanHelper;
import com.zenvatix.screenmeet.session.store.helper.PurchaseHelper;
import com.zenvatix.screenmeet.utilities.googlework.SIIntentResolver;

import java.util.ArrayList;

public class DialogHelper {

    /**
     * Log tag used when dismissing a progress dialog throws.
     */
    private final static String TAG = DialogHelper.class.getName();

    /**
     * Shows the trial-in-progress dialog with two buttons: "not yet" only dismisses, while
     * purchase logs a click and opens the store but leaves this dialog open. Returns the created
     * dialog even when the activity is finishing and nothing was shown.
     */
    public static Dialog showDuringTrialDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View parentView = inflater.inflate(R.layout.dialog_trial, null);
        TextView titleTV = (TextView) parentView.findViewById(R.id.trial_title_tv);
        titleTV.setText(title);
        TextView messageTV = (TextView) parentView.findViewById(R.id.trial_message_tv);
        messageTV.setText(message);
        Button okay = (Button) parentView.findViewById(R.id.trial_left_btn);
        okay.setVisibility(View.VISIBLE);
        okay.setText(context.getResources().getString(R.string.trial_not_yet_btn));
        Button purchase = (Button) parentView.findViewById(R.id.trial_right_btn);
        purchase.setVisibility(View.VISIBLE);
        purchase.setText(context.getResources().getString(R.string.trial_purchase_btn));
        builder.setView(parentView);
        // The dialog is created before the listeners are attached so the "not yet" handler can
        // capture it as a final reference.
        final Dialog dialog = builder.create();
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIAnalytic.sharedAnalytic().sendUXEvent(
                        new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION,
                                "click", "BtnPurchaseDuringTrial", false));
                openPurchase(context);
            }
        });
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(SIAnalyticEventType.SI_CTA_DIALOG_SHOW,
                "show", "DuringTrialDialog"));
        // Touches outside the dialog are ignored, but the back key still cancels it, and that
        // cancel is passed on to the activity as a back press.
        makeDialogNotCancelable((Activity) context, dialog);
        // Shown only while the activity is not finishing; otherwise the returned dialog is never
        // displayed.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shows the trial-ended dialog with the left button hidden, leaving two ways out: purchase,
     * which opens the store and dismisses, or back, which cancels and becomes a back press on the
     * activity.
     */
    public static Dialog showEndedTrialDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View parentView = inflater.inflate(R.layout.dialog_trial, null);
        TextView title = (TextView) parentView.findViewById(R.id.trial_title_tv);
        title.setText(context.getResources().getString(R.string.trial_end_dialog_title));
        TextView message = (TextView) parentView.findViewById(R.id.trial_message_tv);
        message.setText(context.getResources().getString(R.string.trial_end_dialog_message));
        Button okay = (Button) parentView.findViewById(R.id.trial_left_btn);
        okay.setVisibility(View.GONE);
        Button purchase = (Button) parentView.findViewById(R.id.trial_right_btn);
        purchase.setVisibility(View.VISIBLE);
        purchase.setText("Purchase");
        builder.setView(parentView);
        final Dialog dialog = builder.create();
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIAnalytic.sharedAnalytic().sendUXEvent(
                        new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION,
                                "click", "BtnPurchaseTrialEnded", false));
                openPurchase(context);
                dialog.dismiss();
            }
        });
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(SIAnalyticEventType.SI_CTA_DIALOG_SHOW,
                "show", "TrialEndedDialog"));
        makeDialogNotCancelable((Activity) context, dialog);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Check day pass plan and purchase if it exists
     */
    private static void purchaseDayPassPlan(final Context context) {
        // The spinner has an empty title and message and cannot be closed with back, so both
        // callback branches dismiss it first.
        final ProgressDialog progressDialog = showSimpleProgressDialog(context, "", "");
        PurchaseHelper.fetchPurchasesFromBackend(new SIGooglePlansCallback() {
            @Override
            public void success(IabResult result) {
                dismissProgressDialog(progressDialog);
                if (result.isSuccess()) {
                    // After a successful fetch, the plan list is read from the shared SIStore; a
                    // result that is not a success shows nothing further.
                    ArrayList<SIPlan> completePlans = SIStore.sharedStore().getPlans();
                    // The list must hold more than four plans, and the last one is treated as the
                    // day pass, marked consumable, then bought. A null list, or one with four or
                    // fewer plans, shows the "no day pass" message instead.
                    if (completePlans != null && completePlans.size() > 4) {
                        completePlans.get(completePlans.size() - 1).setConsumable(true);
                        PurchaseHelper.buy(completePlans.get(completePlans.size() - 1),
                                context, new SIBuyPlanCallback() {
                                    @Override
                                    public void success(User user) {

                                    }

                                    @Override
                                    public void failure(String error, int responceCode) {

                                    }

                                });
                    } else {
                        showSimpleDialog("There is no day pass plan now", context);
                    }
                }
            }

            @Override
            public void failure(String error, int responceCode) {
                dismissProgressDialog(progressDialog);
                // The backend error text is shown as is in a simple dialog.
                showSimpleDialog(error, context);
            }
        });
    }

    /**
     * Disables dismissal by outside touch and turns any cancel, such as the back key, into
     * onBackPressed on the activity, so closing a trial dialog this way also runs the screen's own
     * back handling.
     */
    private static void makeDialogNotCancelable(final Activity context, final Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new Dialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                context.onBackPressed();
            }
        });
    }

    /**
     * Non-cancelable alert whose only exit is its OK button, which cancels the dialog; it is
     * skipped while the activity is finishing.
     */
    public static void showNoInternetConnectionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.internet_connection_is_required)
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                ).create();
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }

    /**
     * Builds an explicit intent for StoreActivity and hands it to SIIntentResolver with the
     * context as the launching Activity.
     */
    private static void openPurchase(Context context) {
        Intent intent = new Intent(context, StoreActivity.class);
        new SIIntentResolver().sendIntentIfItCanBeHandled(intent, (Activity) context);
    }

    /**
     * Stores the current time as the last trial-dialog show time, then shows the during-trial
     * dialog. The title is the string resource plus a space, the count and " days", so 5 appends "
     * 5 days".
     */
    public static Dialog showTimeTrialDialogAndSaveTime(Context context, Integer countOfLeftDays) {
        UserPreferences userPreferences = new UserPreferences(context);
        userPreferences.setTrialDialogShowDate(System.currentTimeMillis());
        String title = context.getResources().getString(R.string.trial_during_dialog_title)
                + " " + countOfLeftDays + " days";
        String message = context.getResources().getString(R.string.trial_during_dialog_message);
        return DialogHelper.showDuringTrialDialog(context, title, message);
    }

    /**
     * Same as the time variant but counts meeting credits, so 2 appends " 2 meetings". It writes
     * the same last-show time that both periodic checks read.
     */
    public static Dialog showUsageTrialDialogAndSaveTime(Context context, int meetingCredits) {
        UserPreferences userPreferences = new UserPreferences(context);
        userPreferences.setTrialDialogShowDate(System.currentTimeMillis());
        String title = context.getResources().getString(R.string.trial_during_dialog_usage_title)
                + " " + meetingCredits + " meetings";
        String message = context.getResources().getString(R.string.trial_during_dialog_message);
        return DialogHelper.showDuringTrialDialog(context, title, message);
    }

    /**
     * Picks a dialog only when the session's statistics mark the meeting successful and a user is
     * stored. Usage-based plans are checked first: zero credits give the ended dialog, any other
     * count the usage dialog. Failing that, a trial plan whose remaining days may be shown gives
     * the ended dialog at zero days or the day-count dialog otherwise. Returns null when no branch
     * applies, and does not check the last show time.
     */
    public static Dialog showDialogForMeetingResult(Context context) {
        if (ProjectionSession.sharedSession().meetingStatistics.isMeetingSuccessful()) {
            User user = SIDaoSession.sharedSession().getUser();
            if (user != null && PlanHelper.isPlanUsageBase(user)) {
                return PlanHelper.getMeetingCredits(user) == 0
                        ? DialogHelper.showEndedTrialDialog(context)
                        : DialogHelper.showUsageTrialDialogAndSaveTime(context, PlanHelper.getMeetingCredits(user));
            } else if (user != null && PlanHelper.isPlanTrial(user)
                    && PlanHelper.isPossibilityToShowLeftDays(user)) {
                Integer countOfLeftDays = PlanHelper.countLeftDays(user);
                return countOfLeftDays == 0
                        ? DialogHelper.showEndedTrialDialog(context)
                        : DialogHelper.showTimeTrialDialogAndSaveTime(context, countOfLeftDays);
            }
        }
        return null;
    }

    /**
     * Spaced-out reminder for time trials: at zero or fewer days it shows the ended dialog and
     * records no time. Otherwise it measures the days elapsed since the stored last show time and
     * returns null when the gap is too short.
     */
    public static Dialog showPeriodTimeTrialDialog(Context context, Integer countOfLeftDays) {
        UserPreferences userPreferences = new UserPreferences(context);
        if (countOfLeftDays <= 0) {
            return DialogHelper.showEndedTrialDialog(context);
        } else {
            double days = PlanHelper.countRealDaysBetweenTwoDate(userPreferences.
                    getTrialDialogShowDate(), System.currentTimeMillis());
            // More than 3 days left needs at least 3 elapsed days; 1 to 3 left needs at least 1.
            // For example, 5 left with 2.5 elapsed gives null, while 2 left with 1.2 elapsed shows
            // the dialog and resets the time.
            if (countOfLeftDays > 3 && days >= 3) {
                return DialogHelper.showTimeTrialDialogAndSaveTime(context, countOfLeftDays);
            } else if (countOfLeftDays <= 3 && days >= 1) {
                return DialogHelper.showTimeTrialDialogAndSaveTime(context, countOfLeftDays);
            }
        }
        return null;
    }

    /**
     * Same spacing rule as showPeriodTimeTrialDialog but keyed on remaining meeting credits: 0 or
     * fewer shows the ended dialog, more than 3 needs 3 elapsed days, 1 to 3 needs 1, and null is
     * returned otherwise.
     */
    public static Dialog showPeriodUsageTrialDialog(Context context, int meetingCredits) {
        UserPreferences userPreferences = new UserPreferences(context);
        if (meetingCredits <= 0) {
            return DialogHelper.showEndedTrialDialog(context);
        } else {
            double days = PlanHelper.countRealDaysBetweenTwoDate(userPreferences.getTrialDialogShowDate(),
                    System.currentTimeMillis());
            if (meetingCredits > 3 && days >= 3) {
                return DialogHelper.showUsageTrialDialogAndSaveTime(context, meetingCredits);
            } else if (meetingCredits <= 3 && days >= 1) {
                return DialogHelper.showUsageTrialDialogAndSaveTime(context, meetingCredits);
            }
        }
        return null;
    }

    /**
     * Shows at once and returns the shown dialog; the OK button does no work of its own because an
     * AlertDialog button click already dismisses it.
     */
    public static Dialog showSimpleDialog(String message, Context context) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // We don't have to do anything here
                    }
                }).show();
    }

    /**
     * The error text becomes the dialog title and no message is set; the dialog is shown only
     * while the activity is not finishing.
     */
    public static void showOtherErrorDialog(Context context, String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).
                setTitle(error).setPositiveButton(R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }


    /**
     * ProgressDialog.show already displays the spinner; making it non-cancelable means back cannot
     * close it, so callers must end it with dismissProgressDialog.
     */
    public static ProgressDialog showSimpleProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = ProgressDialog.show(context, title, message, true);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Does nothing for a null dialog or one that is not showing. Any exception from dismiss is
     * logged and swallowed, so callbacks that arrive late can call this without it throwing.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
