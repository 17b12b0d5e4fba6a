/*
 * Lets a new user create an account and then opens MeetingActivity. A tap on the sign-up button
 * checks connectivity, validates the three fields, shows a progress dialog and calls
 * SIAPIManager.signUp. Success tags the user in Crashlytics, fetches the share wording, sends the
 * registration analytics and opens MeetingActivity with a firstOpen extra. A failure shows an
 * alert and re-enables the button. Separately, focusing any field shrinks the top logo and the
 * spacer to zero height, and the IME back key or Enter restores them; their measured heights
 * survive recreation through the saved instance state.
 */
package com.zenvatix.screenmeet.activities;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIShareWordingCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.utilities.Typefaces;
import com.zenvatix.screenmeet.utilities.Validator;
import com.zenvatix.screenmeet.utilities.edittext.EditTextImeBackListener;
import com.zenvatix.screenmeet.utilities.edittext.SIEditText;
import com.zenvatix.screenmeet.utilities.googlework.SIIntentResolver;

public class SignUpActivity extends AppCompatActivity {
    private static final String TAG = "SignupActivity";

    /**
     * Static handle to the most recent instance, replaced on every onCreate and cleared in
     * onDestroy.
     */
    public static Activity eActivity;

    LinearLayout containerLayout;
    SIEditText emailText;
    SIEditText nameText;
    SIEditText passwordText;
    LinearLayout emptyTopSpaceLayout;
    Button signupButton;
    TextView signUpCancel;
    RelativeLayout topLogo;
    /**
     * True while the logo and the spacer are at zero height; animateLogo checks it so that
     * repeated calls in the same direction do nothing.
     */
    Boolean isCollapsed = false;
    ProgressDialog progressDialog = null;
    /**
     * Heights taken from the laid-out views at the first collapse and used to restore them; 0
     * means they have not been measured yet.
     */
    int logoHeight = 0;
    int emptySpaceHeight = 0;
    Bundle savedBundle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setupMainLabel();
        eActivity = this;
        containerLayout = (LinearLayout)findViewById(R.id.containerLayout);
        topLogo = (RelativeLayout)findViewById(R.id.mainLogo);
        emptyTopSpaceLayout = (LinearLayout)findViewById(R.id.emptyTopSpaceLayout);

