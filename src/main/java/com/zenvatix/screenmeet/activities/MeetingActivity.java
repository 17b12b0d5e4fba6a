/*
 * Drives the main meeting screen: a bottom start/stop button, a tab bar over a swipeable pager,
 * and the dialogs tied to the user's plan. Taps go through mainStartButtonClick and
 * attemptTriggerMeeting, which ask SIAPIManager to discover its configuration and then ask
 * ProjectionSession to start or stop sharing. ProjectionSession broadcasts are received by
 * callbacks registered in onCreate; meetingStarted and meetingStopped then animate the button
 * between its start and stop looks. The flags isButtonWaiting and isButtonInProjectingState are
 * shared by the tap, broadcast and animation code and keep repeated taps or broadcasts from acting
 * twice. Callbacks registered here are removed in onDestroy.
 */
package com.zenvatix.screenmeet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatCallback;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.base.SIBaseMeetingActivity;
import com.zenvatix.screenmeet.activities.fragments.SIAccountFragment;
import com.zenvatix.screenmeet.activities.fragments.SIProjectionFragment;
import com.zenvatix.screenmeet.activities.fragments.SISettingsFragment;
import com.zenvatix.screenmeet.activities.fragments.SISidebarItem;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.activities.helpers.TutorialHelper;
import com.zenvatix.screenmeet.activities.paging.SIViewPager;
import com.zenvatix.screenmeet.activities.paging.SIViewPagerAdapter;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SIInitiateMeetingCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.session.store.SIStore;
import com.zenvatix.screenmeet.session.store.helper.PlanHelper;
import com.zenvatix.screenmeet.utilities.googlework.restricitons.SIRestrictionsManager;
import com.zenvatix.screenmeet.utilities.pushnotifications.RegistrationIntentService;
import com.zenvatix.screenmeet.utilities.pushnotifications.SIPushNotificationsCenter;

import io.intercom.android.sdk.Intercom;

/**
 * Main screen where the user starts and stops a meeting and invites others to it.
 */
