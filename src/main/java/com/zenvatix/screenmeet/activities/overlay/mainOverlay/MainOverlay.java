/*
 * Shows a floating widget over other apps as a singleton, built from several WindowManager
 * windows: a draggable button panel, an optional tooltip, and a one-pixel-tall, full-width strip
 * used to detect screen size changes. buildOverlay adds these windows, sends every button touch to
 * the inherited moveOverlay, and registers broadcast callbacks that recolour the widget for pause,
 * resume, disconnect and reconnect. Taps in performClick expand or collapse the button row, reopen
 * the main activity, or start a screenshot. A null mParentOverlay means the overlay is not built,
 * and the callbacks, remove and the recolour methods check it. remove undoes what buildOverlay
 * adds.
 */
package com.zenvatix.screenmeet.activities.overlay.mainOverlay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.SIApplication;
import com.zenvatix.screenmeet.activities.overlay.parentOverlay.ParentOverlay;
import com.zenvatix.screenmeet.captureservice.ScreenshotService;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.utilities.SIAppProjection;

public class MainOverlay extends ParentOverlay {
    private ImageView mWidgetBtn;
    private ImageView mBackBtn;
    private ImageView mDrawBtn;
    private ImageView mCloseBtn;
    private ViewGroup buttonsVG;
    private ViewGroup toolTip;
    private RelativeLayout mHorizontalLayout;
    /**
     * Collapses the expanded button row: openBigMode posts hideRunnable on it, and performClick
     * cancels it. The no-argument Handler binds to the Looper of the thread that creates the
     * singleton.
     */
    Handler hideOverlayHandler = new Handler();
    /**
     * Created lazily by makeScreenshotSound and released by remove, so it stays null until the
     * first screenshot tap.
     */
    MediaActionSound sound;
    private static final String TAG = MainOverlay.class.getName();

    /**
     * Holder idiom: the JVM initialises Holder, and so builds INSTANCE, on the first sharedManager
     * call, and class initialisation makes this thread-safe without locking.
     */
    private static class Holder {
        static final MainOverlay INSTANCE = new MainOverlay();
    }

    public static MainOverlay sharedManager() {
        return Holder.INSTANCE;
    }

