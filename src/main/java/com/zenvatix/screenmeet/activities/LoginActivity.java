/*
 * Drives the sign-in screen: email and password sign-in and Google sign-in both finish by fetching
 * share wording, then closing this screen and opening the meeting screen. Focusing either text
 * field collapses the logo and the space above it to height zero. Back or Enter restores the
 * heights measured on an early layout pass, and those heights are saved across recreation. A
 * restriction-change broadcast and every resume re-decide whether the email form is shown, and the
 * Google button appears only when Play services are available. Both sign-in flows share the
 * progressDialog field, reusing it across network steps and clearing it through attemptDismiss.
 */
package com.zenvatix.screenmeet.activities;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zenvatix.screenmeet.session.analytics.models.UxEventData;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIGoogleAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIShareWordingCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.utilities.SIInstallation;
import com.zenvatix.screenmeet.utilities.edittext.EditTextImeBackListener;
import com.zenvatix.screenmeet.utilities.edittext.SIEditText;
import com.zenvatix.screenmeet.utilities.googlework.SIIntentResolver;
import com.zenvatix.screenmeet.utilities.googlework.restricitons.SIRestrictionsManager;

public class LoginActivity extends SignInGoogleActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Set to this screen in onCreate and cleared in onDestroy; the alert dialogs built below use
     * it as their context.
     */
    public static Activity eActivity;

    SIEditText emailText;
    SIEditText passwordText;
    Button loginButton;
    Button googleSignInButton;
    ProgressDialog progressDialog;

    TextInputLayout loginEmailInputLayout;
    TextInputLayout passwordEmailInputLayout;

    LinearLayout containerLayout;
    RelativeLayout topLogo;
    LinearLayout emptyTopSpaceLayout;
    TextView loginCancel;

    /**
     * True when a prefilled email arrives before the logo has a measured height; getLogoSize then
     * does the deferred focus and collapse and clears the flag.
     */
    Boolean postponedShrink = false;
    /**
     * Heights captured before any collapse, with 0 meaning not yet measured; animateLogo writes
     * these back when expanding.
     */
    int logoHeight = 0;
    int emptySpaceHeight = 0;
    /**
     * Lets animateLogo ignore a repeated request in the direction it is already in, so focus
     * moving between the two fields does not collapse twice.
     */
    Boolean isCollapsed = false;
    Bundle savedBundle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        eActivity = this;

        loginEmailInputLayout = (TextInputLayout)findViewById(R.id.loginEmailInputLayout);
        passwordEmailInputLayout = (TextInputLayout)findViewById(R.id.passwordEmailInputLayout);

        containerLayout = (LinearLayout)findViewById(R.id.containerLayout);
        topLogo = (RelativeLayout)findViewById(R.id.mainLogo);
        emptyTopSpaceLayout = (LinearLayout)findViewById(R.id.emptyTopSpaceLayout);

        resignInitialTextfieldFocus();

        emailText = (SIEditText) findViewById(R.id.input_email);
        passwordText = (SIEditText) findViewById(R.id.input_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, only the no-internet dialog is shown and no request is sent;
                // the Google button below follows the same rule.
                if(ConnectionHelper.isConnectedToInternet(LoginActivity.this)) {
                    login();
                }else {
                    DialogHelper.showNoInternetConnectionDialog(LoginActivity.this);
                }
            }
        });

        loginCancel = (TextView)findViewById(R.id.loginCancel);
        loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });

        googleSignInButton = (Button)findViewById(R.id.signinWithGoogle);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConnectionHelper.isConnectedToInternet(LoginActivity.this)) {
                    googleSignIn();
                }else{
                    DialogHelper.showNoInternetConnectionDialog(LoginActivity.this);
                }
            }
        });

        addFocusListener();
        addHideKeyBoardListener();

        // Only on a fresh start does the intent matter: an "email" extra prefills the form and
        // moves to the password field. Otherwise, an existing login skips straight to the meeting
        // screen unless the session state asks to start the meeting after sign-in. On recreation,
        // only the measured heights are restored.
        if(savedInstanceState == null) {

            String email = getIntent().getStringExtra("email");
            if (email != null) {
                takeToSignInWithEmail(email);
            }else if (!ProjectionSession.sharedSession().state.getShouldStartTheMeetingAfterSignIn()) {
                checkAuthentication();
            }

            savedBundle = savedInstanceState;

            setAnimatedTransition();

        }else {
            setAnimatedTransition();
            restore(savedInstanceState);
        }

        // The listener stays registered and fires on every layout pass, but getLogoSize records
        // heights only while both are still zero. It therefore re-measures until the first pass
        // that gives a non-zero height, and never overwrites values restored from saved state.
        topLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                getLogoSize();
            }
        });

        // The restriction subscription is registered with this activity and removed by
        // BroadcastCallback.unregisterCallbacks(this) in onDestroy.
        subscribeForRestrictionChanges();
        checkGooglePlayServices();
    }

    /**
     * When the restriction named by allowGoogleSignInKey is applied, the email field, password
     * field and login button are hidden, leaving only Google sign-in. Otherwise all three are
     * shown. This runs from onResume and from the restriction broadcast.
     */
    private void checkRestrictions(){

        if(SIRestrictionsManager.sharedManager().isRestrictionApplied(getResources().getString(R.string.allowGoogleSignInKey), getApplicationContext())){
            loginEmailInputLayout.setVisibility(View.GONE);
            passwordEmailInputLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
        }else{
            loginEmailInputLayout.setVisibility(View.VISIBLE);
            passwordEmailInputLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }

    }

    // Hide keyboard / realign on Back keypress
    private void addHideKeyBoardListener() {

        // Back while the keyboard is up expands the logo and drops focus. Dropping focus matters,
        // because the focus listeners only collapse on gaining focus, so a field that kept focus
        // would not collapse again when tapped.
        emailText.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(SIEditText ctrl, String text) {
                animateLogo(false);
                emailText.clearFocus();
            }

        });

        passwordText.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(SIEditText ctrl, String text) {
                animateLogo(false);
                passwordText.clearFocus();
            }

        });

        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean processed = false;

                // Only the ACTION_DOWN of Enter is handled. It restores the logo, hides the
                // keyboard and returns true so the field does not take the key; the matching
                // ACTION_UP returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        animateLogo(false);
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
                        processed = true;
                    }
                }
                return processed; // To consume enter
            }
        });

    }

    // Animate logo as focus is received or lost
    private void addFocusListener() {

        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if(hasFocus) {
                    animateLogo(true);
                }

            }
        });

        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    animateLogo(true);
                }
            }
        });
    }

    // Make sure that focus is not set initially
    private void resignInitialTextfieldFocus() {

        View mainLayout = findViewById(R.id.rootLoginLayout);
        mainLayout.requestFocus();
    }

    /**
     * If the API manager reports a signed-in user, the meeting screen opens as for an existing
     * user, which also finishes this screen.
     */
    private void checkAuthentication() {

        Log.v("SI_AUTH", "Checking");
        if (SIAPIManager.sharedManager().isLogged()) {
            showTabBarActivity(false);
        }
    }

    // User clicked login button
    public void login() {

        Log.d(TAG, "Login");

        // Invalid input marks the fields and returns before the button is disabled or any dialog
        // appears.
        if (!validate()) {
            return;
        }

        // The button stays disabled until onLoginSuccess or onLoginFailed re-enables it, so a
        // second request cannot start while one is pending.
        loginButton.setEnabled(false);
        showProgressDialog(getString(R.string.progress_dialog_authenticating));

        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();

        // Make server call
        SIAPIManager.sharedManager().signIn(email, password, new SIAuthenticationCallback() {
            @Override
            public void failure(String messageResponse, int statusCode) {
                // On failure the dialog goes away before the alert. On success it is left showing,
                // because onLoginSuccess reuses it for the share-wording request.
                attemptDismiss();
                onLoginFailed(messageResponse);
            }

            @Override
            public void success(User user) {
                onLoginSuccess(user);
            }
        });
    }

    // Re-enable login button, then load share wording before showing the next activity
    public void onLoginSuccess(User user) {

        loginButton.setEnabled(true);
        if(user != null) {
            logUser(user);
        }

        // This event is sent for email sign-in and also for returning Google users, since
        // onSignIn's last branch calls onLoginSuccess.
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(SIAnalyticEventType.SI_APP_SIGN_IN, "click", "LoginButton"));

        getShareWording();
    }

    /**
     * Sign-in counts as finished only when the share-wording request succeeds, which dismisses the
     * dialog and opens the meeting screen as an existing user. If that request fails, the user
     * stays here with the failure message, and the login button is already enabled.
     */
    private void getShareWording(){

        SIAPIManager.sharedManager().getShareWording(new SIShareWordingCallback() {
            @Override
            public void failure(String messageResponse, int statusCode) {
                attemptDismiss();
                onLoginFailed(messageResponse);
            }

            @Override
            public void success(ShareWording wording) {
                attemptDismiss();
                showTabBarActivity(false);
            }

        });

    }

    /**
     * Same as getShareWording, but for a Google account that the server reported as new. On
     * success it sends the registration event and opens the meeting screen with the first-open
     * flag.
     */
    private void getShareWordingForNewUser(){

        SIAPIManager.sharedManager().getShareWording(new SIShareWordingCallback() {
            @Override
            public void failure(String messageResponse, int statusCode) {
                attemptDismiss();
                onLoginFailed(messageResponse);
            }

            @Override
            public void success(ShareWording wording) {
                attemptDismiss();
                SIAnalytic.sharedAnalytic().sendEvent(SIAnalyticEventType.SI_NEW_USER_REGISTER);
                showTabBarActivity(true);
            }

        });

    }

    // Show progress dialog
    private void showProgressDialog(String message) {

        // One dialog is reused. If one is already up, for example from the Google account lookup,
        // only its message changes, so moving to the next step does not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LoginActivity.this,
                    R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.show();
        }else{
            progressDialog.setMessage(message);
        }
    }

    /**
     * Dismissing can throw when the dialog's window is no longer attached; any exception is
     * ignored. Clearing the field in finally makes the next showProgressDialog build a new dialog.
     */
    private void attemptDismiss() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (java.lang.IllegalArgumentException e) {
            // do nothing.
        } catch (Exception w) {
            // do nothing.
        } finally {
            progressDialog = null;
        }
    }

    private void logUser(User user) {

        // Tags crash reports with the signed-in user's id, email and name.
        Crashlytics.setUserIdentifier(user.getId());
        Crashlytics.setUserEmail(user.getEmail());
        Crashlytics.setUserName(user.getName());
    }

    // Show error alert; Renable button for retry
    public void onLoginFailed(String message) {

        showAlert(message);
        loginButton.setEnabled(true);
    }

    // Show alert function; a reply that arrives after the user left this screen shows none
    private void showAlert(String message) {

        if (!isFinishing()) new android.app.AlertDialog.Builder(eActivity).setMessage(message).setPositiveButton(R.string.dialog_button_close, null).show();
    }

    /**
     * Both fields are checked without stopping at the first failure, so both errors can show at
     * once. The email must be non-empty and match Android's EMAIL_ADDRESS pattern. The password
     * needs at least 6 characters: "abc12" (5) fails and "abc123" passes. A field that passes has
     * its error cleared.
     */
    public boolean validate() {

        boolean valid = true;

        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getString(R.string.field_error_wrong_email));
            valid = false;
        } else {
            emailText.setError(null);
        }

        if (password.length() < 6) {
            passwordText.setError(getString(R.string.password_requirements_text));
            valid = false;
        } else {
            passwordText.setError(null);
        }

        return valid;
    }

    // Get the size of the logo to animate the view
    private void getLogoSize() {

        if(logoHeight == 0 && emptySpaceHeight == 0) {

            emptySpaceHeight = emptyTopSpaceLayout.getHeight();
            logoHeight = topLogo.getHeight();

            // A postponed prefill completes once the logo has a height. It focuses the password
            // field, forces the keyboard visible if focus was taken, and collapses the logo.
            // Clearing the flag makes this run only once.
            if (postponedShrink && logoHeight > 0) {
                if (passwordText.requestFocus()) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                animateLogo(true);
                postponedShrink = false;
            }
        }
    }

    /**
     * Animates bound changes of containerLayout's children over 180 ms, so the height changes made
     * in animateLogo slide instead of jumping.
     */
    private void setAnimatedTransition() {

        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setDuration(180);

        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {

            }

            @Override
            public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {

            }
        });

        containerLayout.setLayoutTransition(transition);

    }

    // Shrink or restore height for the logo as needed
    public void animateLogo(boolean shouldShrink) {

        // Collapsing calls getLogoSize first, so the heights are captured before they are set to
        // 0. Measuring afterwards would read the zeroed sizes. For example, a logo of 240 px and a
        // space of 80 px become 0 and 0 here, and the expand branch puts back 240 and 80.
        if (shouldShrink && !isCollapsed) {

            getLogoSize();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)topLogo.getLayoutParams();
            params.height = 0;
            topLogo.setLayoutParams(params);

            LinearLayout.LayoutParams paramsEmptySpace = (LinearLayout.LayoutParams)emptyTopSpaceLayout.getLayoutParams();
            paramsEmptySpace.height = 0;
            emptyTopSpaceLayout.setLayoutParams(paramsEmptySpace);

            isCollapsed = true;

        }else if(!shouldShrink && isCollapsed){

            // Expanding restores the captured heights. If nothing was measured they are 0, and the
            // views stay collapsed.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)topLogo.getLayoutParams();
            params.height = logoHeight;
            topLogo.setLayoutParams(params);

            LinearLayout.LayoutParams paramsEmptySpace = (LinearLayout.LayoutParams)emptyTopSpaceLayout.getLayoutParams();
            paramsEmptySpace.height = emptySpaceHeight;
            emptyTopSpaceLayout.setLayoutParams(paramsEmptySpace);

            isCollapsed = false;
        }
    }

    /**
     * Finishes this screen, then starts the meeting screen in a new task through SIIntentResolver.
     * For a new user, the "firstOpen" extra is set to true. Every caller here passes a literal, so
     * the Boolean is never null when unboxed.
     */
    public void showTabBarActivity(Boolean isNewUser) {
        finish();

        Intent intent = new Intent(this, MeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isNewUser)
            intent.putExtra("firstOpen", true);

        new SIIntentResolver().sendIntentIfItCanBeHandled(intent, this);
    }

    // Restore logo height
    private void restore(Bundle savedInstanceState) {

        // A key missing from the bundle leaves the height at 0, meaning not yet measured.
        // isCollapsed is not saved, so a recreated screen starts expanded.
        if(savedInstanceState.containsKey("logoHeight")) {
            logoHeight = savedInstanceState.getInt("logoHeight");
        }
        if(savedInstanceState.containsKey("emptySpaceHeight")) {
            emptySpaceHeight = savedInstanceState.getInt("emptySpaceHeight");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);

        // The saved heights let a recreated screen expand the logo to its measured size.
        // getLogoSize skips measuring while either height is non-zero, so these values are kept.
        toSave.putInt("logoHeight", logoHeight);
        toSave.putInt("emptySpaceHeight", emptySpaceHeight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the restriction callback registered with this activity and clears the static
        // reference to it.
        BroadcastCallback.unregisterCallbacks(this);
        eActivity = null;
    }

    @Override
    public void showProgressDialog() {
       // Called by the Google sign-in base class. It opens the shared dialog with the Google
       // account message, which onSignIn later changes to the authenticating message.
       showProgressDialog(getString(R.string.progress_dialog_getting_google_account));
    }

    @Override
    public void hideProgressDialog() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A Google connection failure closes the shared dialog and shows an alert whose OK button
        // only closes it.
        attemptDismiss();
        new android.app.AlertDialog.Builder(eActivity).setMessage(getResources().getString(R.string.google_connection_failed)).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void onSignIn(GoogleSignInAccount account) {

        showProgressDialog(getString(R.string.progress_dialog_authenticating));

        // The account's server auth code is sent to the API. The returned action, compared
        // ignoring case, picks the path: "exists" means the email is registered for email sign-in,
        // "new" means an account was just created, and anything else is a returning user.
        SIAPIManager.sharedManager().authenticateWithGoogle(account.getServerAuthCode(), new SIGoogleAuthenticationCallback() {
            @Override
            public void failure(String messageResponse) {
                attemptDismiss();
                showAlert(messageResponse);
            }

            @Override
            public void success(final User user, String action) {

                if (action.equalsIgnoreCase("exists")){
                    attemptDismiss();

                    // The OK button signs out of Google and prefills the email form with the
                    // account's email, through the same deferred-collapse logic used for the
                    // intent extra.
                    if (!isFinishing()) new android.app.AlertDialog.Builder(eActivity).setMessage(getResources().getString(R.string.google_email_already_used)).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            googleSignOut();
                            takeToSignInWithEmail(user.getEmail());
                        }
                    }).show();

                }else if (action.equalsIgnoreCase("new")){

                    // For a new account the progress dialog stays up through the share-wording
                    // request, which dismisses it and opens the meeting screen with the first-open
                    // flag.
                    if (user != null) {
                        logUser(user);
                        getShareWordingForNewUser();
                    }

                }else {
                    // A returning user continues through onLoginSuccess and then the share
                    // wording; a null user only closes the dialog.
                    if (user != null)
                        onLoginSuccess(user);
                    else
                        attemptDismiss();
                }
            }
        });
    }

    @Override
    public void onSignInError(int eCode){
        attemptDismiss();
        // The numeric error code is appended directly to the end of the localized message.
        new android.app.AlertDialog.Builder(eActivity).setMessage(getResources().getString(R.string.google_auth_error) + eCode).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void onSignInError(String errorMessage){

        attemptDismiss();
        new android.app.AlertDialog.Builder(eActivity).setMessage(errorMessage).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Prefills the email field. If the logo is already measured, it focuses the password field
     * and, only when focus was granted, keeps the keyboard visible and collapses the logo. If the
     * logo is not measured yet, as when called from onCreate before the first layout pass, the
     * collapse is deferred to getLogoSize through postponedShrink.
     */
    private void takeToSignInWithEmail(String email){
        emailText.setText(email);
        if (logoHeight > 0) {
            if (passwordText.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                animateLogo(true);
            }
        } else {
            postponedShrink = true;
        }
    }

    private void subscribeForRestrictionChanges(){
        BroadcastCallback.register(new BroadcastCallback("com.zenvatix.screenmeet.RESTRICTIONS_UPDATED", this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkRestrictions();
            }
        });
    }

    private void checkGooglePlayServices(){
        // The Play services check runs once, in onCreate, and decides whether the Google sign-in
        // button is shown at all.
        if (SIInstallation.isGooglePlayServiceAvailable(getApplicationContext())){
            googleSignInButton.setVisibility(View.VISIBLE);
        }else {
            googleSignInButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Restrictions are applied again on every resume as well as on the broadcast, so the form
        // matches the current restrictions whenever the screen comes back.
        checkRestrictions();
    }

}
