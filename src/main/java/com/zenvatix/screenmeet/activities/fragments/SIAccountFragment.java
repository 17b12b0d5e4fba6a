/*
 * Shows and edits the signed-in user's account: name and email fields that push edits to the
 * server, a change-password dialog, a logout confirmation, and a subscription panel. The panel's
 * text, colors and buy-button action depend on the user's plan. onCreateView binds the views and
 * listeners, while fetchProfileData and onResume fill them from the user stored in SIDaoSession.
 * syncAccount sends edits through SIAPIManager and writes the returned user back. The
 * accountDataChanged flag links the text watchers to the sync triggers, and a static flag plus
 * saved instance state carry an open password dialog across view recreation. A CountDownTimer
 * started for day passes is cancelled in onPause and onDestroyView.
 */
package com.zenvatix.screenmeet.activities.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.activities.store.StoreActivity;
import com.zenvatix.screenmeet.activities.store.StoreDetailsActivity;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.notifications.helpers.AlarmManagerHelper;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxEventData;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.authtype.SI_AUTH_TYPE;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.session.store.helper.PlanHelper;
import com.zenvatix.screenmeet.utilities.InstallSource;
import com.zenvatix.screenmeet.utilities.Validator;
import com.zenvatix.screenmeet.utilities.edittext.EditTextImeBackListener;
import com.zenvatix.screenmeet.utilities.edittext.SIEditText;
import com.zenvatix.screenmeet.utilities.googlework.SIIntentResolver;

import java.text.ParseException;
import java.util.Date;

