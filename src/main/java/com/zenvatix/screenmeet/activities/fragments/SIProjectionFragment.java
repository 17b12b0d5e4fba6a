/*
 * Runs the screen-sharing meeting screen: a centred invite button before projecting, a waiting
 * illustration with a top invite area once sharing is accepted, and a bottom icon row with the
 * attendee list once viewers join. Session broadcasts drive the screen: attendee join and leave,
 * sharing start and stop, meeting failure, share accept, and link-text changes. Each one refreshes
 * the list or runs view animations that move the share and android icons between these places. The
 * current layout is not stored anywhere; getUIStyle reads it back from which containers are
 * visible, so every animation must end with a consistent set of visibilities. Shared session data
 * comes from ProjectionSession and SIDaoSession, and the fragment's own state is
 * wasSharingAccepted, the pending transitionTimer and the adapter.
 */
package com.zenvatix.screenmeet.activities.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.ScreenShareActivity;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.attendees.SIAttendeeHelper;
import com.zenvatix.screenmeet.session.attendees.SIAttendeesAdapter;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnItemClickListener so the attendee list can report taps to this fragment, as wired
 * in setupOnClickListeners.
 */
public class SIProjectionFragment extends Fragment implements AdapterView.OnItemClickListener {


    private OnFragmentInteractionListener mListener;
    /**
     * Only dismissed and cleared, through attemptToDismiss during onDestroy.
     */
    ProgressDialog progressDialog = null;
    private ImageButton shareButton;

    private TextView shareLinkTV;

    /**
     * The last value passed to changeTopBarState: SIChooseApp while projecting and SIInitial
     * otherwise, as chosen by updateButtons. restore passes it back in.
     */
    private SIProjectionFragmentState state = SIProjectionFragmentState.SIInitial;
    /**
     * Set true by the first SHARING_START or SHARE_ACCEPT that reaches transitionToViewers, and
     * reset by SHARING_STOP. Together with the session's meeting-started flag it decides whether
     * the screen counts as projecting.
     */
    private boolean wasSharingAccepted = false;
    /**
     * Non-null only from the moment the delayed transition is scheduled until it runs on the UI
     * thread; onDestroy cancels it if it is still pending.
     */
    private Timer transitionTimer = null;

    /**
     * The visibilities of waitForViewersVG, inviteViewersContainer and iconsContainer encode the
     * current layout style that getUIStyle reads.
     */
    private ViewGroup waitForViewersVG;
    private ViewGroup inviteViewersContainer;

    /**
     * LinearLayout children that adjustLayoutForOrientation arranges side by side in landscape and
     * stacked otherwise.
     */
    private ViewGroup containerMainInviteViewers;
    private ViewGroup containerMainWaitViewers;

    /**
     * Centred share button and link shown before projecting; animateMeetingStarts slides it onto
     * inviteViewersContainer's spot and swaps which one is visible.
     */
    private ViewGroup inviteViewersCenterContainer;
    private TextView inviteViewersTV;
    private TextView shareCenterLinkTV;

    private ImageButton shareCenterButton;

    private ImageView waitViewersIV;

    /**
     * Small icons in the bottom row iconsContainer; they animate to and from the big shareButton's
     * position.
     */
    private ImageView smallAndroidIcon;
    private TextView smallShowAndroid;
    private TextView smallInviteViewers;

    private ImageView smallShareIcon;

    private ViewGroup iconsContainer;

    private ViewGroup containerSmallAndroid;
    private ViewGroup containerSmallShare;

    /**
     * Configuration orientation value, refreshed in onCreate and onConfigurationChanged. Only
     * landscape is tested for; any other value gets the portrait arrangement.
     */
    int currentOrientation;

