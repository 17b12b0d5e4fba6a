/*
 * Runs the welcome screen, which offers Google sign-up, e-mail sign-up and login, and sends an
 * already logged-in user straight on to MeetingActivity. The Google path runs from the inherited
 * sign-in through onSignIn, server authentication and getShareWording to showTabBarActivity. Its
 * steps share one progressDialog, which showProgressDialog opens or re-labels and attemptDismiss
 * closes and clears. The checkedOnCreate flag lets onCreate and the first onResume after it check
 * the login only once. Restriction broadcasts and each resume re-apply the visibility of the
 * e-mail sign-up button.
 */
package com.zenvatix.screenmeet.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIGoogleAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIShareWordingCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.utilities.SIInstallation;
import com.zenvatix.screenmeet.utilities.googlework.SIIntentResolver;
import com.zenvatix.screenmeet.utilities.googlework.restricitons.SIRestrictionsManager;

public class WelcomeActivity extends SignInGoogleActivity {

    Button welcomeGoogleSignUpButton, welcomeSignUpButton, welcomeSignInButton;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy; the Google
     * error dialogs are built on it rather than on this.
     */
    public static Activity eActivity;
    /**
     * Key of a boolean intent extra; when true, a logged-in user's redirect also moves the task to
     * the background.
     */
    public static final String gotHereFromImplicitShareActivityAndShouldSendToBackground = "GotFromImplicitActivity";
    /**
     * Set when onCreate has checked the authentication, so the first onResume after it does not
     * send the user on a second time; cleared by that onResume.
     */
    private boolean checkedOnCreate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Must come before the check below: an intent whose action is "start" sets the
        // meeting-start flag, which makes the condition on the authentication check false, so that
        // check is skipped.
        checkTheExternalIntentCase(getIntent());
        eActivity = this;

        welcomeGoogleSignUpButton = (Button) findViewById(R.id.welcomeGoogleSignUpButton);
        welcomeSignUpButton = (Button) findViewById(R.id.welcomeSignUpButton);
        welcomeSignInButton = (Button) findViewById(R.id.welcomeSignInButton);

        setupGoogleSignIn();
        setupSignUpWithEmail();
        setupSignInTextView();

        // The check is skipped when a meeting start is pending after sign-in, and when the
        // activity is recreated from saved state (savedInstanceState not null), so a recreation
        // does not redirect again.
        if (!ProjectionSession.sharedSession().state.getShouldStartTheMeetingAfterSignIn() && savedInstanceState == null) {
            Boolean shouldSendToBackground = getIntent().getBooleanExtra(gotHereFromImplicitShareActivityAndShouldSendToBackground, false);
            checkAuthentication(shouldSendToBackground);
            // Set even when the user is not logged in, so the onResume that follows skips its own
            // check once.
            checkedOnCreate = true;
        }