public class MeetingActivity extends SIBaseMeetingActivity implements AppCompatCallback,
        SIProjectionFragment.OnFragmentInteractionListener, SISettingsFragment.OnFragmentInteractionListener {

    private static final String TAG = MeetingActivity.class.getName();

    /**
     * Request code for the invite chooser opened by meetingStarted; onActivityResult matches it
     * through its case 100 branch.
     */
    private static final Integer SHARE_INTENT_REQUEST_CODE = 100;
    /**
     * Makes setupMainButton play the slide-in animation only once per activity instance; a
     * recreated activity starts with false and plays it again.
     */
    private boolean alreadySeen = false;

    // Tracking status of current Tabs
    public int currentTabIndex = 0;

    // UI properties
    RelativeLayout meetingContainerLayout;
    /**
     * Parent of the main button; the start/stop animations move this whole layout, and its
     * background acts as the shadow above the button.
     */
    FrameLayout bottomButtonLayout;
    /**
     * Shows the start or stop text and the green or red ripple, swapped at the end of the
     * animations in animateButton.
     */
    Button mainStartButton;
    /**
     * Shown while an API discovery is pending; checkAndReSignInUser reads its visibility to decide
     * whether a trial dialog may appear.
     */
    ProgressBar startProgressBar;

    /**
     * The fragment for the last selected real page, read from the adapter in onPageSelected and in
     * the decline callback.
     */
    Fragment currentFragment;

    /**
     * Public so fragments and isTutorialActive can reach the welcome showcase it manages.
     */
    public TutorialHelper tutorialHelper;

    // Views
    TabLayout tabLayout;
    /**
     * Custom pager whose paging can be switched off; onPageSelected uses this to bounce off the
     * dummy pages.
     */
    SIViewPager viewPager;

    // Helpers
    UserPreferences userPreferences;


    // the tab bar contains 2 empty dummy tabs placed after the tab with the given index
    private final int NUMBER_OF_DUMMY_TABS = 2;
    /**
     * With NUMBER_OF_DUMMY_TABS this maps pager positions to asset indexes in updateIcon:
     * positions greater than 0 + 2 = 2 are shifted back by 2.
     */
    private final int DUMMYTABS_GO_AFTER_TAB_WITH_INDEX = 0;

    /**
     * Full height of the start button in pixels; 0 means not read yet, and getButtonSize then
     * loads it from the dimension resource. It is written to the saved state so a rotated activity
     * can restore it.
     */
    int mainButtonHeight = 0;
    /**
     * True once the button has been animated into its stop state; animateButton only runs an
     * expand when this is false and a collapse when it is true, so duplicate start or stop events
     * do not replay an animation.
     */
    Boolean isButtonInProjectingState = false;
    /**
     * Set while the spinner is visible; attemptTriggerMeeting ignores taps while it is true.
     */
    Boolean isButtonWaiting = false;

    /**
     * Non-null after a recreation; the first real page selection after that skips its data fetch
     * and clears this field.
     */
    Bundle savedBundle = null;

    // Images for Navigation Bar
    int[] tabActiveAssets = {R.drawable.tab_projection_active, R.drawable.tab_settings_active, R.drawable.tab_account_active};
    /**
     * Indexed by asset index 0 to 2, not by pager position; updateIcon converts positions past the
     * dummy tabs by subtracting NUMBER_OF_DUMMY_TABS.
     */
    int[] tabNormalAssets = {R.drawable.tab_projection, R.drawable.tab_settings, R.drawable.tab_account};


    // region Constructor and Life Cycle Methods

    MeetingActivity activity = this;

    // region Members
    Dialog mTrialDialog;
    /**
     * Set from the "show invite dialog" intent extra and consumed once by showInviteDialogIfNeed
     * in onResume.
     */
    Boolean isNeedToShowInviteDialog = false;
    /**
     * False for each new activity instance, so the first onResume always signs the user in again;
     * set only by a successful resignInUser.
     */
    Boolean hasLoggedIn = false;
    // endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById below; setupTabbar and
        // setupMainButton both depend on it, and restore needs mainStartButton to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);

        meetingContainerLayout = (RelativeLayout)findViewById(R.id.meetingContainerLayout);
        bottomButtonLayout = (FrameLayout) findViewById(R.id.bottomButtonLayout);

        userPreferences = new UserPreferences(this);
        tutorialHelper = new TutorialHelper(this);

        startProgressBar = (ProgressBar) findViewById(R.id.buttonProgressBar);

        setupTabbar();
        setupMainButton();
        savedBundle = savedInstanceState;
        // A fresh start only mirrors an already running meeting onto the button, while a
        // recreation goes through restore, which also brings back the saved button height.
        if (savedInstanceState == null) {
            // check if meeting is started. if yes then change style of button to stop
            Boolean meetingStarted = ProjectionSession.sharedSession().state.getMeetingStarted();
            if (meetingStarted) meetingStarted();
        } else restore(savedInstanceState);

        // An extra set to true makes the next onResume open the invite share flow.
        Bundle dataBundle = getIntent().getExtras();
        if (dataBundle != null) {
            isNeedToShowInviteDialog = dataBundle.getBoolean("show invite dialog",false);
        }

        registerBroadcastCallbacks();
        // The welcome tutorial is skipped while a meeting is live so it does not cover the stop
        // button.
        if (userPreferences.getTutorialShow() && !ProjectionSession.sharedSession().state.getMeetingStarted()) {
            tutorialHelper.showWelcomePageTutorial();
        }
    }


    /**
     * On every return to the screen the restrictions are refreshed and applied, the user is signed
     * in again or shown a trial dialog, and any pending invite request is run. A tutorial turned
     * off elsewhere is also cleared here.
     */
    @Override
    protected void onResume() {

        super.onResume();
        SIRestrictionsManager.sharedManager().refreshRestrictions(this);
        checkRestrictions();
        checkAndReSignInUser();

        //check is need to show invite dialog
        showInviteDialogIfNeed();

        if (!userPreferences.getTutorialShow()){
            tutorialHelper.cleanTutorial();
        }
    }

    /**
     * Dismisses any plan dialog held in mTrialDialog while the screen is not in front; onResume
     * can bring a trial dialog back through checkAndReSignInUser.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // dismiss the dialog trial dialog if has
        if (mTrialDialog != null && mTrialDialog.isShowing()) {
            mTrialDialog.dismiss();
            mTrialDialog = null;
        }
    }


    // unregister callbacks
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes every BroadcastCallback registered with this activity as owner in
        // registerBroadcastCallbacks, so none can touch its views after destruction.
        BroadcastCallback.unregisterCallbacks(this);

        // The pager listener was added in setupTabSelectionListener and holds a reference to this
        // activity, so it is removed here.
        if(viewPager != null)
            viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Only the measured button height is kept; the meeting state itself is read back from
     * ProjectionSession in restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        outBundle.putInt("mainButtonHeight",mainButtonHeight);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.v("Fragment",uri.toString());
    }


    /**
     * Back moves the whole task to the background instead of finishing this screen, so a running
     * meeting keeps its controlling activity.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    // endregion


    // region Broadcast callbacks
    private void registerBroadcastCallbacks() {

        // Each callback is registered with this activity as owner so unregisterCallbacks(this) in
        // onDestroy removes them together. The start and stop events drive the button animation.
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_START, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                meetingStarted();
            }
        });

        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_STOP, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                meetingStopped();
            }
        });

        // A lost connection shows a blocking progress dialog; the RECONNECT callback below removes
        // it with attemptToDismiss.
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.DISCONNECT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                showProgressDialog(getString(R.string.progress_dialog_problem_connection_screenmeet_attempting_reconnect));
            }
        });

        // After a successful meeting, users on a usage-based plan are signed in again so the
        // result dialog uses fresh plan data; the dialog goes into mTrialDialog so onPause can
        // dismiss it. Sign-in failures are ignored.
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.MEETING_SUCCESS, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                User user = SIDaoSession.sharedSession().getUser();
                if (user != null && PlanHelper.isPlanUsageBase(user)) {
                    SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {
                        @Override
                        public void failure(String error, int statusCode) {

                        }

                        @Override
                        public void success(User user) {
                            mTrialDialog = DialogHelper.showDialogForMeetingResult(MeetingActivity.this);

                        }
                    });
                }
            }
        });

        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.RECONNECT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                attemptToDismiss();
            }
        });

        // A declined share request returns the button to its start look without animation, since
        // isButtonInProjectingState was never set, and lets the projection fragment refresh its
        // own buttons.
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_DECLINE, this){
            @Override
            public void onReceive(Context context, Intent intent) {
                hideButtonSpinner();
                mainStartButton.setText(R.string.start_screenmeet_button_text);

                currentFragment = ((SIViewPagerAdapter)viewPager.getAdapter()).getFragment(currentTabIndex);

                if(currentFragment instanceof  SIProjectionFragment)
                {
                    SIProjectionFragment projectionFragment = (SIProjectionFragment)currentFragment;
                    projectionFragment.updateButtons();
                }
            }
        });

        // Restriction changes sent on this action are applied at once, as onResume does.
        BroadcastCallback.register(new BroadcastCallback("com.zenvatix.screenmeet.RESTRICTIONS_UPDATED", this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkRestrictions();
            }
        });

        // Push subscription is keyed to the stored user, so it is skipped when nobody is stored;
        // GCM registration itself runs in both cases.
        User user = SIDaoSession.sharedSession().getUser();
        if (user != null) {
            SIPushNotificationsCenter.defaultCeneter().subscribeWithId(user);
        }
        SIPushNotificationsCenter.defaultCeneter().registerGCM(this);
        triggerGCMRegistration();

    }

    /**
     * Only when Play Services are available does this hand the launching intent to Intercom and
     * start the service that registers the device for push messages.
     */
    private void triggerGCMRegistration() {
        if (SIPushNotificationsCenter.defaultCeneter().checkPlayServices(this)) {
            Intercom.client().openGCMMessage(this.getIntent());
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }
    /**
     * Runs the same flow as the large invite button, logging it as that button's click, and then
     * clears the flag so later resumes do not open the share flow again.
     */
    private void showInviteDialogIfNeed() {
        if (isNeedToShowInviteDialog) {
            SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION,
                    "click", "ProjectionFragmentLargeInviteButton", false));
            ProjectionSession.sharedSession().sharing.share((this),0);
            isNeedToShowInviteDialog = false;
        }
    }

    //endregion

    private void checkAndReSignInUser(){
        // Sign-in is required when this instance has not signed in yet, or when a trial user whose
        // remaining days may be shown has 0 or fewer days left. Otherwise, with no live meeting
        // and no pending start, the trial dialog is refreshed directly.
        User user = SIDaoSession.sharedSession().getUser();
        boolean requireResignIn = (user != null && PlanHelper.isPlanTrial(user) && PlanHelper.isPossibilityToShowLeftDays(user) && PlanHelper.countLeftDays(user) <= 0) || !hasLoggedIn;
        if (requireResignIn) {
            resignInUser();
        } else {
            if (!ProjectionSession.sharedSession().state.getMeetingStarted()) {
                if (startProgressBar.getVisibility() == View.GONE) {
                    createDialogForTrialUser();
                }
            }
        }
    }

    /**
     * Signs in with null arguments and, on success, marks this instance as signed in and shows the
     * plan dialog; a failure leaves hasLoggedIn false so the next onResume tries again.
     */
    public void resignInUser() {
        SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {
            @Override
            public void failure(String error, int statusCode) {

            }

            @Override
            public void success(User user) {
                hasLoggedIn = true;
                createDialogForTrialUser();
            }
        });
    }


    // region UI Helpers
    private void setupStartButtonShadow() {
        // Picks the background above the button after the entrance animation: the normal one with
        // no meeting, the live one during a meeting.
        if (!ProjectionSession.sharedSession().state.getMeetingStarted()) {
            bottomButtonLayout.setBackground(getResources().getDrawable(R.drawable.bottom_button_bg_normal,getTheme()));
        } else {
            bottomButtonLayout.setBackground(getResources().getDrawable(R.drawable.bottom_button_bg_live,getTheme()));
        }
    }

    /**
     * Only one plan dialog is kept: an open one is dismissed before a new one is chosen.
     * Usage-based plans show their meeting credits, time trials show their remaining days, and
     * other plans show nothing.
     */
    private void createDialogForTrialUser() {
        User user = SIDaoSession.sharedSession().getUser();
        if (mTrialDialog != null && mTrialDialog.isShowing()) {
            mTrialDialog.dismiss();
            mTrialDialog = null;
        }

        if (user != null && PlanHelper.isPlanUsageBase(user)) {
            mTrialDialog = DialogHelper.showPeriodUsageTrialDialog(this, PlanHelper.getMeetingCredits(user));
        } else if (user != null && PlanHelper.isPlanTrial(user) && PlanHelper.isPossibilityToShowLeftDays(user)) {
            Integer countOfLeftDays = PlanHelper.countLeftDays(user);
            mTrialDialog = DialogHelper.showPeriodTimeTrialDialog(this, countOfLeftDays);
        }
    }

    /**
     * Only turns asking for the viewer name on when the restriction is present; clearing the
     * restriction does not turn it off here.
     */
    private void checkRestrictions(){
        if(SIRestrictionsManager.sharedManager().isRestrictionApplied(getResources().getString(R.string.forceAskViewerNameKey),getApplicationContext())){
            ProjectionSession.sharedSession().settings.setAskViewerName(true);
        }

    }

    /**
     * Loaded lazily so a height restored from the saved state, or read earlier, is not
     * overwritten.
     */
    private void getButtonSize() {
        if (mainButtonHeight == 0) mainButtonHeight = (int)getResources().getDimension(R.dimen.meeting_button_normal_height);
    }

    // reduce button to small state without animation, to display over a menu bar
    private void shrinkMainButton() {
        // Sets the smaller live-meeting height directly on the layout params, so the button
        // changes size at once instead of animating.
        float buttonHeightSmall = getResources().getDimension(R.dimen.main_button_live_meeting_height);
        FrameLayout.LayoutParams  buttonLayout = (FrameLayout.LayoutParams)mainStartButton.getLayoutParams();
        buttonLayout.height = (int)(buttonHeightSmall);
        mainStartButton.setLayoutParams(buttonLayout);
    }

    // restores the button back to compensate for the rotation and show
    private void restoreMainButton() {
        // Gives the button its stop look at once when a meeting is live; used after recreation,
        // where the new views start in the start look.
        if (ProjectionSession.sharedSession().state.getMeetingStarted()) {
            RippleDrawable rippe = (RippleDrawable)getResources().getDrawable(R.drawable.ripple_red,this.getTheme());
            mainStartButton.setBackground(rippe);
            mainStartButton.setText(R.string.stop_screenmeet_button_text);
            shrinkMainButton();
        }
    }

    /**
     * A flat white background hides the shadow edge while the layout slides off and back on
     * screen.
     */
    private void clearBottomButtonTopShadow() {
        bottomButtonLayout.setBackgroundColor(Color.parseColor("#ffffff"));
    }
    // this will animate the button from Start to Stop and vice versa
    private void animateButton(final boolean expand) {

        // Expanding runs two slides in one set: down by the layout height over 400 ms, and back up
        // from 820 ms on. The look changes at the end of the first slide, while the button is off
        // screen.
        if (expand == true && isButtonInProjectingState==false) {

            getButtonSize();

            // hide the shadow layer first because we still have shadows
            clearBottomButtonTopShadow();

            // setup the first animation
            AnimationSet animationSet = new AnimationSet(false);
            // The distance is the layout's current height in pixels, so it depends on the layout
            // having been measured.
            TranslateAnimation translateAnimation = new TranslateAnimation(0f,0f,0f,bottomButtonLayout.getHeight());
            translateAnimation.setDuration(400);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideButtonSpinner();
                    // set the state to recording
                    RippleDrawable rippe = (RippleDrawable)getResources().getDrawable(R.drawable.ripple_red,getTheme());
                    mainStartButton.setBackground(rippe);
                    mainStartButton.setText(R.string.stop_screenmeet_button_text);

                    shrinkMainButton();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            animationSet.addAnimation(translateAnimation);

            // setup the second animation
            translateAnimation = new TranslateAnimation(0f,0f,0f,-bottomButtonLayout.getHeight());
            translateAnimation.setDuration(400);
            // Starts the return slide at 400 * 2 + 20 = 820 ms, leaving the button off screen for
            // about 420 ms between the slides.
            translateAnimation.setStartOffset(translateAnimation.getDuration() * 2 + 20);
            translateAnimation.setInterpolator(new OvershootInterpolator(1.0f));
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // set the shadows back
                    bottomButtonLayout.setBackground(getResources().getDrawable(R.drawable.bottom_button_bg_live,getTheme()));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            animationSet.addAnimation(translateAnimation);

            bottomButtonLayout.startAnimation(animationSet);

            // Set right away rather than when the animation ends, so a second start event during
            // the animation does not run it again.
            isButtonInProjectingState = true;

        } else if (expand == false && isButtonInProjectingState==true) {


            clearBottomButtonTopShadow();

            // setup the animation
            AnimationSet animationSet = new AnimationSet(false);
            // Collapsing slides down by the full button height plus 50 pixels, since the layout
            // may be taller than the shrunken live button; the start look and full height are
            // applied at the end of this slide.
            TranslateAnimation translateAnimation = new TranslateAnimation(0f,0f,0f,mainButtonHeight+50);
            translateAnimation.setDuration(400);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {

                    // set the state to start
                    RippleDrawable rippe = (RippleDrawable)getResources().getDrawable(R.drawable.ripple_green, getTheme());
                    mainStartButton.setBackground(rippe);
                    mainStartButton.setText(R.string.start_screenmeet_button_text);

                    // reset the main layout size
                    FrameLayout.LayoutParams  buttonLayout = (FrameLayout.LayoutParams)mainStartButton.getLayoutParams();
                    buttonLayout.height = mainButtonHeight;
                    mainStartButton.setLayoutParams(buttonLayout);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            animationSet.addAnimation(translateAnimation);

            // setup the second animation
            translateAnimation = new TranslateAnimation(0f,0f,0f,-mainButtonHeight-50);
            translateAnimation.setDuration(400);
            // A fixed 720 ms start, so the button stays off screen for 320 ms before sliding back
            // with a slight overshoot.
            translateAnimation.setStartOffset(720);
            translateAnimation.setInterpolator(new OvershootInterpolator(1.0f));
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // set the shadows back
                    bottomButtonLayout.setBackground(getResources().getDrawable(R.drawable.bottom_button_bg_normal,getTheme()));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            animationSet.addAnimation(translateAnimation);

            bottomButtonLayout.startAnimation(animationSet);
            // Cleared right away, so a later start event can expand the button again even before
            // this animation ends.
            isButtonInProjectingState = false;
        }
    }

    /**
     * The entrance slide moves the button up from 300 pixels below over 500 ms, after a 2000 ms
     * delay, and only then draws the shadow that fits the meeting state.
     */
    private void setupMainButton() {

        mainStartButton = (Button)findViewById(R.id.mainStartButton);
        //anim
        if (!alreadySeen){
            TranslateAnimation buttMoveIn = new TranslateAnimation(0f,0f,300f,0f);
            buttMoveIn.setDuration(500);
            buttMoveIn.setStartOffset(2000);
            buttMoveIn.setInterpolator(new OvershootInterpolator(1.0f));
            buttMoveIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    setupStartButtonShadow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            mainStartButton.startAnimation(buttMoveIn);
            alreadySeen = true;
        }

        mainStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainStartButtonClick();
            }
        });
    }



    /**
     * Any open tutorial is cleared first. Without an internet connection only a dialog is shown,
     * and a new start is refused with a warning when the Wi-Fi-only sharing restriction is
     * present. Stopping skips the restriction check.
     */
    public void mainStartButtonClick() {

        tutorialHelper.cleanTutorial();

        if (ConnectionHelper.isConnectedToInternet(this)) {
            Boolean isStarting = !ProjectionSession.sharedSession().state.getMeetingStarted();
            if (isStarting) {
                if(SIRestrictionsManager.sharedManager().isRestrictionApplied(getResources()
                    .getString(R.string.allowSharingOnlyOnWifiKey),getApplicationContext())){

                    new AlertDialog.Builder(this).setMessage(
                        getResources().getString(R.string.allowSharingOnlyOnWifiWarning))
                        .setPositiveButton(R.string.dialog_button_ok,null)
                        .show();
                }
                else{
                    attemptTriggerMeeting();
                }
            } else{
                attemptTriggerMeeting();
            }
        } else {
            DialogHelper.showNoInternetConnectionDialog(MeetingActivity.this);
        }
    }



    /**
     * The animate flag only controls whether restoreMainButton applies the stop look directly
     * first; animateButton runs in both cases and does nothing when the button already matches the
     * meeting state.
     */
    private void updateMainButton(Boolean animate) {
        Boolean isProjecting = ProjectionSession.sharedSession().state.getMeetingStarted();
        if (animate) restoreMainButton();
        animateButton(isProjecting);
    }

    /**
     * The text is cleared so only the spinner shows over the button; setting isButtonWaiting
     * blocks further taps until hideButtonSpinner.
     */
    private void showButtonSpinner() {
        if (startProgressBar == null) startProgressBar = (ProgressBar) findViewById(R.id.buttonProgressBar);
        startProgressBar.setVisibility(View.VISIBLE);
        mainStartButton.setText("");
        isButtonWaiting = true;
    }

    /**
     * Clears the tap block but does not restore the button text, so callers set the text
     * themselves.
     */
    private void hideButtonSpinner() {
        if (startProgressBar == null) startProgressBar = (ProgressBar) findViewById(R.id.buttonProgressBar);
        startProgressBar.setVisibility(View.GONE);
        isButtonWaiting = false;
    }

    // endregion

    // region Helpers
    public void attemptTriggerMeeting() {
        // The spinner flag blocks further taps while an API discovery is pending. It is cleared
        // only by hideButtonSpinner, which runs on failure, on decline, on a stop before the
        // start, or when the start animation ends.
        if (!isButtonWaiting) {

            // The logged event records whether the welcome tutorial was showing when the button
            // was tapped.
            SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION,
                            "click", "MainStartButton", isTutorialActive()));

            Boolean isProjecting = ProjectionSession.sharedSession().state.getMeetingStarted();

            // Starting needs the API configuration first; stopping calls the session directly.
            if(isProjecting == false)
            {
                showButtonSpinner();

                SIAPIManager.sharedManager().discoverAPIConfiguration(new SIInitiateMeetingCallback() {
                    @Override
                    public void failure(String error, int statusCode) {
                        // there was an error in discovering the API
                        attemptToDismiss();
                        hideButtonSpinner();
                        mainStartButton.setText(R.string.start_screenmeet_button_text);

                        // 403 leads to a dialog that logs the user out, 400 with
                        // "upgrade_required" shows the ended-trial dialog kept in mTrialDialog,
                        // and anything else shows the error text.
                        if (statusCode == 403) {
                            showAuthErrorDialog();
                        } else if (statusCode == 400 && error.equals("upgrade_required")) {
                            mTrialDialog = DialogHelper.showEndedTrialDialog(MeetingActivity.this);
                        } else {
                            DialogHelper.showOtherErrorDialog(MeetingActivity.this, error);
                        }

                    }

                    @Override
                    public void success() {
                        // discovered the API, we can start sharing
                        attemptToDismiss();
                        // The spinner stays visible after this call; it is hidden by the
                        // SHARING_START animation, a decline, or a stop.
                        ProjectionSession.sharedSession().startSharing(MeetingActivity.this);
                    }
                });
            }
            else{
                // stop sharing
                ProjectionSession.sharedSession().stopSharing();
            }

        }
    }

    /**
     * True only while the showcase view exists and is showing.
     */
    public boolean isTutorialActive(){
        boolean tutorial = false;
        if (tutorialHelper.getShowcaseView() != null
            && tutorialHelper.getShowcaseView().isShowing()){
            tutorial = true;
        }
        return tutorial;
    }

    /**
     * Handles API errors in the same way as the discovery failure, except that the 400 upgrade
     * case is not singled out and the button text is left as it is.
     */
    public void handleAPIError(String error, int statusCode) {
        hideButtonSpinner();

        if (statusCode == 403) {
            showAuthErrorDialog();
        } else {
            DialogHelper.showOtherErrorDialog(MeetingActivity.this, error);
        }

    }

    /**
     * The dialog has only an OK button, and pressing it logs the user out and leaves this screen.
     */
    private void showAuthErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.projection_auth_warning_title))
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(activity != null) {
                            activity.logout();
                        }
                    }
                }).show();
    }
    // endregion

    // region TabBar
    private void setupTabbar() {
        // pager view
        viewPager = (SIViewPager) findViewById(R.id.main_content);
        // The adapter must be set before setupWithViewPager so the tab layout can create one tab
        // per page.
        populateFragments(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The first child of the TabLayout holds one view per tab, so indexes here match pager
        // positions.
        LinearLayout tabStrip = (LinearLayout)tabLayout.getChildAt(0);

        // dummy tabs are hidden from accessibility and swallow all touches
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            if (i == SISidebarItem.SI_EMPTY_TAB_1.getValue() || i == SISidebarItem.SI_EMPTY_TAB_2.getValue()) {
                tabStrip.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch, so tapping a dummy tab never
                        // selects it.
                        return true;
                    }
                });
            }
        }

        // Icons start with the projection tab active, matching currentTabIndex 0; the settings and
        // account tabs use asset indexes 1 and 2. Any exception, such as a missing tab, is only
        // printed, leaving the tabs without icons.
        try
        {
            TabLayout.Tab t;

            t = tabLayout.getTabAt(SISidebarItem.SI_PROJECTION_ITEM.getValue());
            t.setIcon(tabActiveAssets[0]);
            t.setContentDescription(getResources().getString(R.string.tab_home));

            t = tabLayout.getTabAt(SISidebarItem.SI_SETTINGS_ITEM.getValue());
            t.setIcon(tabNormalAssets[1]);
            t.setContentDescription(getResources().getString(R.string.tab_settings));


            t = tabLayout.getTabAt(SISidebarItem.SI_ACCOUNT_ITEM.getValue());
            t.setIcon(tabNormalAssets[2]);
            t.setContentDescription(getResources().getString(R.string.tab_account));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Normal tab text is white and selected text uses the theme color.
        tabLayout.setTabTextColors(getResources().getColor(R.color.purewhite), getResources().getColor(R.color.main_app_theme_color));

        setupTabSelectionListener();
    }

    private void setupTabSelectionListener() {
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Selection is posted to the pager's queue instead of being applied inside the tab
                // callback; reselecting a tab does the same.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Hides the soft keyboard when a tab loses selection, so a keyboard opened on one
                // page does not stay over the next.
                View view = MeetingActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                });
            }
        });
    }

    /**
     * Converts pager positions to asset indexes, giving the old tab its normal icon and the new
     * tab its active icon; dummy positions have no icon and are skipped. For example, a move from
     * position 0 to 3 sets tab 0 to tabNormalAssets[0] and tab 3 to tabActiveAssets[3 - 2] =
     * tabActiveAssets[1].
     */
    private void updateIcon(int oldPosition,int newPosition) {
        // trivial changed case
        if(oldPosition == newPosition) return;
        // reset state of current icon - if old position is empty
        if(oldPosition != SISidebarItem.SI_EMPTY_TAB_1.getValue() && oldPosition != SISidebarItem.SI_EMPTY_TAB_2.getValue()
        && oldPosition != newPosition) {
            int icon = 0;
            // Positions above 0 + 2 lie past the dummy tabs and must be shifted back by 2 to index
            // the three-entry asset arrays.
            if(oldPosition > DUMMYTABS_GO_AFTER_TAB_WITH_INDEX + NUMBER_OF_DUMMY_TABS)
            {
                // old position more 2 elements (2 empty) then selected
                icon = tabNormalAssets[oldPosition - NUMBER_OF_DUMMY_TABS];
            }
            else
            {
                icon = tabNormalAssets[oldPosition];
            }
            tabLayout.getTabAt(oldPosition).setIcon(icon);
        }

        // set selected state of new icon - if not selected item
        if(newPosition != SISidebarItem.SI_EMPTY_TAB_1.getValue() && newPosition != SISidebarItem.SI_EMPTY_TAB_2.getValue()
        && oldPosition != newPosition) {
            int icon = 0;
            if(newPosition > DUMMYTABS_GO_AFTER_TAB_WITH_INDEX + NUMBER_OF_DUMMY_TABS)
            {
                // new position more 2 elements (2 empty) then selected
                icon = tabActiveAssets[newPosition - NUMBER_OF_DUMMY_TABS];
            }
            else
            {
                icon = tabActiveAssets[newPosition];
            }

            tabLayout.getTabAt(newPosition).setIcon(icon);
        }
    }

    private void populateFragments(ViewPager viewPager) {
        SIViewPagerAdapter adapter = new SIViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps pages within 5 positions of the current one alive, so adapter.getFragment can
        // return their fragments when their tabs are selected.
        viewPager.setOffscreenPageLimit(5);
    }
    // endregion


    //region TabBar Page Change Listener
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(final int position) {
            // Paging is turned back on at every selection, undoing the block set when the pager
            // last bounced off a dummy page.
            viewPager.setPagingEnabled(true);
            // Landing on the first dummy page while swiping forward jumps on to settings, and
            // landing on the second while swiping back jumps to projection. The jump is posted and
            // paging is blocked until the next selection, so the swipe cannot stop on a dummy
            // page.
            if(position == SISidebarItem.SI_EMPTY_TAB_1.getValue())
            {
                // restore next page after meeting screen
                viewPager.post(new Runnable() {
                    public void run() {
                        viewPager.setPagingEnabled(false);
                        viewPager.setCurrentItem(SISidebarItem.SI_SETTINGS_ITEM.getValue(), true);
                        updateIcon(SISidebarItem.SI_PROJECTION_ITEM.getValue(), SISidebarItem.SI_SETTINGS_ITEM.getValue());
                    }
                });
            }
            else if(position == SISidebarItem.SI_EMPTY_TAB_2.getValue())
            {
                // restore next page before meeting screen
                viewPager.post(new Runnable() {
                    public void run() {
                        viewPager.setPagingEnabled(false);
                        viewPager.setCurrentItem(SISidebarItem.SI_PROJECTION_ITEM.getValue(), true);
                        updateIcon(SISidebarItem.SI_SETTINGS_ITEM.getValue(), SISidebarItem.SI_PROJECTION_ITEM.getValue());
                    }
                });

            }
            else
            {
                // For a real page, this records its fragment and moves the active icon from the
                // previous position.
                SIViewPagerAdapter adapter = (SIViewPagerAdapter)viewPager.getAdapter();
                currentFragment = adapter.getFragment(position);
                updateIcon(currentTabIndex, position);

                // A page selected after a recreation skips the profile fetch and tutorial once;
                // clearing savedBundle makes the next selection fetch again. Account and settings
                // fetch profile data, and the projection page shows the welcome tutorial if it is
                // enabled, no meeting is live and it is not already showing.
                if(savedBundle == null && currentFragment != null) {
                    if(currentFragment instanceof SIAccountFragment)
                    {
                        SIAccountFragment accountFragment = (SIAccountFragment)currentFragment;
                        accountFragment.fetchProfileData();
                    }

                    if(currentFragment instanceof  SISettingsFragment)
                    {
                        SISettingsFragment settingsFragment = (SISettingsFragment)currentFragment;
                        settingsFragment.fetchProfileData();
                    }

                    if(currentFragment instanceof  SIProjectionFragment)
                    {
                        SIProjectionFragment projectionFragment = (SIProjectionFragment)currentFragment;
                        if(userPreferences.getTutorialShow() && !ProjectionSession.sharedSession().state.getMeetingStarted()){
                            if(tutorialHelper.getShowcaseView() == null || !tutorialHelper.getShowcaseView().isShowing()){
                                tutorialHelper.showWelcomePageTutorial();
                            }
                        }


                    }
                } else {
                    savedBundle = null;
                }
            }


            // Dummy positions are stored too; updateIcon then skips resetting an old icon at a
            // dummy position.
            currentTabIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    // endregion

    // region SIAppInfo / Account
    public void logout(){
        // Signs out of Google and the session, then opens the welcome screen; finish removes this
        // screen so Back cannot return to it.
        googleSignOut();
        ProjectionSession.sharedSession().logout();

        Intent intent = new Intent(this,WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    // endregion


    // region Meeting Start/Stop


    private void meetingStarted(){
        // Moves the button into its stop look. When the settings page asked for a start after
        // sign-in, the invite chooser opens with request code 100, and the task goes to the
        // background after the user picks a target or cancels.
        updateMainButton(false);


        // check the state, this a flag that we set in the settings fragment
        if (ProjectionSession.sharedSession().state.getShouldStartTheMeetingAfterSignIn()) {
            // we set this preference so we can background the app out of the
            //share screen (system invite dialog)
            ProjectionSession.sharedSession().sharing.setShouldSendAppToBackgroundAfterItemSelected(true);
            // now reset and do the share action
            ProjectionSession.sharedSession().sharing.share((this),SHARE_INTENT_REQUEST_CODE);
        }
    }

    /**
     * Clears the pending after-sign-in start, removes any progress dialog and gives back the
     * button if a start was still waiting, then moves the button to its start look.
     */
    private void meetingStopped(){
        ProjectionSession.sharedSession().state.setShouldStartTheMeetingAfterSignIn(false);
        attemptToDismiss();
        // a start that ended in an error before the meeting began gives the button back
        if (isButtonWaiting) {
            hideButtonSpinner();
            mainStartButton.setText(R.string.start_screenmeet_button_text);
        }
        updateMainButton(false);
    }

    // endregion

    // region OnActivity Result
    /** handles the share chooser result; other results go to the store helper */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for request code 100 come from the invite chooser; every other code goes to
        // the store's helper, and if it does not handle it, to the base class.
        switch (requestCode) {

            case 100: {
                switch (resultCode) {
                    // A confirmed invite is logged to Facebook analytics. Both a confirmed and a
                    // cancelled chooser background the app only when meetingStarted asked for it,
                    // and then clear the flag so this happens once.
                    case RESULT_OK:
                        SIAnalytic.sharedAnalytic().getFacebook().logInviteSend();

                        if (ProjectionSession.sharedSession().sharing.isShouldSendAppToBackgroundAfterItemSelected()) {
                            moveTaskToBack(true);
                            ProjectionSession.sharedSession().sharing.setShouldSendAppToBackgroundAfterItemSelected(false);
                        }
                        break;
                    case RESULT_CANCELED:
                        if (ProjectionSession.sharedSession().sharing.isShouldSendAppToBackgroundAfterItemSelected()) {
                            moveTaskToBack(true);
                            ProjectionSession.sharedSession().sharing.setShouldSendAppToBackgroundAfterItemSelected(false);
                        }
                        break;
                    default:
                        //do nothing
                        break;
                }
                break;
            }
            default: {
                SIStore store = SIStore.sharedStore();
                if (!store.mHelper.handleActivityResult(requestCode, resultCode, intent)) {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            }

        }
    }
    //endregion

    // region Rotation Methods
    // restore button based on state
    private void restore(Bundle bundle) {
        // Applies the stop look directly if a meeting is live, then lets animateButton bring the
        // new instance's flags in line with the meeting state.
        updateMainButton(true);

        // The saved height replaces whatever value was set during the call above.
        if (bundle.containsKey("mainButtonHeight")) mainButtonHeight = bundle.getInt("mainButtonHeight");

    }
    // endregion

}