    /**
     * Created on first use by setupListView and then reused, with new items pushed into it.
     */
    SIAttendeesAdapter adapter;
    ListView attendeesListView;
    ScrollView entireScrollView;
    View failedMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so the value is ready for the first adjustLayoutForOrientation call in
        // onCreateView.
        currentOrientation = getResources().getConfiguration().orientation;
    }

    public SIProjectionFragment() {
        // Required empty public constructor
    }

    /**
     * Inflated root kept in a field so the overridden getView can return it; animateFailedMessage
     * looks views up through it.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Callbacks are registered before inflation, but they only run later on the main thread,
        // after setupViews has filled the view fields they touch.
        initBroadcastReceivers();

        view = inflater.inflate(R.layout.fragment_projection, container, false);
        // Must run before setupProperties and setupOnClickListeners, because both dereference the
        // fields it assigns.
        setupViews();
        setupProperties();
        setupOnClickListeners();

        // On recreation the saved state path only refreshes state, link text and the list. A fresh
        // start also rebuilds the illustration from the live session: for example, a started
        // meeting with 2 viewers gets the icon row, a started meeting with 0 viewers gets the
        // waiting layout, and a meeting that has not started keeps the inflated layout.
        if (savedInstanceState != null) {
            restore(savedInstanceState);
            Log.e("projection fragmant", "restore");
        } else {
            Log.e("projection fragmant", "update");
            updateButtons();

            updateIllustrationState(ProjectionSession.sharedSession().state.getMeetingStarted());
        }

        // Picks up a meeting start that was deferred until after sign-in. The cast assumes the
        // host is MeetingActivity, and the null check skips this when the fragment has no
        // activity.
        if (ProjectionSession.sharedSession().state.getShouldStartTheMeetingAfterSignIn()) {
            MeetingActivity activity = (MeetingActivity) getActivity();
            if (activity != null) {
                activity.attemptTriggerMeeting();
            }
        }

        // Runs on every creation so a view inflated while in landscape receives the landscape
        // layout parameters.
        adjustLayoutForOrientation();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the orientation from resources and reapplies layout parameters on the existing
        // views instead of re-inflating them.
        currentOrientation = getResources().getConfiguration().orientation;
        adjustLayoutForOrientation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes every BroadcastCallback registered with this fragment as owner, since their
        // handlers touch this view hierarchy; onDestroy and onDetach make the same call again.
        BroadcastCallback.unregisterCallbacks(this);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            // Dismisses a showing dialog so it is not left attached to a finishing window.
            attemptToDismiss();
        }

        if (transitionTimer != null) {
            // Cancelling drops the not-yet-run 1 second task, so it never calls
            // getActivity().runOnUiThread after destruction.
            transitionTimer.cancel();
        }

        BroadcastCallback.unregisterCallbacks(this);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BroadcastCallback.unregisterCallbacks(this);

        mListener = null;

    }

    /**
     * Returns the field set in onCreateView, so it is null before inflation.
     */
    @Override
    @Nullable
    public View getView() {
        return view;
    }


    /**
     * Each cast must match the widget type in fragment_projection; adjustLayoutForOrientation
     * further casts several of these containers to LinearLayout and reads their params as
     * LinearLayout or RelativeLayout params.
     */
    private void setupViews() {
        entireScrollView = (ScrollView) view.findViewById(R.id.entireScrollView);
        shareCenterLinkTV = (TextView) view.findViewById(R.id.share_link_center);
        shareCenterButton = (ImageButton) view.findViewById(R.id.share_button_center);
        inviteViewersCenterContainer = (ViewGroup) view.findViewById(R.id.invite_viewer_center_container);
        shareButton = (ImageButton) view.findViewById(R.id.button_share);
        inviteViewersContainer = (ViewGroup) view.findViewById(R.id.container_invite_viewer);
        inviteViewersTV = (TextView) view.findViewById(R.id.text_invite_viewers);
        shareLinkTV = (TextView) view.findViewById(R.id.text_share_link);
        containerMainInviteViewers = (ViewGroup) view.findViewById(R.id.container_main_invite_viewers);
        containerMainWaitViewers = (ViewGroup) view.findViewById(R.id.container_main_wait_viewers);
        waitForViewersVG = (ViewGroup) view.findViewById(R.id.wait_viewers_container);
        waitViewersIV = (ImageView) view.findViewById(R.id.image_wait_viewers);
        iconsContainer = (ViewGroup) view.findViewById(R.id.icons_small_container);
        containerSmallAndroid = (ViewGroup) view.findViewById(R.id.container_small_android);
        containerSmallShare = (ViewGroup) view.findViewById(R.id.container_small_share);
        smallAndroidIcon = (ImageView) view.findViewById(R.id.android_image);
        smallShowAndroid = (TextView) view.findViewById(R.id.show_android_small);
        smallShareIcon = (ImageView) view.findViewById(R.id.share_small_image);
        smallInviteViewers = (TextView) view.findViewById(R.id.invite_viewers_small);
        attendeesListView = (ListView) view.findViewById(R.id.bottomAttendeesList);
        failedMessageView = view.findViewById(R.id.failed_message);
    }

    private void setupProperties() {
        // On first creation adapter is still null here; the setupListView call below creates it
        // and attaches it to the list.
        attendeesListView.setAdapter(adapter);

        setupListView(false);
    }

    private void setupOnClickListeners() {
        // Both share buttons, both link texts and the small share icon all go through
        // inviteViewers, so they log the same analytics event.
        shareCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteViewers();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteViewers();
            }
        });

        shareCenterLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteViewers();
            }
        });

        shareLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteViewers();
            }
        });

        smallAndroidIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts to MeetingActivity to read the tutorial flag and clear the tutorial, so
                // this needs that host activity.
                boolean isTutorialActive = ((MeetingActivity) getActivity()).isTutorialActive();
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "ProjectionFragmentAndroidButton", isTutorialActive));

                ((MeetingActivity) getActivity()).tutorialHelper.cleanTutorial();

                // ACTION_MAIN with CATEGORY_HOME opens the device home screen, taking the user out
                // of this app to show another app.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);

                // Turns the tutorial off for later; animateWaitForViewersStyle checks this
                // preference before showing the invite tutorial.
                new UserPreferences(getContext()).setTutorialShow(false);

            }
        });

        smallShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteViewers();
            }
        });

        attendeesListView.setOnItemClickListener(this);
    }

    /**
     * Logs the click together with whether the tutorial is active, then opens the share flow.
     */
    private void inviteViewers() {
        boolean isTutorialActive = ((MeetingActivity) getActivity()).isTutorialActive();
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "ProjectionFragmentInviteButton", isTutorialActive));
        showInviteDialog();
    }

    private void adjustLayoutForOrientation() {
        // Landscape puts the waiting and invite panes side by side at full height, turns the icon
        // row into a column pinned to the end edge, and places the attendee list to its start. The
        // portrait branch stacks the panes, pins the row to the bottom and places the list above
        // it.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((LinearLayout) containerMainWaitViewers).setOrientation(LinearLayout.HORIZONTAL);

            ((LinearLayout.LayoutParams) waitForViewersVG.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) waitForViewersVG.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) containerMainInviteViewers.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) containerMainInviteViewers.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Rules are edited on the existing params object, so each branch must clear the rule
            // the other branch set.
            final RelativeLayout.LayoutParams iconsContainerParams = (RelativeLayout.LayoutParams) iconsContainer.getLayoutParams();
            iconsContainerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            iconsContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout) iconsContainer).setOrientation(LinearLayout.VERTICAL);
            iconsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // An anchor of 0 clears that rule, so bottom alignment left over from a portrait
            // layout does not fight the end alignment after rotating.
            iconsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // Reassigning the params makes the container request a new layout with the changed
            // rules.
            iconsContainer.setLayoutParams(iconsContainerParams);

            ((LinearLayout.LayoutParams) containerSmallShare.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LinearLayout.LayoutParams) containerSmallShare.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) containerSmallAndroid.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LinearLayout.LayoutParams) containerSmallAndroid.getLayoutParams()).height = 0;

            ((RelativeLayout.LayoutParams) attendeesListView.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
            ((RelativeLayout.LayoutParams) attendeesListView.getLayoutParams()).addRule(RelativeLayout.START_OF, R.id.icons_small_container);
        } else {
            ((LinearLayout) containerMainWaitViewers).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout.LayoutParams) waitForViewersVG.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) waitForViewersVG.getLayoutParams()).height = 0;
            ((LinearLayout.LayoutParams) containerMainInviteViewers.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) containerMainInviteViewers.getLayoutParams()).height = 0;

            // Mirror of the landscape setup: a full-width horizontal row aligned to the parent
            // bottom, with the end-alignment rule cleared.
            final RelativeLayout.LayoutParams iconsContainerParams = (RelativeLayout.LayoutParams) iconsContainer.getLayoutParams();
            iconsContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            iconsContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LinearLayout) iconsContainer).setOrientation(LinearLayout.HORIZONTAL);
            iconsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Clears the landscape end alignment so the row spans the bottom again after rotating
            // back.
            iconsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            // Reassigning the params makes the container request a new layout with the changed
            // rules.
            iconsContainer.setLayoutParams(iconsContainerParams);

            ((LinearLayout.LayoutParams) containerSmallShare.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) containerSmallShare.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LinearLayout.LayoutParams) containerSmallAndroid.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) containerSmallAndroid.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ((RelativeLayout.LayoutParams) attendeesListView.getLayoutParams()).addRule(RelativeLayout.START_OF, 0);
            ((RelativeLayout.LayoutParams) attendeesListView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
            ((RelativeLayout.LayoutParams) attendeesListView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.icons_small_container);
        }
    }

    private void initBroadcastReceivers() {

        // One filter covers join, leave and ready, because all three need the same refresh of the
        // list and the layout.
        IntentFilter intentFilter = new IntentFilter(SIAttendeeHelper.ATTENDEE_JOIN);
        intentFilter.addAction(SIAttendeeHelper.ATTENDEE_LEAVE);
        intentFilter.addAction(SIAttendeeHelper.ATTENDEES_READY);
        // Each callback is registered with this fragment as owner, so one
        // unregisterCallbacks(this) call removes all of them.
        BroadcastCallback.register(new BroadcastCallback(intentFilter, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads the viewers into the adapter and rebinds it, then lets
                // animateAttendeeJoinStyle choose a transition from the new viewer count.
                attendeesListView.invalidate();
                setupListView(false);
                attendeesListView.setAdapter(adapter);
                animateAttendeeJoinStyle();
            }
        });

        // SHARING_START and SHARE_ACCEPT both lead here; the guard in transitionToViewers turns
        // the later of the two into a no-op.
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_START, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                transitionToViewers();
            }
        });

        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_STOP, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cleared before updateButtons so the state falls back to SIInitial, unless the
                // session still reports the meeting as started.
                wasSharingAccepted = false;
                updateButtons();
                updateViewersList(false);
                animateMeetingStop();
            }
        });

        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.MEETING_FAILED, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only has a visible effect while not projecting; see showFailedDialog.
                showFailedDialog();
            }
        });

        BroadcastCallback.register(new BroadcastCallback(ScreenShareActivity.SHARE_ACCEPT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                transitionToViewers();
            }
        });

        BroadcastCallback.register(new BroadcastCallback(SIAPIManager.ROOM_NAME_CHANGE, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Link text is only replaced when a ShareWording is stored, so the previous text
                // stays otherwise.
                ShareWording wording = SIDaoSession.sharedSession().getShareWording();
                if (wording != null) {
                    shareCenterLinkTV.setText(wording.getButtonURL());
                    shareLinkTV.setText(wording.getButtonURL());
                }
            }
        });

        BroadcastCallback.register(new BroadcastCallback("com.zenvatix.screenmeet.session.RandomPassword.changed", this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Same refresh as for a room-name change: link text is only replaced when a
                // ShareWording is stored.
                ShareWording wording = SIDaoSession.sharedSession().getShareWording();
                if (wording != null) {
                    shareCenterLinkTV.setText(wording.getButtonURL());
                    shareLinkTV.setText(wording.getButtonURL());
                }
            }
        });
    }

    private void animateMeetingStop() {
        // Reverses from whichever layout is showing. From the waiting layout the invite area
        // slides straight back to the centre. From the viewers layout the icons first grow back to
        // the big button, and the end of that animation chains into animateStopStyle. With no
        // stream there is nothing to undo.
        switch (getUIStyle()) {
            case UIStyle.NO_STREAM:
                //nothing to do
                break;
            case UIStyle.WAIT_VIEWERS_STYLE:
                animateStopStyle();
                break;
            case UIStyle.VIEWERS_STYLE:
                animateWaitForViewersStyle(true);
                break;
            default:
                break;
        }
    }

    private void animateStopStyle() {

        //to cancel waiting for viewers
        waitForViewersVG.setVisibility(View.INVISIBLE);

        // Fade of 500 ms on the waiting illustration; the slide below starts only after it ends.
        AlphaAnimation illustrationFadeOut = new AlphaAnimation(1.0f, 0.0f);
        illustrationFadeOut.setDuration(500);
        waitForViewersVG.startAnimation(illustrationFadeOut);

        int[] originalPosOfCenterContainer = new int[2];
        inviteViewersCenterContainer.getLocationOnScreen(originalPosOfCenterContainer);

        int[] originalPosOfContainer = new int[2];
        inviteViewersContainer.getLocationOnScreen(originalPosOfContainer);

        // Offset from the top invite area to the centred one. For example, a centre at y=900 and a
        // top area at y=300 give moveY=600, so the container slides down 600 px.
        int moveX = originalPosOfCenterContainer[0] - originalPosOfContainer[0];
        int moveY = originalPosOfCenterContainer[1] - originalPosOfContainer[1];

        //from top to bottom
        TranslateAnimation moveTopToBottom = new TranslateAnimation(0f, moveX, 0f, moveY);
        // Delayed by the same 500 ms as the fade, so the slide runs right after it.
        moveTopToBottom.setStartOffset(500);
        int duration = 500;
        moveTopToBottom.setDuration(duration);
        moveTopToBottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            // A view animation only moves the drawing, not the view itself, so at the end the
            // centred container is shown and the moved one is hidden. getUIStyle then sees neither
            // the waiting views nor the top invite area.
            @Override
            public void onAnimationEnd(Animation animation) {
                inviteViewersCenterContainer.setVisibility(View.VISIBLE);
                inviteViewersContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        inviteViewersContainer.startAnimation(moveTopToBottom);
    }

    private void animateWaitForViewersStyle(final boolean isMeetingStop) {
        ((MeetingActivity) getActivity()).tutorialHelper.cleanTutorial();

        int animationDuration = 650;

        // Shown at once so the waiting illustration is already in place while the icons animate
        // back up.
        waitForViewersVG.setVisibility(View.VISIBLE);
        attendeesListView.setVisibility(View.INVISIBLE);

        int[] originalPosOfBigIcon = new int[2];
        shareButton.getLocationOnScreen(originalPosOfBigIcon);

        int[] originalPosOfSmallIcon = new int[2];
        smallShareIcon.getLocationOnScreen(originalPosOfSmallIcon);

        int[] originalPosOfSmallAndroidIcon = new int[2];
        smallAndroidIcon.getLocationOnScreen(originalPosOfSmallAndroidIcon);

        // The android icon travels from its own spot to the big button's top-left corner and
        // scales by the share icon's size ratio.
        int moveX = originalPosOfBigIcon[0] - originalPosOfSmallAndroidIcon[0];
        int moveY = originalPosOfBigIcon[1] - originalPosOfSmallAndroidIcon[1];
        // Size ratio of big to small button. For example, a 120 px button and a 40 px icon give
        // scaleX = 3.
        float scaleX = shareButton.getWidth() / (smallShareIcon.getWidth() * 1.0f);
        float scaleY = shareButton.getHeight() / (smallShareIcon.getHeight() * 1.0f);

        TranslateAnimation goTopFromRight = new TranslateAnimation(0f, moveX, 0f, moveY);

        // Pivot at the top-left corner, so the growth extends right and down while the translation
        // lines up the top-left corners.
        ScaleAnimation animation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

        // AnimationSet(true) makes the children use the set's linear interpolator; the set's
        // duration also applies to its children.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new LinearInterpolator());

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                smallShowAndroid.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the android icon at the big button's spot. The invite tutorial is shown
                // only while the tutorial preference is still on.
                smallAndroidIcon.setVisibility(View.INVISIBLE);
                if (new UserPreferences(getContext()).getTutorialShow()) {
                    showInviteViewersTutorial();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        animationSet.addAnimation(animation);
        animationSet.addAnimation(goTopFromRight);
        smallAndroidIcon.startAnimation(animationSet);

        // The share icon uses its own offset to the big button but the same scale ratio as the
        // android icon.
        moveX = originalPosOfBigIcon[0] - originalPosOfSmallIcon[0];
        moveY = originalPosOfBigIcon[1] - originalPosOfSmallIcon[1];

        TranslateAnimation moveShareIcon = new TranslateAnimation(0f, moveX, 0f, moveY);

        ScaleAnimation scaleShareIcon = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

        AnimationSet animationShareIcon = new AnimationSet(true);
        animationShareIcon.setDuration(animationDuration);
        animationShareIcon.setInterpolator(new LinearInterpolator());

        animationShareIcon.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the big invite area's texts while the small icon is drawn growing over it,
                // so the two do not overlap.
                smallShareIcon.setVisibility(View.VISIBLE);
                smallInviteViewers.setVisibility(View.INVISIBLE);
                inviteViewersContainer.setVisibility(View.INVISIBLE);
                shareLinkTV.setVisibility(View.INVISIBLE);
                inviteViewersTV.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallAndroidIcon.setVisibility(View.INVISIBLE);
                // Restores the big invite area and hides the row, so getUIStyle reports
                // WAIT_VIEWERS_STYLE from here on.
                inviteViewersContainer.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                shareLinkTV.setVisibility(View.VISIBLE);
                inviteViewersTV.setVisibility(View.VISIBLE);
                smallShareIcon.setVisibility(View.INVISIBLE);
                iconsContainer.setVisibility(View.INVISIBLE);

                // Clears the leftover scale state on the small share icon before it is next used.
                prepareSmallIcons();

                if (isMeetingStop) {
                    //attension!! hack!! dont call this in the first animation only in second
                    animateStopStyle();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animationShareIcon.addAnimation(scaleShareIcon);
        animationShareIcon.addAnimation(moveShareIcon);
        smallShareIcon.startAnimation(animationShareIcon);
    }

    /**
     * Zero viewers while the icons row is showing goes back to the waiting layout; zero viewers in
     * any other layout, or one or more while already in the viewers layout, changes nothing.
     * Otherwise the icons shrink from the big button into the bottom row.
     */
    private void animateAttendeeJoinStyle() {

        // The decision below depends on both the viewer count and the layout that getUIStyle
        // reports.
        int countOfViewers = ProjectionSession.sharedSession().viewers.attendees().size();
        if (countOfViewers < 1 || getUIStyle() == UIStyle.VIEWERS_STYLE) {
            if (countOfViewers == 0 && getUIStyle() == UIStyle.VIEWERS_STYLE) {
                animateWaitForViewersStyle(false);
            }
            return;
        }

        // The tutorial is cleared only while the first tab is selected.
        if (((MeetingActivity) getActivity()).currentTabIndex == 0) {
            ((MeetingActivity) getActivity()).tutorialHelper.cleanTutorial();
        }

        int animationDuration = 650;


        // INVISIBLE views still take part in layout, so the icon row already has positions that
        // can be measured.
        smallShareIcon.setVisibility(View.INVISIBLE);
        iconsContainer.setVisibility(View.VISIBLE);

        int[] originalPosOfBigIcon = new int[2];
        shareButton.getLocationOnScreen(originalPosOfBigIcon);

        int[] originalPosOfSmallIcon = new int[2];
        smallShareIcon.getLocationOnScreen(originalPosOfSmallIcon);

        float scaleX = shareButton.getWidth() / (smallShareIcon.getWidth() * 1.0f);
        float scaleY = shareButton.getHeight() / (smallShareIcon.getHeight() * 1.0f);

        // The reverse of animateWaitForViewersStyle: these animations start at the big button's
        // position and size and end at the icon's own place. For example, a moveY of -500 starts
        // the icon 500 px higher and slides it down to its spot.
        int moveX = originalPosOfBigIcon[0] - originalPosOfSmallIcon[0];
        int moveY = originalPosOfBigIcon[1] - originalPosOfSmallIcon[1];

        TranslateAnimation moveShareBtn = new TranslateAnimation(moveX, 0f, moveY, 0f);
        ScaleAnimation scaleShareBtn = new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

        AnimationSet animationShareSet = new AnimationSet(true);
        animationShareSet.setDuration(animationDuration);
        animationShareSet.setStartOffset(10);
        animationShareSet.setInterpolator(new LinearInterpolator());
        animationShareSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shareLinkTV.setVisibility(View.INVISIBLE);
                inviteViewersTV.setVisibility(View.INVISIBLE);
                smallInviteViewers.setVisibility(View.INVISIBLE);
                smallShareIcon.setVisibility(View.VISIBLE);
                // The big button is hidden while its small copy shrinks away from the big button's
                // spot.
                shareButton.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the top invite area, together with the immediate changes at the end of
                // this method, makes getUIStyle report VIEWERS_STYLE.
                smallInviteViewers.setVisibility(View.VISIBLE);
                inviteViewersContainer.setVisibility(View.INVISIBLE);
                // Shown only at the end, so the tutorial appears over the finished row.
                showViewerJoinedTutorial();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationShareSet.addAnimation(scaleShareBtn);
        animationShareSet.addAnimation(moveShareBtn);

        smallShareIcon.startAnimation(animationShareSet);

        int[] originalPosOfSmallAndroidIcon = new int[2];
        smallAndroidIcon.getLocationOnScreen(originalPosOfSmallAndroidIcon);

        moveX = originalPosOfBigIcon[0] - originalPosOfSmallAndroidIcon[0];
        moveY = originalPosOfBigIcon[1] - originalPosOfSmallAndroidIcon[1];

        TranslateAnimation moveAndroidBtn = new TranslateAnimation(moveX, 0f, moveY, 0f);
        ScaleAnimation scaleAndroidBtn = new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

        AnimationSet animationAndroidSet = new AnimationSet(true);
        animationAndroidSet.setDuration(animationDuration);
        animationAndroidSet.setStartOffset(10);
        animationAndroidSet.setInterpolator(new LinearInterpolator());
        animationAndroidSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                smallShowAndroid.setVisibility(View.INVISIBLE);
                smallAndroidIcon.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                smallShowAndroid.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationAndroidSet.addAnimation(scaleAndroidBtn);
        animationAndroidSet.addAnimation(moveAndroidBtn);

        smallAndroidIcon.startAnimation(animationAndroidSet);


        // These changes take effect at once, while the icons are still moving.
        waitForViewersVG.setVisibility(View.INVISIBLE);
        attendeesListView.setVisibility(View.VISIBLE);

    }

    private void showViewerJoinedTutorial() {
        // Only shown while the first tab of MeetingActivity is selected.
        if (((MeetingActivity) getActivity()).currentTabIndex == 0) {
            ((MeetingActivity) getActivity()).tutorialHelper.showViewerJoinedTutorial();
        }
    }


    /**
     * Values returned by getUIStyle and switched on in animateMeetingStop.
     */
    interface UIStyle {
        int NO_STREAM = 0;
        int WAIT_VIEWERS_STYLE = 2;
        int VIEWERS_STYLE = 3;
    }

    private int getUIStyle() {
        // Checked first, so when both the invite area and the icon row are visible this reports
        // WAIT_VIEWERS_STYLE. For example, after animateStopStyle all three containers are hidden,
        // so it falls through to NO_STREAM.
        if (waitForViewersVG.getVisibility() == View.VISIBLE || inviteViewersContainer.getVisibility() == View.VISIBLE) {
            return UIStyle.WAIT_VIEWERS_STYLE;
        }

        if (iconsContainer.getVisibility() == View.VISIBLE) {
            return UIStyle.VIEWERS_STYLE;
        }

        return UIStyle.NO_STREAM;
    }


    /**
     * A 1 ms zero-distance animation that replaces the finished scale animation on the small share
     * icon. It hides the icon as it starts and resets the icon's scale to 1 and its pivot to the
     * top-left corner when it ends.
     */
    private void prepareSmallIcons() {

        TranslateAnimation moveBack = new TranslateAnimation(0f, 0f, 0f, 0f);
        moveBack.setDuration(1);
        moveBack.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                smallShareIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallShareIcon.setScaleY(1.0f);
                smallShareIcon.setScaleX(1.0f);
                smallShareIcon.setPivotX(0.0f);
                smallShareIcon.setPivotY(0.0f);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        smallShareIcon.startAnimation(moveBack);
    }


    private void showFailedDialog() {
        // The failure message appears only when no sharing was accepted and the session has no
        // started meeting.
        Boolean isProjecting = wasSharingAccepted || ProjectionSession.sharedSession().state.getMeetingStarted();
        if (!isProjecting) {

            failedMessageView.setVisibility(View.VISIBLE);
            // The animation starts 2700 ms after this call.
            animateFailedMessage(2700);
        }
    }

    private void animateFailedMessage(int bottomDelay) {
        // Looks the message up through the overridden getView, which returns the inflated root.
        View bottomIllustration = getView().findViewById(R.id.failed_message);

        // AnimationSet(false) lets each child keep its own interpolator, so only the drop uses the
        // overshoot.
        AnimationSet bottomSet = new AnimationSet(false);

        // bottom set: fade in
        AlphaAnimation bottomIllustrationFadeIn = new AlphaAnimation(0.0f, 1.0f);
        bottomIllustrationFadeIn.setDuration(500);
        bottomIllustrationFadeIn.setStartOffset(bottomDelay);
        bottomSet.addAnimation(bottomIllustrationFadeIn);

        // bottom set: move in from above
        TranslateAnimation bottomMoveIn = new TranslateAnimation(0f, 0f, -40f, 0f);
        bottomMoveIn.setDuration(500);
        bottomMoveIn.setStartOffset(bottomDelay);
        bottomMoveIn.setInterpolator(new OvershootInterpolator(2f));
        bottomSet.addAnimation(bottomMoveIn);

        bottomIllustration.startAnimation(bottomSet);
    }

    private void transitionToViewers() {
        // The flag is set at once, so a second SHARING_START or SHARE_ACCEPT during the 1 second
        // wait is ignored as well.
        if (transitionTimer == null && !wasSharingAccepted) {
            wasSharingAccepted = true;//Set so so we'll not accept sharing twice
            transitionTimer = new Timer();
            // The task runs on the Timer's own thread, so the UI work is posted to the activity's
            // main thread.
            transitionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelled, which ends its thread, and cleared on the UI thread
                            // before animating, so a later call is blocked by wasSharingAccepted
                            // alone.
                            transitionTimer.cancel();
                            transitionTimer = null;
                            // Reloads the list before the waiting layout animates in.
                            updateViewersList(false);
                            animateMeetingStarts();
                        }
                    });
                }
            }, 1000);
        }
    }

    private void animateMeetingStarts() {
        // Clears any failure message still showing from an earlier failed attempt.
        failedMessageView.setVisibility(View.GONE);
        waitForViewersVG.setVisibility(View.VISIBLE);
        AlphaAnimation illustrationFadeIn = new AlphaAnimation(0.0f, 1.0f);
        illustrationFadeIn.setDuration(500);
        // Fades the waiting illustration in over 500 ms, starting after the 500 ms slide below has
        // finished.
        illustrationFadeIn.setStartOffset(500);
        waitForViewersVG.startAnimation(illustrationFadeIn);

        int[] originalPosOfCenterContainer = new int[2];
        inviteViewersCenterContainer.getLocationOnScreen(originalPosOfCenterContainer);

        int[] originalPosOfContainer = new int[2];
        inviteViewersContainer.getLocationOnScreen(originalPosOfContainer);

        // The opposite offset to animateStopStyle. For example, a top area at y=300 and a centre
        // at y=900 give moveY=-600, so the container slides up.
        int moveX = originalPosOfContainer[0] - originalPosOfCenterContainer[0];
        int moveY = originalPosOfContainer[1] - originalPosOfCenterContainer[1];

        //from bottom to top
        TranslateAnimation moveBottomToTop = new TranslateAnimation(0f, moveX, 0f, moveY);
        int duration = 500;
        moveBottomToTop.setDuration(duration);
        moveBottomToTop.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swaps the containers, so getUIStyle reports WAIT_VIEWERS_STYLE, then points the
                // tutorial at the now-visible link.
                inviteViewersContainer.setVisibility(View.VISIBLE);
                inviteViewersCenterContainer.setVisibility(View.INVISIBLE);
                showInviteViewersTutorial();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        inviteViewersCenterContainer.startAnimation(moveBottomToTop);
    }

    private void showInviteViewersTutorial() {
        // Type-checks the host before casting, and passes the current link text to the tutorial.
        if (getActivity() instanceof MeetingActivity) {
            if (((MeetingActivity) getActivity()).currentTabIndex == 0)
                ((MeetingActivity) getActivity()).tutorialHelper.showInviteViewersTutorial(shareLinkTV.getText().toString());
        }
    }

    public void updateButtons() {

        // Skipped while detached, since the fragment has no activity then.
        if (getActivity() == null)
            return;

        // Projecting if sharing was accepted here or the session reports the meeting as started;
        // this picks between SIChooseApp and SIInitial.
        Boolean isProjecting = wasSharingAccepted || ProjectionSession.sharedSession().state.getMeetingStarted();
        if (isProjecting) {
            changeTopBarState(SIProjectionFragmentState.SIChooseApp);
        } else {
            changeTopBarState(SIProjectionFragmentState.SIInitial);
        }
    }

    private void updateIllustrationState(boolean isProjecting) {
        // Viewer count from the session decides between the icon-row layout and the waiting
        // layout.
        Boolean someViewersAlreadyJoined = (ProjectionSession.sharedSession().viewers.getNumberOfViewers() > 0);

        Log.e("projection fragmant", "update ilustr " + isProjecting + " " + someViewersAlreadyJoined);

        // Sets directly, without animation, the visibilities that animateAttendeeJoinStyle leaves
        // at its end, so getUIStyle reports VIEWERS_STYLE.
        if (isProjecting && someViewersAlreadyJoined) {

            inviteViewersCenterContainer.setVisibility(View.INVISIBLE);

            smallShareIcon.setVisibility(View.INVISIBLE);
            iconsContainer.setVisibility(View.VISIBLE);
            shareLinkTV.setVisibility(View.INVISIBLE);
            inviteViewersTV.setVisibility(View.INVISIBLE);
            smallShareIcon.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            smallInviteViewers.setVisibility(View.VISIBLE);
            inviteViewersContainer.setVisibility(View.INVISIBLE);
            smallAndroidIcon.setVisibility(View.VISIBLE);
            smallShowAndroid.setVisibility(View.VISIBLE);

            waitForViewersVG.setVisibility(View.INVISIBLE);
            attendeesListView.setVisibility(View.VISIBLE);
        } else if (isProjecting) {

            waitForViewersVG.setVisibility(View.VISIBLE);
            inviteViewersCenterContainer.setVisibility(View.INVISIBLE);
            inviteViewersContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry point for refreshing the attendee list.
     */
    public void updateViewersList(Boolean isRestoring) {
        setupListView(isRestoring);
    }


    private void setupListView(Boolean isRestoring) {

        // The first call creates the adapter from the session's cloned viewers and attaches it;
        // later calls replace its items. Either way notifyDataSetChanged redraws the rows.
        if (adapter == null) {
            adapter = new SIAttendeesAdapter(getActivity(), ProjectionSession.sharedSession().viewers.clonedViewers());
            attendeesListView.setAdapter(adapter);
        } else {
            adapter.setItems(ProjectionSession.sharedSession().viewers.clonedViewers());
        }
        adapter.notifyDataSetChanged();
        Boolean isProjecting = wasSharingAccepted || ProjectionSession.sharedSession().state.getMeetingStarted();
    }

    /**
     * Taps on attendee rows are received and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        return;
    }


    /**
     * Any exception from a dismiss is swallowed, and the finally block always clears the field, so
     * this is never attempted twice for the same dialog.
     */
    private void attemptToDismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {

        } catch (Exception ex2) {

        } finally {
            progressDialog = null;
        }
    }

    private void showInviteDialog() {
        // Hands the host activity and 0 to the session's sharing helper.
        ProjectionSession.sharedSession().sharing.share(getActivity(), 0);
    }

    /**
     * Reapplies the state field, which also refreshes the link text, then recomputes the state
     * from the session and reloads the list.
     */
    private void restore(Bundle bundleWithSavedData) {

        changeTopBarState(state);

        updateButtons();
        updateViewersList(true);
    }

    /**
     * Apart from recording the new state, this only refreshes the two link texts from the stored
     * ShareWording.
     */
    private void changeTopBarState(SIProjectionFragmentState newState) {

        ShareWording wording = SIDaoSession.sharedSession().getShareWording();
        if (wording != null) {
            shareCenterLinkTV.setText(wording.getButtonURL());
            shareLinkTV.setText(wording.getButtonURL());
        }

        this.state = newState;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
