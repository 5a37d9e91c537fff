/*
 * ViewPager whose page swiping can be switched off with setSwipeEnabled. When swiping is disabled,
 * canScroll, onInterceptTouchEvent and onTouchEvent return false without calling the superclass,
 * so the pager neither intercepts nor consumes drags.
 */
package com.app.lsnmall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean swipeEnabled = true;


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        return swipeEnabled && super.canScroll(v, checkV, dx, x, y);

    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // If the superclass throws IllegalArgumentException, the error is printed and the
            // event is treated as not intercepted.
            return swipeEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
