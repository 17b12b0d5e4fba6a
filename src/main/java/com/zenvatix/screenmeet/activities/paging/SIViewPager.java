/*
 * Turns off user swiping when paging is disabled: both touch handlers then return false without
 * handing the event to ViewPager, so no drag starts and touches are not taken from child views.
 * setCurrentItem is not overridden, so code can still change pages.
 */
package com.zenvatix.screenmeet.activities.paging;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; pages can still be set from code.
 */
public class SIViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SIViewPager(Context context) {
        super(context);
    }

    public SIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off the && short-circuits and ViewPager never sees the event.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
