/*
 * Swallows all of the pager's own touch input, so it never drags between pages.
 */
package com.talrono.obinhouseads.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: pages change only through setCurrentItem (e.g. a tab tap).
 */
public class ObAdsNonSwipeableViewPager extends ViewPager {

    public ObAdsNonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves touches to the child views, so controls inside a page still
        // receive them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes nothing, so ViewPager's drag handling never starts.
        return false;
    }
}