        subscribeForRestrictionChanges();
        checkGooglePlayServices();
    }

    /**
     * Hides the e-mail sign-up button when the restriction named by allowGoogleSignInKey is
     * applied, and otherwise shows it only if Play services are available; when neither holds, its
     * visibility is left as it was.
     */
    private void checkRestrictions() {
        SIRestrictionsManager restrictionsManager = SIRestrictionsManager.sharedManager();
        if (restrictionsManager.isRestrictionApplied(getResources().getString(R.string.allowGoogleSignInKey), getApplicationContext())) {
            welcomeSignUpButton.setVisibility(View.GONE);
        } else if (SIInstallation.isGooglePlayServiceAvailable(getApplicationContext())) {
            welcomeSignUpButton.setVisibility(View.VISIBLE);
        }
    }

    private void checkGooglePlayServices() {

        // Checked only from onCreate, so the Google button's visibility is not updated on resume
        // or on restriction changes.
        if (SIInstallation.isGooglePlayServiceAvailable(getApplicationContext())) {
            welcomeGoogleSignUpButton.setVisibility(View.VISIBLE);
        } else {
            welcomeGoogleSignUpButton.setVisibility(View.GONE);
        }

    }

    private void setupGoogleSignIn() {
        welcomeGoogleSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is tested first; when offline, no analytics event is sent and
                // googleSignIn is not started.
                if (ConnectionHelper.isConnectedToInternet(WelcomeActivity.this)) {
                    SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "SignUpWithGoogle", false));

                    googleSignIn();
                } else {
                    DialogHelper.showNoInternetConnectionDialog(WelcomeActivity.this);
                }
            }
        });
    }

    private void setupSignUpWithEmail() {

        welcomeSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "SignUpWithEmail", false));

                Intent signUpIntent = new Intent(WelcomeActivity.this, SignUpActivity.class);

                SIIntentResolver resolver = new SIIntentResolver();
                resolver.sendIntentIfItCanBeHandled(signUpIntent, WelcomeActivity.this);
            }
        });

    }

    private void setupSignInTextView() {

        welcomeSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);

                SIIntentResolver resolver = new SIIntentResolver();
                resolver.sendIntentIfItCanBeHandled(loginIntent, WelcomeActivity.this);
            }
        });
    }

    /**
     * Does nothing when SIAPIManager reports no login. Otherwise it opens MeetingActivity as an
     * existing user, and moveTaskToBack(true) then puts the whole task behind other apps.
     */
    private void checkAuthentication(Boolean shouldSendToBackground) {
        Log.v("SI_AUTH", "Checking");
        SIAPIManager apiManager = SIAPIManager.sharedManager();
        if (apiManager.isLogged()) {
            showTabBarActivity(false);
            if (shouldSendToBackground) {
                moveTaskToBack(true);
            }
        }
    }

    /**
     * Only a new user gets the "firstOpen" extra and the two registration analytics events, one of
     * each per call.
     */
    public void showTabBarActivity(Boolean isUserNew) {
        Intent intent = new Intent(this, MeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isUserNew) {
            intent.putExtra("firstOpen", true);

            SIAnalytic.sharedAnalytic().sendEvent(SIAnalyticEventType.SI_NEW_USER_REGISTER);
            SIAnalytic.sharedAnalytic().getFacebook().logRegistration();
        }

        SIIntentResolver resolver = new SIIntentResolver();
        resolver.sendIntentIfItCanBeHandled(intent, this);
    }

    /**
     * Overridden so the base sign-in step opens the shared dialog with the Google-account message.
     */
    @Override
    public void showProgressDialog() {
        showProgressDialog(getString(R.string.progress_dialog_getting_google_account));
    }

    /**
     * Left empty, so the dialog stays up through the Google step and is closed only by
     * attemptDismiss, which the sign-in's end and its errors call.
     */
    @Override
    public void hideProgressDialog() {
    }

    /**
     * The dialog is closed before the alert; the OK button only dismisses the alert.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        attemptDismiss();
        new android.app.AlertDialog.Builder(eActivity)
                .setMessage(getResources().getString(R.string.google_connection_failed))
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    /**
     * showProgressDialog only re-labels an open dialog, so the same dialog carries on into
     * authentication. With action "new" and a user, isNewUser becomes true, getShareWording(true)
     * runs, and its success calls showTabBarActivity(true). Any other action except "exists" takes
     * the same route with false. A null user only closes the dialog and shows no message.
     */
    @Override
    public void onSignIn(GoogleSignInAccount account) {
        showProgressDialog(getString(R.string.progress_dialog_authenticating));
        SIAPIManager.sharedManager().authenticateWithGoogle(account.getServerAuthCode(), new SIGoogleAuthenticationCallback() {
            @Override
            public void success(final User user, String action) {

                if (action.equalsIgnoreCase("exists")) {
                    // the Google e-mail is already registered; offer e-mail sign in instead
                    attemptDismiss();
                    // none once the user has left this screen
                    if (!isFinishing()) new android.app.AlertDialog.Builder(eActivity)
                            .setMessage(getResources().getString(R.string.google_email_already_used))
                            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The Google account is signed out before LoginActivity opens
                                    // with the returned user's e-mail as its "email" extra.
                                    googleSignOut();
                                    takeToSignInWithEmail(user);
                                }
                            })
                            .show();

                } else {
                    if (user != null) {
                        logUser(user);
                        Boolean isNewUser = false;
                        if (action.equalsIgnoreCase("new")) {
                            isNewUser = true;
                        }

                        // The dialog stays up through this request and is closed in its callbacks.
                        getShareWording(isNewUser);


                    } else {
                        attemptDismiss();
                    }
                }
            }

            @Override
            public void failure(String msg) {
                attemptDismiss();
                onSignupFailed(msg);
            }
        });
    }

    @Override
    public void onSignInError(int errorCode) {
        attemptDismiss();
        new android.app.AlertDialog.Builder(eActivity)
                .setMessage(getResources().getString(R.string.google_auth_error) + errorCode)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onSignInError(String error) {
        attemptDismiss();
        new android.app.AlertDialog.Builder(eActivity)
                .setMessage(error)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * The final step of Google sign-in. On success the dialog closes and MeetingActivity opens,
     * whatever the wording holds. On failure the user stays here and sees the error text; the
     * status code is not shown.
     */
    private void getShareWording(final boolean isNewUser) {
        SIAPIManager.sharedManager().getShareWording(new SIShareWordingCallback() {
            @Override
            public void success(ShareWording wording) {
                attemptDismiss();
                showTabBarActivity(isNewUser);
            }

            @Override
            public void failure(String error, int statusCode) {
                attemptDismiss();
                onSignupFailed(error);
            }
        });
    }


    /**
     * Tags later Crashlytics reports with the user's id, e-mail and name.
     */
    private void logUser(User user) {
        Crashlytics.setUserIdentifier(user.getId());
        Crashlytics.setUserEmail(user.getEmail());
        Crashlytics.setUserName(user.getName());
    }

    public void onSignupFailed(String errorDescription) {
        showAlert(errorDescription);
    }

    private void showAlert(String alert) {
        // Built on this, and skipped once the activity is finishing.
        if (!isFinishing()) new android.app.AlertDialog.Builder(this)
                .setMessage(alert)
                .setPositiveButton(R.string.dialog_button_close, null)
                .show();
    }

    private void takeToSignInWithEmail(User user) {
        Intent loginActivity = new Intent(this, LoginActivity.class);
        loginActivity.putExtra("email", user.getEmail());
        startActivity(loginActivity);
    }

    /**
     * The single progress dialog shared by the sign-in steps; null means none is open.
     */
    ProgressDialog progressDialog;

    /**
     * When a dialog already exists, only its message changes, so the Google-account and
     * authenticating steps share one dialog.
     */
    private void showProgressDialog(String messege) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(messege);
            progressDialog.show();
        } else {
            progressDialog.setMessage(messege);
        }
    }

    /**
     * Exceptions from dismiss, such as IllegalArgumentException when the window is no longer
     * attached, are ignored. The finally block always nulls the field, so the next
     * showProgressDialog creates a fresh dialog.
     */
    private void attemptDismiss() {
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (IllegalArgumentException e) {
            // ignore
        } catch (Exception e) {
            // ignore
        } finally {
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the restrictions manager's work with the application context when this screen is
        // destroyed.
        SIRestrictionsManager.sharedManager().kill(getApplicationContext());
        eActivity = null;

    }

    private void subscribeForRestrictionChanges() {
        // Listens for the RESTRICTIONS_UPDATED action and re-applies the e-mail sign-up button's
        // visibility on each broadcast.
        BroadcastCallback receiver = new BroadcastCallback("com.zenvatix.screenmeet.RESTRICTIONS_UPDATED", this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkRestrictions();
            }
        };
        BroadcastCallback.register(receiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkRestrictions();
        // After a data migration, signs in with null credentials and then fetches the share
        // wording; only when both succeed is the login checked and the user sent on. A failure at
        // either step removes all stored users.
        if (SIDaoSession.sharedSession().isShouldAuthenticateAfterMigration()) {
            SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {
                @Override
                public void success(User user) {
                    SIAPIManager.sharedManager().getShareWording(new SIShareWordingCallback() {
                        @Override
                        public void success(ShareWording wording) {
                            checkAuthentication(false);
                        }

                        @Override
                        public void failure(String error, int statusCode) {
                            SIDaoSession.sharedSession().removeAllUsers();
                        }
                    });
                }

                @Override
                public void failure(String error, int statusCode) {
                    SIDaoSession.sharedSession().removeAllUsers();
                    Log.v("SI", "authentication after migration failure");
                }
            });
            // Cleared right after the request is sent, before any callback, so a later resume does
            // not start it again even while the call is still pending.
            SIDaoSession.sharedSession().setShouldAuthenticateAfterMigration(false);
        } else if (!checkedOnCreate) {
            // This runs on every later resume, so a logged-in user who comes back here is sent on
            // to MeetingActivity again.
            checkAuthentication(false);
        }
        // Reset here, so only the first resume after onCreate is skipped.
        checkedOnCreate = false;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the "start" action of the new intent is read; the auth check is not run again here.
        checkTheExternalIntentCase(intent);
    }

    private void checkTheExternalIntentCase(Intent intent) {
        String action = intent.getAction();
        // The match ignores case, and nothing in this class clears the flag once it is set.
        if (action != null && action.equalsIgnoreCase("start")) {
            ProjectionSession.sharedSession().state.setShouldStartTheMeetingAfterSignIn(true);
        }
    }
}