        // Gives focus to the root layout so that no field starts focused; it runs before
        // addFocusListener, so it cannot collapse the logo.
        resignInitialTextfieldFocus();
        emailText = (SIEditText) findViewById(R.id.input_email);
        nameText = (SIEditText) findViewById(R.id.input_name);
        passwordText = (SIEditText) findViewById(R.id.input_password);
        signupButton = (Button) findViewById(R.id.btn_signup);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline user gets the
                // no-connection dialog even when the input is invalid.
                if (ConnectionHelper.isConnectedToInternet(SignUpActivity.this)) {
                    signUp();
                } else {
                    DialogHelper.showNoInternetConnectionDialog(SignUpActivity.this);
                }
            }
        });

        signUpCancel = (TextView) findViewById(R.id.signUpCancel);
        signUpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addFocusListener();
        addHideKeyBoardListener();

        // Both branches install the layout transition, but only a recreated activity restores its
        // saved heights; because they are non-zero, getLogoSize then keeps them.
        if (savedInstanceState == null) {
            savedBundle = savedInstanceState;
            setAnimatedTransition();
        } else {
            setAnimatedTransition();
            restore(savedInstanceState);
        }
    }

    /**
     * The back key that closes the keyboard restores the logo and also clears focus, so tapping
     * the same field again fires its focus listener and collapses the logo once more.
     */
    private void addHideKeyBoardListener() {
        emailText.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(SIEditText ctrl, String text) {
                animateLogo(false);
                emailText.clearFocus();
            }
        });

        nameText.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(SIEditText ctrl, String text) {
                animateLogo(false);
                nameText.clearFocus();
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
                boolean handled = false;
                // Only the key-down of Enter is consumed; returning true stops the field's own
                // handling of that event, while the key-up and all other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    animateLogo(false);
                    handled = true;
                }

                return handled;
            }
        });
    }

    /**
     * Only gaining focus triggers a collapse and losing focus is ignored, so moving from one field
     * to another leaves the logo collapsed.
     */
    private void addFocusListener() {
        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    animateLogo(true);
                }
            }
        });

        nameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    animateLogo(true);
                }
            }
        });

        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    animateLogo(true);
                }
            }
        });
    }

    private void resignInitialTextfieldFocus() {
        findViewById(R.id.rootSignupLayout).requestFocus();
    }

    /**
     * The button stays disabled from here on until a failure path calls onSignupFailed; on success
     * it is never re-enabled because the activity finishes.
     */
    public void signUp() {
        Log.d(TAG, "Signup");

        String name = nameText.getText().toString();
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();

        if (validate(name, email, password)) {
            name = nameText.getText().toString();
            email = emailText.getText().toString();
            password = passwordText.getText().toString();

            signupButton.setEnabled(false);

            progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.progress_dialog_creating_account));
            progressDialog.show();

            SIAPIManager.sharedManager().signUp(email, name, password, password, new SIAuthenticationCallback() {
                @Override
                public void failure(String error, int statusCode) {
                    onSignupFailed(error);
                    progressDialog.dismiss();
                }

                @Override
                public void success(User user) {
                    onSignupSuccess(user);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Crashlytics is tagged only when the callback delivers a user, but the share-wording request
     * runs in either case.
     */
    public void onSignupSuccess(User user) {
        if (user != null) {
            logUser(user);
        }
        getShareWording();
    }

    /**
     * Reuses the progress dialog from signUp by changing its message; both callbacks call dismiss
     * on progressDialog without a null check, so they rely on signUp having created it.
     */
    private void getShareWording() {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.progress_dialog_wait_almost_done));
        }

        SIAPIManager.sharedManager().getShareWording(new SIShareWordingCallback() {
            @Override
            public void failure(String error, int statusCode) {
                progressDialog.dismiss();
                onSignupFailed(error);
            }
            @Override
            public void success(ShareWording wording) {
                progressDialog.dismiss();
                SIAnalytic.sharedAnalytic().sendEvent(SIAnalyticEventType.SI_NEW_USER_REGISTER);
                SIAnalytic.sharedAnalytic().getFacebook().logRegistration();
                // Finishing before MeetingActivity is started means the sign-up screen does not
                // stay behind it.
                finish();
                showTabBarActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eActivity = null;
    }

    private void showTabBarActivity() {
        Intent intent = new Intent(this, MeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("firstOpen", true);

        SIIntentResolver resolver = new SIIntentResolver();
        resolver.sendIntentIfItCanBeHandled(intent, this);
    }

    private void logUser(User user) {
        Crashlytics.setUserIdentifier(user.getId());
        Crashlytics.setUserEmail(user.getEmail());
        Crashlytics.setUserName(user.getName());
    }

    /**
     * Re-enabling the button lets the user retry after a failure from either the sign-up request
     * or the share-wording request.
     */
    public void onSignupFailed(String error) {
        showAlert(error);
        signupButton.setEnabled(true);
    }

    private void showAlert(String text) {
        // Skips the dialog when the activity is finishing, so no alert is attached to a window
        // that is going away.
        if (!this.isFinishing()) {
            new AlertDialog.Builder(this).setMessage(text)
                    .setPositiveButton(R.string.dialog_button_close, null)
                    .show();
        }
    }

    /**
     * The &= operator does not short-circuit, so all three validators run and each gets its own
     * field even after an earlier one fails. For example, a bad name and a bad email both reach
     * their validators, and valid ends up false.
     */
    public boolean validate(String name, String email, String password) {
        boolean valid = true;

        valid &= Validator.validateName(name, nameText);
        valid &= Validator.validateEmail(email, emailText);
        valid &= Validator.validatePassword(password, passwordText);

        return valid;
    }

    /**
     * Reads the heights only while both are still 0. animateLogo calls this before it zeroes the
     * views, because a read made after the collapse would record 0 and a later expand would have
     * nothing to restore.
     */
    private void getLogoSize() {
        if (logoHeight == 0 && emptySpaceHeight == 0) {
            emptySpaceHeight = emptyTopSpaceLayout.getHeight();
            logoHeight = topLogo.getHeight();
        }
    }

    /**
     * For example, if the logo measured 200 px and the spacer 80 px, a collapse sets both heights
     * to 0 and the next expand puts back 200 and 80. A call that asks for the state the views are
     * already in changes nothing because of isCollapsed.
     */
    public void animateLogo(boolean collapseLogo) {
        if (collapseLogo && !isCollapsed) {
            getLogoSize();

            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams)topLogo.getLayoutParams();
            logoParams.height = 0;
            topLogo.setLayoutParams(logoParams);

            LinearLayout.LayoutParams emptySpaceParams = (LinearLayout.LayoutParams)emptyTopSpaceLayout.getLayoutParams();
            emptySpaceParams.height = 0;
            emptyTopSpaceLayout.setLayoutParams(emptySpaceParams);

            isCollapsed = true;
        } else if (!collapseLogo && isCollapsed) {
            LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams)topLogo.getLayoutParams();
            logoParams.height = logoHeight;
            topLogo.setLayoutParams(logoParams);

            LinearLayout.LayoutParams emptySpaceParams = (LinearLayout.LayoutParams)emptyTopSpaceLayout.getLayoutParams();
            emptySpaceParams.height = emptySpaceHeight;
            emptyTopSpaceLayout.setLayoutParams(emptySpaceParams);

            isCollapsed = false;
        }
    }

    /**
     * Enabling CHANGING makes containerLayout animate layout changes that are not additions or
     * removals, such as height changes, over 180 ms instead of applying them at once; the
     * listener's callbacks are empty.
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

    /**
     * The keys match those written in onSaveInstanceState. A missing key leaves its height at 0,
     * and if both stay 0 the heights are measured again at the next collapse.
     */
    private void restore(Bundle savedBundle) {
        if (savedBundle.containsKey("logoHeight")) {
            logoHeight = savedBundle.getInt("logoHeight");
        }
        if (savedBundle.containsKey("emptySpaceHeight")) {
            emptySpaceHeight = savedBundle.getInt("emptySpaceHeight");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("logoHeight", logoHeight);
        outState.putInt("emptySpaceHeight", emptySpaceHeight);
    }
    /**
     * The typeface is set before the try block, so it is not affected by it. Any exception from
     * the package lookup or the version label is swallowed, leaving the label as the layout
     * defines it.
     */
    private void setupMainLabel() {
        TextView splashMainLabel = (TextView) findViewById(R.id.splashMainLabel);
        Typeface deskInterfaceFont = Typefaces.get(getApplicationContext(), "HelveticaNeueDeskInterface", "ttc");
        splashMainLabel.setTypeface(deskInterfaceFont);
        try {
            Context context = getApplicationContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            TextView versionLabel = (TextView) findViewById(R.id.versionLabel);
            versionLabel.setText(pInfo.versionName);
        } catch (Exception e) {}
    }
}