public class SIAccountFragment extends Fragment {
    /**
     * Bundle keys under which the password dialog's two fields are saved in onSaveInstanceState
     * and read back in restoreAndSetDialogFields.
     */
    public static final String NEW_PASSWORD_FIELD_KEY = "newPassword";
    public static final String CONFIRM_PASSWORD_FIELD_KEY = "confirmPassword";
    private static final String TAG = SIAccountFragment.class.getName();
    /**
     * Suffix appended to the plan name in showPayedPlan, for example "Pro" becomes "Pro Plan".
     */
    public static final String PLAN = " Plan";
    /**
     * Plan period value that selects the monthly label in showPayedPlan; any other period gets the
     * yearly label.
     */
    public static final String MONTH = "month";
    /**
     * Static, so it outlives this instance: dismissPasswordDialog sets it when it closes a showing
     * dialog, and the next onCreateView reads it to reopen the dialog.
     */
    private static boolean wasPasswordDialogOn = false;
    private OnFragmentInteractionListener mListener;
    /**
     * Set by the text watchers when a field differs from the stored user value and cleared only
     * after a successful update, so it gates every automatic syncAccount call from the fields.
     */
    Boolean accountDataChanged = false;
    SIEditText emailText;
    SIEditText nameText;
    Button logoutButton;
    Button changePasswordButton;
    TextView usersPlanTV;
    Button buyButton;
    ProgressDialog progressDialog;
    TextView emailLabel;
    ScrollView rootView;
    LinearLayout trialPeriodLayout;
    TextView periodText;
    TextView subscriptionTitle;
    TextView trialInfo;
    LinearLayout buyLayout;
    /**
     * Only set for day-pass plans; it must be cancelled whenever the view goes away, or its ticks
     * would keep writing to periodText.
     */
    CountDownTimer countDownTimer;
    /**
     * Non-null only while a dialog built by createChangePasswordDialog exists; save, restore and
     * dismiss all check isShowing before touching it.
     */
    private AlertDialog changePasswordDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        rootView = (ScrollView) view.findViewById(R.id.rootAccountLayout);
        // Must run after rootView is assigned; moving focus to the scroll view keeps the name and
        // email fields from taking focus when the screen opens.
        resignInitialTextFieldFocus();
        emailLabel = (TextView) view.findViewById(R.id.account_email_label);
        emailText = (SIEditText) view.findViewById(R.id.account_input_email);
        nameText = (SIEditText) view.findViewById(R.id.account_input_name);
        logoutButton = (Button) view.findViewById(R.id.account_logout_button);
        changePasswordButton = (Button) view.findViewById(R.id.account_change_password_button);
        buyButton = (Button) view.findViewById(R.id.account_buy_button);
        usersPlanTV = (TextView) view.findViewById(R.id.users_subscription);
        buyLayout = (LinearLayout) view.findViewById(R.id.subscriptionLayout);
        subscriptionTitle = (TextView) view.findViewById(R.id.subscriptionTitle);
        periodText = (TextView) view.findViewById(R.id.periodText);
        trialInfo = (TextView) view.findViewById(R.id.trialInfo);
        trialPeriodLayout = (LinearLayout) view.findViewById(R.id.trial_period_layout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares against the stored email on every edit, so a stored user must exist
                // here. A change that is later typed back to the original value still leaves the
                // flag set.
                textChanged(SIDaoSession.sharedSession().getUser().getEmail(), emailText.getText().toString());
            }
        });

        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textChanged(SIDaoSession.sharedSession().getUser().getName(), nameText.getText().toString());
            }
        });

        emailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Operator precedence groups this as (Enter key event OR Done action) AND data
                // changed, so a Done action with no event object still syncs. Returning false lets
                // the keyboard carry out its default handling of the action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))
                        && accountDataChanged) {
                    // Password arguments are null here, so only the name and email go to
                    // updateProfile.
                    syncAccount(nameText.getText().toString(), emailText.getText().toString(), null, null);
                }
                return false;
            }
        });

        nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))
                        && accountDataChanged) {
                    syncAccount(nameText.getText().toString(), emailText.getText().toString(), null, null);
                }
                return false;
            }
        });

        // Closing the keyboard with Back also saves pending edits, covering the case where the
        // user never presses Enter or Done.
        nameText.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(SIEditText ctrl, String text) {
                if (accountDataChanged) {
                    syncAccount(nameText.getText().toString(), emailText.getText().toString(), null, null);
                }
            }
        });
        emailText.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(SIEditText ctrl, String text) {
                if (accountDataChanged) {
                    syncAccount(nameText.getText().toString(), emailText.getText().toString(), null, null);
                }
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ACCOUNT", "CLICK");
                createChangePasswordDialog();
            }
        });

        // Reopens a password dialog that was showing when the previous view was destroyed. The
        // flag is cleared first, so the reopening happens once.
        if (wasPasswordDialogOn) {
            wasPasswordDialogOn = false;
            createChangePasswordDialog();
            // Runs after createChangePasswordDialog has already called show(), because
            // restoreAndSetDialogFields only fills the fields of a dialog that is showing.
            restoreAndSetDialogFields(savedInstanceState);
        }

        // Each callback is registered with this fragment as owner, so unregisterCallbacks(this) in
        // onDestroyView removes all three together. Logout is disabled while a screen-capture
        // request is pending and re-enabled when sharing starts or is declined.
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SCREEN_CAPTURE_REQUEST, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutButton.setEnabled(false);
            }
        });
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_START, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutButton.setEnabled(true);
            }
        });
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_DECLINE, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutButton.setEnabled(true);
            }
        });
        if ("release".startsWith("amazon")) {
            buyLayout.setVisibility(View.GONE);
        }

        // Run again from fetchProfileData, since the auth type can change after the view is built.
        verifyChangePasswordVisibility();
        return view;
    }

    private void restoreAndSetDialogFields(Bundle savedInstanceState) {
        if (changePasswordDialog != null && changePasswordDialog.isShowing()){
            EditText newPasswordEditText = (EditText)changePasswordDialog.findViewById(R.id.account_new_password);
            EditText confPasswordEditText = (EditText)changePasswordDialog.findViewById(R.id.account_confirm_password);
            // With no saved state, for example when reopened after a successful save, the fields
            // stay empty.
            if (savedInstanceState != null) {
                // Falls back to an empty string when a key is missing, which happens if the dialog
                // was not showing when the state was saved.
                newPasswordEditText.setText(savedInstanceState.getString(NEW_PASSWORD_FIELD_KEY, ""));
                confPasswordEditText.setText(savedInstanceState.getString(CONFIRM_PASSWORD_FIELD_KEY, ""));
            }
        }
    }

    private void createChangePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.SettingsAppTheme));
        // The positive button gets a null listener here and its real click handler in onShow.
        // Replacing the button's own listener stops AlertDialog from closing itself, so the dialog
        // stays open when validation fails.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.fragment_account_change_password_dialog, null))
        .setPositiveButton(R.string.dialog_button_save, null)
                .setNegativeButton(R.string.dialog_button_cancel, null);

        changePasswordDialog = builder.create();
        changePasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = changePasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v("ACCOUNT_FRAGMENT", "Here!");
                        EditText newPasswordEditText = (EditText)changePasswordDialog.findViewById(R.id.account_new_password);
                        EditText confPasswordEditText = (EditText)changePasswordDialog.findViewById(R.id.account_confirm_password);
                        // Validation uses both fields. On success the dialog is closed before the
                        // network call, and the name and email sent with the new password come
                        // from the stored user rather than from the screen fields.
                        if (Validator.validateNewPassword(newPasswordEditText, confPasswordEditText)) {
                            String newPassword = newPasswordEditText.getText().toString();
                            String confirmPassword = confPasswordEditText.getText().toString();
                            // dismissPasswordDialog sets wasPasswordDialogOn to true whenever it
                            // closes a showing dialog, including this one.
                            dismissPasswordDialog();
                            User currentUser = SIDaoSession.sharedSession().getUser();
                            syncAccount(currentUser.getName(), currentUser.getEmail(), newPassword, confirmPassword);
                        }
                    }
                });
            }
        });
        // The window attributes are copied and the width widened to fill the screen. They are
        // applied after show(), so they replace the size the dialog was first shown with.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(changePasswordDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        changePasswordDialog.show();
        changePasswordDialog.getWindow().setAttributes(lp);

        // getButton only returns the buttons once the dialog has been shown, so the colors are set
        // after show().
        changePasswordDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().
                getColor(R.color.aluminum));
        changePasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().
                getColor(R.color.main_app_theme_color));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing a showing dialog here records it in wasPasswordDialogOn so the next onCreateView
        // reopens it. The fields were saved earlier by onSaveInstanceState while the dialog was
        // still showing.
        dismissPasswordDialog();
        // Removes all three broadcast callbacks registered in onCreateView, which touch
        // logoutButton from this view.
        BroadcastCallback.unregisterCallbacks(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The flag ends up true only if a dialog was actually on screen; otherwise it is cleared so a
     * stale true is not carried over.
     */
    private void dismissPasswordDialog() {
        if (changePasswordDialog != null && changePasswordDialog.isShowing()){
            changePasswordDialog.dismiss();
            changePasswordDialog = null;
            wasPasswordDialogOn = true;
        } else {
            wasPasswordDialogOn = false;
        }
    }

    private void verifyChangePasswordVisibility() {
        // Google sign-in accounts get a different email label, no password change, and a read-only
        // email field. Every other auth type gets the editable form.
        if (SIAPIManager.sharedManager().authType() == SI_AUTH_TYPE.SI_AUTH_GOOGLE) {
            emailLabel.setText(R.string.account_google_account_label);
            changePasswordButton.setVisibility(View.GONE);
            emailText.setEnabled(false);
        } else {
            emailLabel.setText(R.string.label_account_email);
            changePasswordButton.setVisibility(View.VISIBLE);
            emailText.setEnabled(true);
        }
    }

    /**
     * Public entry point that refreshes the account screen from the server. Without a connection
     * it shows a dialog and leaves the fields unchanged.
     */
    public void fetchProfileData() {
        verifyChangePasswordVisibility();
        if (ConnectionHelper.isConnectedToInternet(getContext())) {
            // Called with null credentials. On success the text fields are refilled from
            // SIDaoSession, not from the callback's user, while the subscription panel uses the
            // returned user.
            SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {
                @Override
                public void failure(String message, int statusCode) {
                    // Both callbacks check for a host activity because the fragment may be
                    // detached by the time the response arrives.
                    MeetingActivity meetingActivity = ((MeetingActivity) getActivity());
                    if (meetingActivity != null) {
                        meetingActivity.handleAPIError(message, statusCode);
                    }
                }

                @Override
                public void success(User user) {
                    if (getActivity() != null) {
                        // Setting the text fires the watchers, but the new text matches the stored
                        // values, so accountDataChanged stays as it was.
                        populateTextFields();
                        populateSubscriptionFields(user);
                    }
                }
            });
        } else {
            DialogHelper.showNoInternetConnectionDialog(getContext());
        }
    }

    private void resignInitialTextFieldFocus() {
        rootView.requestFocus();
    }

    private void populateTextFields() {
        User currentUser = SIDaoSession.sharedSession().getUser();
        if (currentUser != null) {
            emailText.setText(currentUser.getEmail());
            nameText.setText(currentUser.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        User currentUser = SIDaoSession.sharedSession().getUser();
        // Rebuilds the subscription panel on every resume. For day passes this also restarts the
        // countdown that onPause cancelled.
        populateSubscriptionFields(currentUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the per-second updates while the fragment is not visible; onResume starts a new
        // timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void populateSubscriptionFields(User currentUser) {
        // The string comparison on this line is constant, and a null user leaves the panel as it
        // is.
        if ((currentUser == null) || ("release".startsWith("amazon"))) return;
        // Order matters: a group plan hides the buy section even if it is also a trial or day
        // pass, and anything that is none of the three is treated as a paid plan.
        if (PlanHelper.isGroupPlan(currentUser)) {
            buyLayout.setVisibility(View.GONE);
        } else if (PlanHelper.isPlanTrial(currentUser)) {
            showTrialPlan(currentUser);
        } else if (PlanHelper.isPlanDayPass(currentUser)) {
            showDayPassPlan(currentUser);
        } else {
            showPayedPlan(currentUser);
        }
    }

    private void showDayPassPlan(User currentUser) {
        usersPlanTV.setText(PlanHelper.getPlanName(currentUser));
        buyButton.setText(getResources().getString(R.string.label_account_purchase_subscription));
        setTrialTheme();
        trialPeriodLayout.setVisibility(View.VISIBLE);
        // Without a subscription id or expiry date, the trial-ended message is shown instead of a
        // countdown.
        if ((currentUser.getSubscriptionId() == null) ||
                (currentUser.getSubscription().getExpiresOn() == null)){
            trialInfo.setText(getResources().getString(R.string.trial_end_dialog_title));
            periodText.setVisibility(View.GONE);
        } else {
            periodText.setVisibility(View.VISIBLE);
            trialInfo.setText("");
            try {
                Date convertedDate = PlanHelper.convertStringToDate(currentUser.getSubscription().getExpiresOn());
                // Remaining time is the expiry minus the current clock. It is shown once
                // immediately and then refreshed every second by the timer.
                long milis = convertedDate.getTime() - System.currentTimeMillis();
                String time = convertMilisToTime(milis);
                periodText.setText("Expires on: " + time);
                setCountDownTimer(milis);
            } catch (ParseException e) {
            }
        }
        // Day-pass users go to the store details screen, unlike trial users, whose target depends
        // on the install source.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Cancels any running timer before replacing it, so each rebuild of the panel keeps at most
     * one countdown. The timer runs for milis in 1000 ms steps, and onFinish leaves the last
     * tick's text.
     */
    private void setCountDownTimer(long milis) {
        // a previous timer would otherwise keep running unreferenced
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(milis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = convertMilisToTime(millisUntilFinished);
                periodText.setText("Expires on: " + time);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Days are dropped because hours wrap at 24. For example, 90,061,000 ms is 90,061 s, which
     * gives 1 s, 1,501 min mod 60 = 1 and 25 h mod 24 = 1, so the result is "01:01:01".
     */
    private String convertMilisToTime(long millisUntilFinished) {
        long second = (millisUntilFinished / 1000) % 60;
        long minute = (millisUntilFinished / (1000 * 60)) % 60;
        long hour = (millisUntilFinished / (1000 * 60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    private void showTrialPlan(User currentUser) {
        usersPlanTV.setText(String.format(getResources().getString(R.string.label_account_subscription_plan),
                PlanHelper.getPlanName(currentUser)));
        buyButton.setText(getResources().getString(R.string.label_account_purchase_subscription));
        setTrialTheme();
        // Scheduled each time a trial plan is shown, which includes every onResume.
        AlarmManagerHelper.startAlarmToShowNotification(getActivity());
        String installSource = InstallSource.getInstallSourceFormPackageManager(getContext());
        // Usage-based trials show the remaining meeting credits, or the trial-ended text once
        // credits reach zero. Time-based trials show days left when PlanHelper allows it;
        // otherwise the trial section is hidden.
        if (PlanHelper.isPlanUsageBase(currentUser)) {
            trialPeriodLayout.setVisibility(View.VISIBLE);
            if (PlanHelper.getMeetingCredits(currentUser) > 0) {
                periodText.setVisibility(View.VISIBLE);
                trialInfo.setText("");
                periodText.setText(String.format(getResources().
                        getString(R.string.label_account_subscription_plan_meetings_left), PlanHelper.getMeetingCredits(currentUser)));
            } else {
                trialInfo.setText(getResources().getString(R.string.trial_end_dialog_title));
                periodText.setVisibility(View.GONE);
            }
        } else if (PlanHelper.isPossibilityToShowLeftDays(currentUser)) {
            trialPeriodLayout.setVisibility(View.VISIBLE);
            int leftDays = PlanHelper.countLeftDays(currentUser);
            // Zero still counts as running, so the last day shows " 0 days"; only negative counts
            // show the trial-ended text.
            if(leftDays >= 0) {
                periodText.setVisibility(View.VISIBLE);
                trialInfo.setText(getResources().getString(R.string.trial_ends_in));
                periodText.setText(" " + PlanHelper.countLeftDays(currentUser) + " " + getResources().getString(R.string.days));
            } else {
                trialInfo.setText(getResources().getString(R.string.trial_end_dialog_title));
                periodText.setVisibility(View.GONE);
            }
        } else {
            trialPeriodLayout.setVisibility(View.GONE);
        }
        // Only "app-store-default" and "dev" lead to in-app purchase. The other named source and
        // every unknown source send the user to the subscription web page.
        if (installSource.equals("app-store-default")){
            setUpBuyFromApp();
        } else if (installSource.equals("amazon-app-store")){
            setUpBuyFromWebSite();
        } else if (installSource.equals("dev")){
            setUpBuyFromApp();
        } else {
            setUpBuyFromWebSite();
        }
    }

    private void showPayedPlan(User currentUser) {
        // Assumes the user has a plan with a non-null period, since equals is called on it. For
        // example, plan "Pro" with period "month" shows "Pro Plan - " followed by the monthly
        // label.
        String planPeriod = " - " + (currentUser.getPlan().getPeriod().equals(MONTH)?
                getResources().getString(R.string.subscrip_monthly_period_label) :
                getResources().getString(R.string.subscrip_yearly_period_label));
        setNormalTheme();
        usersPlanTV.setText(currentUser.getPlan().getName() + PLAN + planPeriod);
        buyButton.setText(R.string.subscrip_manage_button_title);
        // The processor decides the button's action: Stripe opens the web page, Play Store opens
        // the app's store listing, and any other processor opens the in-app store.
        if (PlanHelper.isPaymentProcessorStripe(currentUser)) {
            setUpBuyFromWebSite();
        } else if (PlanHelper.isPaymentProcessorPlayStore(currentUser)) {
            setUpManageFromPlayStore();
        } else {
            setUpBuyFromApp();
        }
    }

    private void setUpManageFromPlayStore() {
        // Uses the market: scheme so the Play Store app, rather than a browser, opens the listing
        // where the subscription is managed.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.zenvatix.screenmeet"));
                startActivity(intent);
            }
        });
    }

    /**
     * Also hides the trial section, which setTrialTheme leaves to its callers.
     */
    private void setNormalTheme() {
        trialPeriodLayout.setVisibility(View.GONE);
        buyLayout.setBackgroundColor(getResources().getColor(R.color.white));
        subscriptionTitle.setVisibility(View.VISIBLE);
        subscriptionTitle.setBackgroundColor(Color.TRANSPARENT);
        subscriptionTitle.setTextColor(getResources().getColor(R.color.tab_indicator_color));
        usersPlanTV.setBackgroundColor(Color.TRANSPARENT);
        usersPlanTV.setTextColor(getResources().getColor(R.color.oil));
        buyButton.setBackground(getResources().getDrawable(R.drawable.ripple_trial_button));
    }

    private void setTrialTheme() {
        buyLayout.setBackgroundColor(getResources().getColor(R.color.tab_indicator_color));
        subscriptionTitle.setVisibility(View.GONE);
        usersPlanTV.setBackgroundColor(Color.TRANSPARENT);
        usersPlanTV.setTextColor(getResources().getColor(R.color.trial_text_color));
        buyButton.setBackground(getResources().getDrawable(R.drawable.ripple_trial_button));
    }

    /**
     * Each setUp method replaces the button's single click listener, so the last one called while
     * building the panel decides what Buy does.
     */
    private void setUpBuyFromApp() {
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySubscription();
            }
        });
    }

    private void setUpBuyFromWebSite() {
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                openWebPage(getResources().getString(R.string.subscription_web_page));
            }
        });
    }

    private void openWebPage(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * The first analytics event records the button click; the sign-out event is sent only after
     * the user confirms.
     */
    private void logout() {
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click",
                "AccountFragmentLogoutButton", false));
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.account_logout_warning_title))
                .setMessage(getResources().getString(R.string.account_logout_warning_message))
                .setNegativeButton(R.string.dialog_button_no, null)
                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification alarm started for trial users is stopped before the
                        // host activity performs the logout; the cast assumes a MeetingActivity
                        // host.
                        AlarmManagerHelper.stopAlarmRunning(getActivity());
                        SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(SIAnalyticEventType.SI_APP_SIGN_OUT, "click", "LogoutButton"));
                        MeetingActivity activity = (MeetingActivity) getActivity();
                        activity.logout();
                    }
                })
                .show();
    }

    /**
     * Validation shows its errors on nameText and emailText. The request itself is built from the
     * fields' current text, so the name and email arguments only feed validation. Null passwords
     * mean a profile-only update.
     */
    private void syncAccount(String name, String email, String password, String confirmPassword) {
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click",
                "AccountFragmentSaveButton", false));
        if (Validator.validateName(name, nameText) && Validator.validateEmail(email, emailText)) {

            final String newName = nameText.getText().toString();
            final String newEmail = emailText.getText().toString();

            SIAPIManager.sharedManager().updateProfile(newEmail, newName, password,
                    confirmPassword, new SIAuthenticationCallback() {
                        @Override
                        public void failure(String message, int statusCode) {
                            if (getActivity() != null) {
                                ((MeetingActivity) getActivity()).handleAPIError(message, statusCode);
                            }
                        }

                        @Override
                        public void success(User user) {
                            // On success the pending-edit flag is cleared, the stored user takes
                            // the server's name, email and bearer, and the projection room
                            // description follows the new name.
                            resetStateToInitial();
                            SIDaoSession.sharedSession().updateUserNameOrEmail(user.getName(), user.getEmail(), user.getBearer());
                            ProjectionSession.sharedSession().settings.setRoomDescription(user.getName());
                            // Moves focus back to the scroll view so the field the user just
                            // edited loses focus.
                            resignInitialTextFieldFocus();
                        }
                    });
        }
    }

    private void textChanged(String oldValue, String newValue) {
        // Only ever sets the flag; resetStateToInitial is the single place that clears it.
        if (!oldValue.equals(newValue)) {
            accountDataChanged = true;
        }
    }

    private void resetStateToInitial() {
        accountDataChanged = false;
    }

    private void buySubscription() {

        Intent intent = new Intent(getActivity(), StoreActivity.class);
        // The store screen is launched only if some activity can handle the intent.
        new SIIntentResolver().sendIntentIfItCanBeHandled(intent, getActivity());
    }

    /**
     * The reference is cleared in finally, so even a dismiss that throws leaves progressDialog
     * null.
     */
    private void attemptDismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs while the dialog may still be showing, before onDestroyView dismisses it, so its
        // fields can be captured.
        savePasswordDialogFields(outState);
    }

    private void savePasswordDialogFields(Bundle outState) {
        // Writes nothing when no dialog is showing, and restoreAndSetDialogFields then falls back
        // to empty strings.
        if (changePasswordDialog != null && changePasswordDialog.isShowing()){
            EditText newPasswordEditText = (EditText)changePasswordDialog.findViewById(R.id.account_new_password);
            EditText confPasswordEditText = (EditText)changePasswordDialog.findViewById(R.id.account_confirm_password);
            String newPassword = newPasswordEditText.getText().toString();
            String confirmPassword = confPasswordEditText.getText().toString();
            outState.putString(NEW_PASSWORD_FIELD_KEY, newPassword);
            outState.putString(CONFIRM_PASSWORD_FIELD_KEY, confirmPassword);
        }
    }
}