    @Override
    protected void buildOverlay() {
        // Uses the inherited context, so context must be set before buildOverlay runs, or these
        // getSystemService calls fail.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mParentOverlay = (ViewGroup) inflater.inflate(R.layout.overlay_main, null);
        mWidgetBtn = (ImageView) mParentOverlay.findViewById(R.id.widgetBtn);
        mBackBtn = (ImageView) mParentOverlay.findViewById(R.id.backBtn);
        mDrawBtn = (ImageView) mParentOverlay.findViewById(R.id.drawBtn);
        mCloseBtn = (ImageView) mParentOverlay.findViewById(R.id.closeBtn);
        buttonsVG = (ViewGroup) mParentOverlay.findViewById(R.id.buttonsLL);
        // Invisible full-width strip used to follow screen size changes
        mHorizontalLayout = new RelativeLayout(context);
        // The strip is one pixel tall but MATCH_PARENT wide, so its measured width follows the
        // usable screen width while covering almost no area.
        mHorizontalLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        mHorizontalLayout.setBackgroundColor(Color.TRANSPARENT);
        final WindowManager.LayoutParams horizontalParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, 1,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        horizontalParams.gravity = Gravity.TOP | Gravity.START;
        // The strip window is added before the widget. Its width is read later in the system UI
        // visibility listener to clamp the computed window size.
        mWindowManager.addView(mHorizontalLayout, horizontalParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            mWindowManager.getDefaultDisplay().getSize(size);
            // mWindowSize is the starting size that the visibility listener compares against
            // before repositioning the widget.
            mWindowSize = new Size(size.x, size.y);
        } else {
            int w = mWindowManager.getDefaultDisplay().getWidth();
            int h = mWindowManager.getDefaultDisplay().getHeight();
            mWindowSize = new Size(w, h);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // With RIGHT | TOP gravity, the window's x and y offsets are measured from the right and
        // top edges.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        mWindowManager.addView(mParentOverlay, params);
        UserPreferences userPreferences = new UserPreferences(context);


        // The tooltip is only added while its preference flag is set. It sits 48 dp below the top
        // edge, for example 48 × 420 / 160 = 126 px on a 420 dpi screen.
        if (userPreferences.getToolTipShow()) {
            toolTip = (ViewGroup) inflater.inflate(R.layout.tool_tip_widget, null);
            WindowManager.LayoutParams paramsToolTip = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            paramsToolTip.gravity = Gravity.RIGHT | Gravity.TOP;
            paramsToolTip.y = (int) convertDpToPixel(48, context);
            mWindowManager.addView(toolTip, paramsToolTip);

            // The tooltip flag is cleared only when the tutorial flag is false, so the tooltip
            // keeps appearing on later builds while the tutorial flag stays true.
            if (!userPreferences.getTutorialShow()) {
                userPreferences.setToolTipShow(false);
            }

        }

        // Turning off clipping lets child views draw outside their own bounds and the panel's
        // padding.
        mParentOverlay.setClipChildren(false);
        mParentOverlay.setClipToPadding(false);
        mParentOverlay.setClipToOutline(false);

        // Each of the four buttons returns true, consuming its whole touch stream and passing it
        // to moveOverlay. Standard click listeners never fire, so taps are handled through the
        // performClick override.
        mWidgetBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(mWidgetBtn, event);
                return true;
            }
        });
        mDrawBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(mDrawBtn, event);
                return true;
            }
        });
        mBackBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(mBackBtn, event);
                return true;
            }
        });
        mCloseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOverlay(mCloseBtn, event);
                return true;
            }
        });

        IntentFilter filter = new IntentFilter(ProjectionSession.SHARING_PAUSE);
        filter.addAction(ProjectionSession.SHARING_RESUME);
        // One callback covers both pause and resume. It ignores the intent action and reads the
        // current paused state from the session.
        BroadcastCallback.register(new BroadcastCallback(filter, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWidgetForPause();
            }
        });
        // Disconnect turns the widget red and reconnect turns it green. This can override the grey
        // paused colour until the next pause or resume broadcast.
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.DISCONNECT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWidgetForConnectionState(false);
            }
        });
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.RECONNECT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWidgetForConnectionState(true);
            }
        });

        mHorizontalLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.d(TAG, "UI mode change " + visibility);
                Size newSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // getWindowSize is inherited and receives the new visibility flags, so showing
                    // or hiding system bars can change the computed size.
                    Point size = getWindowSize(visibility);
                    newSize = new Size(size.x, size.y);
                } else {
                    int w = mWindowManager.getDefaultDisplay().getWidth();
                    int h = mWindowManager.getDefaultDisplay().getHeight();
                    newSize = new Size(w, h);
                }
                Log.d(TAG, " new screen size " + mWindowSize);
                // Caps the width at the strip's measured width. Example: a computed 1080 × 2280
                // with a 1000-pixel-wide strip becomes 1000 × 2280.
                if (mHorizontalLayout != null && mHorizontalLayout.getWidth() < newSize.getWidth()) {
                    newSize = new Size(mHorizontalLayout.getWidth(), newSize.getHeight());
                    Log.d(TAG, "horizontal layout smaller " + newSize);
                }
                // Size.equals compares width and height, so the widget is repositioned only when
                // either one actually changes.
                if (!(newSize.equals(mWindowSize))) {
                    mWindowSize = newSize;
                    if (mParentOverlay != null) moveOutOfTheWay();
                }
            }
        });
    }

    /**
     * Converts dp to pixels as px = dp × densityDpi / 160. At 160 dpi 1 dp is 1 px, and at 480 dpi
     * 48 dp becomes 144 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private void updateWidgetForConnectionState(boolean isConnected) {
        // The null check stops broadcasts that arrive after remove from touching a widget whose
        // window is already gone.
        if (mParentOverlay != null) {
            mWidgetBtn.setImageResource(isConnected ? R.drawable.ripple_widget_maximize_green : R.drawable.ripple_widget_maximize_red);
        }
    }

    private void updateWidgetForPause() {
        if (mParentOverlay != null) {
            Boolean isPaused = ProjectionSession.sharedSession().state.isSessionPaused();

            // Grey while paused, green otherwise. isPaused is unboxed here.
            mWidgetBtn.setImageResource(isPaused ? R.drawable.ripple_widget_maximize_grey : R.drawable.ripple_widget_maximize_green);
        }
    }

    @Override
    public void remove() {
        // Returns early when the overlay was never built or was already removed, so calling remove
        // twice does nothing the second time.
        if (context == null || mParentOverlay == null) return;
        if (mParentOverlay != null)
            mWindowManager.removeView(mParentOverlay);
        if (mHorizontalLayout != null)
            mWindowManager.removeView(mHorizontalLayout);

        // The tooltip is a separate window and must be removed on its own. removeToolTip also
        // clears its reference.
        removeToolTip();

        mHorizontalLayout = null;
        mParentOverlay = null;
        // Drops every callback registered with this overlay as owner in buildOverlay, so later
        // broadcasts no longer reach it.
        BroadcastCallback.unregisterCallbacks(this);

        if (sound != null) {
            sound.release();
            sound = null;
        }
    }

    private void removeToolTip() {
        // Nulling toolTip afterwards makes further calls do nothing, so hide, drag and remove can
        // each call this safely.
        if (context == null || toolTip == null) return;
        if (toolTip != null)
            mWindowManager.removeView(toolTip);
        toolTip = null;
    }

    @Override
    public void hideOverlay() {
        super.hideOverlay();

        // Hiding the overlay also discards the tooltip for good; it is only recreated by the next
        // buildOverlay.
        removeToolTip();

    }

    @Override
    protected void moveOverlay(View v, MotionEvent event) {
        // Any touch on any button dismisses the tooltip before the drag or tap is handled.
        if (toolTip != null)
            removeToolTip();

        super.moveOverlay(v, event);
    }

    @Override
    protected void performClick(View v) {
        // Cancels a pending auto-collapse first, so an old 3-second timer cannot close a row that
        // a later tap reopened.
        hideOverlayHandler.removeCallbacks(hideRunnable);
        switch (v.getId()) {
            case R.id.widgetBtn:
                // The widget button toggles. When the row is expanded, it collapses and opens the
                // main activity. When collapsed, it logs the tap, recording whether the tooltip
                // was still showing, and expands the row.
                if (buttonsVG.getVisibility() == View.VISIBLE) {
                    Log.e(TAG, "perform click with  press");
                    closeBigMode();
                    SIAppProjection.sharedProjection().launchMainActivityWithFurtherSendingToBackground(false);
                } else {
                    // toolTip is non-null only while the tooltip window is attached.
                    boolean toolTipVisible = toolTip == null ? false : true;
                    SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "click", "WidgetMaximizeAppButton", toolTipVisible));

                    openBigMode();
                }
                break;
            case R.id.backBtn:
                closeBigMode();
                SIAppProjection.sharedProjection().launchMainActivityWithFurtherSendingToBackground(false);
                break;
            case R.id.closeBtn:
                closeBigMode();
                break;
            case R.id.drawBtn:
                // Draw mode plays the shutter sound, hides the overlay and tooltip, sets
                // SIApplication.isWaitForScreenShot, then starts ScreenshotService.
                makeScreenshotSound();
                hideOverlay();
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "show", "SlideOutMenu", false));
                SIApplication.isWaitForScreenShot = true;
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "open", "DrawMode", false));

                Intent mIntent = new Intent(context, ScreenshotService.class);
                context.startService(mIntent);
                break;
        }
    }

    /**
     * The first call creates the MediaActionSound, later ones play it again. remove() releases it.
     */
    private void makeScreenshotSound() {
        if (sound == null) sound = new MediaActionSound();
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }

    private void openBigMode() {
        buttonsVG.setVisibility(View.VISIBLE);
        // The row stays expanded for 3000 ms unless performClick removes this callback first.
        hideOverlayHandler.postDelayed(hideRunnable, 3000);
    }

    private void closeBigMode() {
        buttonsVG.setVisibility(View.GONE);
    }

    /**
     * A single shared instance, so the removeCallbacks call in performClick matches the exact
     * Runnable that openBigMode posted.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            closeBigMode();
        }
    };
}
