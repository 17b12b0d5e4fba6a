/*
 * Runs the first-use tutorial as a chain of ShowcaseView overlays over the hosting Activity,
 * keeping the one on screen in a single field that each step replaces. The welcome step locks
 * portrait and its next button leads to the start-button step. Later in the flow, the invite step,
 * shown only while the tutorial preference is on, leads through its skip button to the
 * skipped-invite step. The viewer-joined step stands alone under the same preference. Exit paths
 * call exitTutorial to turn off the tutorial and tooltip preferences and release the orientation
 * lock, and cleanTutorial to hide the current overlay.
 */
package com.zenvatix.screenmeet.activities.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxEventData;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;

public class TutorialHelper {
    /**
     * Every step casts this to Activity, so it must be the Activity hosting the views the steps
     * point at.
     */
    private Context context;
    /**
     * The overlay on screen now; the steps overwrite it and their hide handlers reset it to null.
     */
    private ShowcaseView showcaseView;

    /**
     * Returns the current overlay so callers can check or hide it; it is null after a step clears
     * it.
     */
    public ShowcaseView getShowcaseView() {
        return showcaseView;
    }

    public TutorialHelper(Context context) {
        this.context = context;
    }

    /**
     * First step: logs the tutorial start, locks portrait until exitTutorial releases it, and
     * shows an overlay with no target. Its "next" button at the bottom right hides it and opens
     * the start-button step.
     */
    public void showWelcomePageTutorial() {
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxEventData(
                SIAnalyticEventType.SI_TUTORIAL_START, "", ""));
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A 12 dp margin converted to pixels and truncated; for example, density 2.625 gives 31.5,
        // so 31 px.
        int margin = Float.valueOf(context.getResources().getDisplayMetrics().density * 12).intValue();
        lps.setMargins(margin, margin, margin, margin);
        showcaseView = new ShowcaseView.Builder((Activity) context).withNewStyleShowcase()
                .setContentTitle(context.getString(R.string.welcome_tutorial_title))
                .setContentText(context.getString(R.string.welcome_tutorial_text))
                .setStyle(R.style.CustomShowcaseTheme2).replaceEndButton(R.layout.next_btn).build();
        showcaseView.setButtonPosition(lps);
        showcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared before the next step assigns its own overlay.
                showcaseView.hide();
                showcaseView = null;
                showStartPageTutorial();
            }
        });
        // A separate exit button is placed top-right inside the overlay so the user can leave the
        // tutorial at the first step.
        RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLP.setMargins(margin, margin, margin, margin);
        Button exitBtn = (Button) ((Activity) context).getLayoutInflater().inflate(R.layout.exit_tutorial_btn, null);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION,
                        "click", "BtnTutorialExitStep1", true));
                exitTutorial();
                // The field may already be null if another handler cleared it, hence the check
                // before hiding.
                if (showcaseView != null) {
                    showcaseView.hide();
                    showcaseView = null;
                }
            }
        });
        exitBtn.setLayoutParams(btnLP);
        showcaseView.addView(exitBtn);
    }

    /**
     * Second step: highlights the view with id mainStartButton, and the end button is swapped for
     * the exit layout. Its only button therefore logs the click, ends the tutorial and hides the
     * overlay.
     */
    private void showStartPageTutorial() {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = Float.valueOf(context.getResources().getDisplayMetrics().density * 12).intValue();
        lps.setMargins(margin, margin, margin, margin);
        ViewTarget target = new ViewTarget(R.id.mainStartButton, (Activity) context);
        showcaseView = new ShowcaseView.Builder((Activity) context).withNewStyleShowcase().setTarget(target)
                .setContentTitle(context.getString(R.string.start_tutorial_title))
                .setContentText(context.getString(R.string.start_tutorial_text))
                .setStyle(R.style.CustomShowcaseTheme2).replaceEndButton(R.layout.exit_tutorial_btn).build();
        showcaseView.setButtonPosition(lps);
        showcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION,
                        "click", "BtnTutorialExitStep2", true));
                exitTutorial();
                showcaseView.hide();
                showcaseView = null;
            }
        });
    }

    /**
     * Runs only while the tutorial preference is on. Highlights the share button and appends the
     * link after three spaces to the text. Skip hides this overlay and opens the skipped-invite
     * step without clearing preferences, while the added top-right exit button ends the tutorial.
     */
    public void showInviteViewersTutorial(final String link) {
        if (new UserPreferences(context).getTutorialShow()) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = Float.valueOf(context.getResources().getDisplayMetrics().density * 12).intValue();
            lps.setMargins(margin, margin, margin, margin);
            ViewTarget target = new ViewTarget(R.id.button_share, (Activity) context);
            showcaseView = new ShowcaseView.Builder((Activity) context).withNewStyleShowcase().setTarget(target)
                    .setContentTitle(context.getString(R.string.invite_tutorial_title))
                    .setContentText(context.getString(R.string.invite_tutorial_text) + "   " + link)
                    .setStyle(R.style.CustomShowcaseTheme2).replaceEndButton(R.layout.skip_btn).build();
            showcaseView.setButtonPosition(lps);
            showcaseView.overrideButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION,
                            "click", "BtnTutorialSkip", true));
                    // The current overlay is hidden before the next step puts its own overlay in
                    // the field, so only one is on screen.
                    cleanTutorial();
                    showSkippedInviteTutorial(link);
                }
            });
            RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnLP.setMargins(margin, margin, margin, margin);
            Button exitBtn = (Button) ((Activity) context).getLayoutInflater().inflate(R.layout.exit_tutorial_btn, null);
            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(
                            SIAnalyticEventType.SI_UX_INTERACTION, "click",
                            "BtnTutorialExitStep3", true));
                    // Preferences and orientation are reset first, then the overlay is hidden.
                    exitTutorial();
                    cleanTutorial();
                }
            });
            exitBtn.setLayoutParams(btnLP);
            showcaseView.addView(exitBtn);
        }
    }

    /**
     * Last invite step, reached from skip: its centred bottom button ends the tutorial and hides
     * the overlay. It is public and does not check the tutorial preference, so a direct call
     * always shows it.
     */
    public void showSkippedInviteTutorial(String link) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = Float.valueOf(context.getResources().getDisplayMetrics().density * 12).intValue();
        lps.setMargins(margin, margin, margin, margin);
        showcaseView = new ShowcaseView.Builder((Activity) context).withNewStyleShowcase()
                .setContentTitle(context.getString(R.string.skipped_tutorial_title))
                .setContentText(context.getString(R.string.skipped_tutorial_text) + "   " + link)
                .setStyle(R.style.CustomShowcaseTheme2).replaceEndButton(R.layout.end_tutorial_btn).build();
        showcaseView.setButtonPosition(lps);
        showcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitTutorial();
                cleanTutorial();
            }
        });
    }

    /**
     * Checks the same tutorial preference as the invite step, highlights the view with id
     * android_image, and its single button ends the tutorial.
     */
    public void showViewerJoinedTutorial() {
        if (new UserPreferences(context).getTutorialShow()) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = Float.valueOf(context.getResources().getDisplayMetrics().density * 12).intValue();
            lps.setMargins(margin, margin, margin, margin);
            ViewTarget target = new ViewTarget(R.id.android_image, (Activity) context);
            showcaseView = new ShowcaseView.Builder((Activity) context).withNewStyleShowcase().setTarget(target)
                    .setContentTitle(context.getString(R.string.viewers_tutorial_title))
                    .setContentText(context.getString(R.string.viewers_tutorial_text))
                    .setStyle(R.style.CustomShowcaseTheme2).replaceEndButton(R.layout.exit_tutorial_btn).build();
            showcaseView.setButtonPosition(lps);
            showcaseView.overrideButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitTutorial();
                    cleanTutorial();
                }
            });
        }
    }

    /**
     * Writes false to both the tutorial and tooltip preferences, so the steps that check the
     * tutorial preference stop appearing, and drops the portrait lock set by the welcome step.
     */
    private void exitTutorial() {
        new UserPreferences(context).setTutorialShow(false);
        new UserPreferences(context).setToolTipShow(false);
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Hides and forgets the overlay only while one is showing; an overlay that is already hidden
     * stays referenced.
     */
    public void cleanTutorial() {
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
            showcaseView = null;
        }
    }
}
