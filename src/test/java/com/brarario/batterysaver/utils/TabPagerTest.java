/*
 * Checks that TabPager obeys its swipe listener on every gesture. The test gives the pager a
 * three-page adapter and a listener that reads a shared flag. It then sends the same synthetic
 * left swipe twice, first with the flag off and then with it on. swipeLeft feeds touch events
 * straight into dispatchTouchEvent, and then drains the main looper so the pager's posted work has
 * run before the page is checked.
 */
package com.brarario.batterysaver.utils;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ActivityMain's pager: a swipe goes on only while the swipe listener allows it. */
@RunWith(RobolectricTestRunner.class)
public class TabPagerTest {

    @Test
    public void refusesSwipeWhileListenerSaysNo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabPager pager = new TabPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pages, so a left swipe from page 0 has a next page to land on.
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
                return view == page;
            }
        });
        AtomicBoolean allowed = new AtomicBoolean(false);
        // The lambda reads the flag on each event, so flipping it later changes the answer without
        // registering a new listener.
        pager.setOnSwipeListener((view, event) -> allowed.get());
        activity.setContentView(pager);
        // Draining the looper lets the pending layout run, so the pager has a real width and
        // height before swipeLeft reads them.
        shadowOf(Looper.getMainLooper()).idle();

        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        allowed.set(true);
        swipeLeft(pager);
        // Once allowed, a single swipe advances exactly one page, from 0 to 1.
        assertEquals(1, pager.getCurrentItem());
    }

    /** Drags a finger from the right edge to the left one, as a person turns a page. */
    private static void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        // For a 100 px wide pager these are 90, 70, 40 and 10 px: 80 px of leftward travel.
        float[] xs = {view.getWidth() * 0.9f, view.getWidth() * 0.7f, view.getWidth() * 0.4f, view.getWidth() * 0.1f};
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // With four points, i=0 is DOWN, i=1 and i=2 are MOVE, and i=3 is UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the same downTime, so they form one gesture, with event times 0,
            // 20, 40 and 60 ms after it.
            MotionEvent event = MotionEvent.obtain(start, start + i * 20L, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs whatever the gesture posted to the main looper before the caller reads the current
        // page.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
