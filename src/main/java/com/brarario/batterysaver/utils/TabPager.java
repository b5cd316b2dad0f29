package com.brarario.batterysaver.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping is allowed or refused, touch by touch, by an OnSwipeListener.
 */
public class TabPager extends ViewPager {

    /**
     * Returns true to let the pager take the touch as a swipe, false to refuse it.
     */
    public interface OnSwipeListener {
        boolean onSwipe(View view, MotionEvent event);
    }

    private OnSwipeListener onSwipeListener;

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        return onSwipeListener == null || onSwipeListener.onSwipe(this, event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }
}
