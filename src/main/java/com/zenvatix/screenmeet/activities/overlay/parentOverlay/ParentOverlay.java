/*
 * Base for floating toolbars placed through WindowManager: subclasses build and attach
 * mParentOverlay, while this class shows, hides, drags and snaps it back into view. Touch
 * listeners in a subclass feed moveOverlay, which records an anchor on DOWN and moves the window
 * vertically on MOVE. On UP, moveOverlay bounces the window toward the top or bottom edge if it
 * was dropped past either, then reports a click through performClick when vertical travel was
 * small. Context, window manager, root view and window size are shared state, and the timers and
 * animator re-check mParentOverlay on every tick.
 */
package com.zenvatix.screenmeet.activities.overlay.parentOverlay;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.captureservice.orientation.SIOrientation;

public abstract class ParentOverlay {

    private static final String TAG = ParentOverlay.class.getName();
    /**
     * Must be set with setContext first; otherwise createOverlay does nothing.
     */
    protected Context context = null;
    protected WindowManager mWindowManager;
    /**
     * Root view of the attached window; PaintOverlay.remove sets it to null, which the animation
     * callbacks treat as a signal to stop writing.
     */
    protected ViewGroup mParentOverlay;
    /**
     * Display size captured when the overlay is built and on configuration changes; its height is
     * the bottom edge used for snapping.
     */
    protected Size mWindowSize;

    private long mTime_start, mTime_end;
    private boolean mInBounded;
    /**
     * The raw touch point and window offset are captured on ACTION_DOWN, and each later event is
     * measured from them. While mInBounded is true, the next ACTION_UP only clears it.
     */
    private int mInitialXCoordinate, mInitialYCoordinate, mInitialXMargin, mInitialYMargin;

    protected abstract void buildOverlay();

    public abstract void remove();

    protected abstract void performClick(View view);

    public void setContext(Context context) {
        this.context = context;
    }

    public void createOverlay() {
        if (context == null)
            return;

        buildOverlay();
    }

    /**
     * Requires a built overlay, as does showOverlay.
     */
    public void hideOverlay() {
        mParentOverlay.setVisibility(View.GONE);
    }

    public void showOverlay() {
        // Fades from transparent to opaque over 500 ms after a 200 ms wait; fill-after keeps it
        // opaque once the animation ends.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500);
        anim.setStartOffset(200);
        anim.setFillAfter(true);
        mParentOverlay.setVisibility(View.VISIBLE);
        mParentOverlay.startAnimation(anim);
    }

    /**
     * Modes 2, 6 and 7 use the real display size, without subtracting system decoration; every
     * other mode uses the usable size.
     */
    protected Point getWindowSize(int windowMode) {
        Point size = new Point();
        if (windowMode == 2 ||
                windowMode == 6 ||
                windowMode == 7) {
            mWindowManager.getDefaultDisplay().getRealSize(size);
        } else {
            mWindowManager.getDefaultDisplay().getSize(size);
        }
        return size;
    }

    protected void moveOverlay(View view, MotionEvent event) {
        Log.e(TAG, "move overlay");

        if (mParentOverlay != null) {

            // Threshold in pixels, read from resources, below which vertical travel still counts
            // as a click.
            int vicinityClick = (int) (context.getResources().getDimension(R.dimen.widget_maximize_button_vicinity_click));

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mParentOverlay.getLayoutParams();
            int x_cord = (int) event.getRawX();
            int y_cord = (int) event.getRawY();
            int x_cord_Destination, y_cord_Destination;
            int x_diff_move, y_diff_move;

            // Worked example: DOWN at raw y 400 with window y 100, then UP at raw y 412, gives
            // y_diff 12 and destination 112. With a threshold above 12, the touched view is also
            // clicked.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTime_start = System.currentTimeMillis();
                    mInitialXCoordinate = x_cord;
                    mInitialYCoordinate = y_cord;
                    mInitialXMargin = layoutParams.x;
                    mInitialYMargin = layoutParams.y;
                    break;

                case MotionEvent.ACTION_UP:
                    if (mInBounded) {
                        mInBounded = false;
                        break;
                    }

                    int x_diff = x_cord - mInitialXCoordinate;
                    int y_diff = y_cord - mInitialYCoordinate;

                    mTime_end = System.currentTimeMillis();

                    x_cord_Destination = mInitialXMargin + x_diff;
                    y_cord_Destination = mInitialYMargin + y_diff;

                    mInBounded = false;
                    // Snapping is decided before the click check, so a release past an edge can
                    // both start a bounce and click.
                    resetPosition(y_cord_Destination);

                    // Only a short vertical drag counts as a click
                    if (Math.abs(y_diff) < vicinityClick) {
                        performClick(view);
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    x_diff_move = x_cord - mInitialXCoordinate;
                    y_diff_move = y_cord - mInitialYCoordinate;

                    x_cord_Destination = mInitialXMargin + x_diff_move;
                    y_cord_Destination = mInitialYMargin + y_diff_move;

                    mInBounded = false;

                    // Only y is written, so dragging moves the window up and down while its x
                    // offset from the right edge stays fixed.
                    layoutParams.y = y_cord_Destination;
                    mWindowManager.updateViewLayout(mParentOverlay, layoutParams);

                    break;
            }
        }
    }

    /**
     * Leaves the window alone when it sits exactly on the top or bottom edge, or anywhere fully
     * inside. With window height 2000 and overlay height 300, y -40 bounces toward 0 and y 1800
     * bounces toward the bottom, since 1800 + 300 exceeds 2000.
     */
    private void resetPosition(int y_coord_now) {
        if (mParentOverlay != null) {
            int h = mParentOverlay.getHeight();
            if (y_coord_now == 0 || y_coord_now == (mWindowSize.getHeight() - h)) {
                return;
            }
            if (y_coord_now < 0) {
                moveToTop(y_coord_now);
            } else {
                if (y_coord_now + h > mWindowSize.getHeight()) {
                    moveToBottom(y_coord_now);
                }
            }
        }
    }

