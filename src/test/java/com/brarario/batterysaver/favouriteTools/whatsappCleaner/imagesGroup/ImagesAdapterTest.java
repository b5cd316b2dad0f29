/*
 * Runs addAll on a separate thread and checks that the adapter count stays unchanged until the
 * main looper runs. This shows that the new group joins the list on the main thread.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner.imagesGroup;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The WhatsApp images list, filled by the scan from its own thread. */
@RunWith(RobolectricTestRunner.class)
public class ImagesAdapterTest {

    @Test
    public void groupsAddedByTheScanJoinTheListOnTheMainThread() throws Exception {
        ImagesAdapter adapter = new ImagesAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        // A group dated at the epoch with no images; only the item count matters here.
        Thread scan = new Thread(() -> adapter.addAll(Collections.singleton(new ImagesAdapter.ImagesGroup(new Date(0), new ArrayList<>()))));
        scan.start();
        // The join makes sure addAll has returned before the count is read.
        scan.join();

        // Still zero: the add is waiting in the main looper's queue.
        assertEquals(0, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
    }
}
