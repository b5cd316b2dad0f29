/*
 * Tests Back on the main screen, with the large files tool open first. The first Back closes the
 * tool without a toast. On the main screen, one Back shows the exit request toast and a second
 * within two seconds finishes the activity. Once 2.1 s have passed, the next Back shows a toast
 * again instead of exiting.
 */
package com.brarario.batterysaver.main;

import android.os.Looper;
import android.view.View;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.brarario.batterysaver.favouriteTools.FavouriteToolsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backClosesToolThenExitsOnSecondPressWithinTwoSeconds() {
        ActivityMain activity = start();
        activity.findViewById(R.id.cleanerButton).performClick();
        // The empty view becomes visible once the large files scan is done and has found nothing.
        TestUtils.idleUntil(() -> activity.findViewById(R.id.elementsEmptyView) != null
                && activity.findViewById(R.id.elementsEmptyView).getVisibility() == View.VISIBLE);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The tool's label is gone, so the tool has closed.
        assertNull(activity.findViewById(R.id.largeFilesTitleLabel));
        // Closing a tool does not count as a first exit press.
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitRequest), ShadowToast.getTextOfLatestToast());
        // 2100 ms is beyond the two-second window, so the next press is treated as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        // Two toasts in all: the press after the window shows a new request instead of exiting.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // This press is within two seconds of the last toast, so the activity finishes.
        assertTrue(activity.isFinishing());
    }
}