    private void moveToTop(int y_cord_now) {
        if (mParentOverlay == null) return;

        final int y = y_cord_now;
        // Ticks every 5 ms for 500 ms with t as the remaining time, so step runs from 0 to about
        // 100. The offset starts at the dropped y and oscillates toward 0; for y -200, step 0
        // gives -200 and step 50 about +8. onFinish pins y to 0 regardless of the last tick.
        CountDownTimer cTimer = new CountDownTimer(500, 5) {

            // Params are captured once when the timer is created and mutated in place on each
            // tick.
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mParentOverlay.getLayoutParams();

            @Override
            public void onTick(long t) {
                if (mParentOverlay == null) {
                    return;
                }
                long step = (500 - t) / 5;
                mParams.y = (int) (bounceValue(step, y));
                mWindowManager.updateViewLayout(mParentOverlay, mParams);
            }

            @Override
            public void onFinish() {
                if (mParentOverlay == null) {
                    return;
                }
                mParams.y = 0;
                mWindowManager.updateViewLayout(mParentOverlay, mParams);
            }
        };
        cTimer.start();
    }

    private void moveToBottom(int y_cord_now) {
        if (mParentOverlay == null) {
            return;
        }

        final int y = y_cord_now;
        // Same 500 ms timer with 5 ms ticks, but step starts at (620 - 500) / 5 = 24 and ends near
        // 124, so the oscillation added to the bottom position begins already damped.
        CountDownTimer cTimer = new CountDownTimer(500, 5) {

            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mParentOverlay.getLayoutParams();

            @Override
            public void onTick(long t) {
                if (mParentOverlay == null) {
                    return;
                }
                long step = (620 - t) / 5;
                mParams.y = mWindowSize.getHeight() + (int) (bounceValue(step, y)) - mParentOverlay.getHeight();
                mWindowManager.updateViewLayout(mParentOverlay, mParams);
            }

            @Override
            public void onFinish() {
                if (mParentOverlay == null) {
                    return;
                }
                // The final rest spot is the bottom edge raised by getStatusBarHeight.
                mParams.y = mWindowSize.getHeight() - mParentOverlay.getHeight() - getStatusBarHeight();
                mWindowManager.updateViewLayout(mParentOverlay, mParams);

            }
        };
        cTimer.start();
    }

    private int getStatusBarHeight() {
        // 25 density-independent pixels converted to pixels and rounded up; density 2.75 gives
        // 68.75, rounded to 69.
        return (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
    }

    // Damped oscillation used for the bounce effect
    private double bounceValue(long step, long scale) {
        // At step 0 the value equals scale. The exponential factor shrinks it to about a quarter
        // by step 25, and the cosine flips its sign near step 20.
        double value = scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step);
        return value;
    }

    /**
     * Does nothing until buildOverlay has set the window manager and size. Otherwise it refreshes
     * the size for the new orientation and sends the toolbar back to the top.
     */
    public void configurationChanged(SIOrientation mOrientation) {

        if (mWindowManager == null) {
            return;
        }
        if (mWindowSize == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            mWindowManager.getDefaultDisplay().getSize(size);
            mWindowSize = new Size(size.x, size.y);
        } else {
            int w = mWindowManager.getDefaultDisplay().getWidth();
            int h = mWindowManager.getDefaultDisplay().getHeight();
            mWindowSize = new Size(w, h);
        }

        if (mParentOverlay != null) {
            moveOutOfTheWay();
        }
    }

    public void moveOutOfTheWay() {
        // Targets x at window width minus toolbar width and y 0, animating over 500 ms after a 500
        // ms delay.
        animateWidgetTo(mWindowSize.getWidth() - mParentOverlay.getWidth(), 0, 500, 500);
    }

    /**
     * OBJECT ANIMATOR
     */

    private void animateWidgetTo(final int x, int y, long duration, long delay) {

        // ObjectAnimator drives PointHolder through setX and setY by the property names "x" and
        // "y", so those setters must keep these names and stay public. The update listener copies
        // only y into the window params. The overshoot tension of 0.5 carries the value slightly
        // past the target before settling.
        WindowManager.LayoutParams mWidgetPosition = (WindowManager.LayoutParams) mParentOverlay.getLayoutParams();
        final PointHolder mPointHolder = new PointHolder(mWidgetPosition.x, mWidgetPosition.y);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", mWidgetPosition.x, x);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", mWidgetPosition.y, y);

        ObjectAnimator widgetAnimation = ObjectAnimator.ofPropertyValuesHolder(mPointHolder, pvhX, pvhY);
        widgetAnimation.setInterpolator(new OvershootInterpolator(0.5f));
        widgetAnimation.setDuration(duration);
        widgetAnimation.setStartDelay(delay);

        widgetAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mParentOverlay == null) {
                    return;
                }
                PointHolder val = (PointHolder) (((ObjectAnimator) animation).getTarget());
                WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mParentOverlay.getLayoutParams();
                mParams.y = val.y;
                mWindowManager.updateViewLayout(mParentOverlay, mParams);
            }
        });
        widgetAnimation.start();
    }

    /**
     * Holder for the animated coordinates; its setters and getters exist for ObjectAnimator's
     * property lookup.
     */
    private class PointHolder {

        public int x;
        public int y;

        PointHolder(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
