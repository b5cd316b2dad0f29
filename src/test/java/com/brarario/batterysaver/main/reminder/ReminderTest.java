/*
 * Tests the reminder notifications under Robolectric. A WorkManagerImpl running on synchronous
 * executors is installed as the WorkManager singleton. That way, the app's onCreate enqueues into
 * it and the worker runs on the calling thread. Tests make reminders due or not by writing
 * last-presentation times on ReminderService.notifications entries. They then read posted
 * notifications by id from the shadow NotificationManager. tearDown removes the delegate and the
 * base-URL property, so later tests see neither.
 */
package com.brarario.batterysaver.main.reminder;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.brarario.batterysaver.AD.APIClient;
import com.brarario.batterysaver.AD.Common;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.junkCleaner.JunkCleanerFragment;
import com.brarario.batterysaver.main.ActivityMain;
import com.brarario.batterysaver.main.MainFragment;
import com.brarario.batterysaver.main.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Used both as the intent action the splash receives and as the broadcast's type extra.
     */
    private static final String JUNK = ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE;
    private Application app;
    private WorkManagerImpl workManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Synchronous executors make enqueued work run inline, so no waiting on WorkManager
        // threads is needed.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build();
        workManager = new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true);
        // From here on, WorkManager lookups in the app get this instance.
        WorkManagerImpl.setDelegate(workManager);
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        System.clearProperty(APIClient.BASE_URL_PROPERTY);
    }

    private android.app.Notification posted(int id) {
        // Returns null when nothing has been posted under that id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** The app's start runs again, now with this test's WorkManager in place. */
    @Test
    public void appStartEnqueuesPeriodicWorker() throws Exception {
        app.onCreate();

        // The work is found by its tag, the worker's class name; exactly one request must exist.
        List<WorkInfo> works = workManager.getWorkInfosByTag(NotificationWorker.class.getName()).get();
        assertEquals(1, works.size());
        WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(works.get(0).getId().toString());
        // A periodic interval of 16 minutes, in milliseconds.
        assertEquals(TimeUnit.MINUTES.toMillis(16), spec.intervalDuration);
    }

    @Test
    public void workerPostsDueJunkReminderOpeningSplash() {
        // Entry 0 is treated as the junk reminder, posted under id 1001 with the JUNK action.
        Notification junk = ReminderService.notifications.get(0);
        // Four hours in the past makes it due when the worker runs.
        junk.savePresentationTime(app, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(4));

        app.onCreate();
        // Lets work posted to the main looper during onCreate run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Notification notification = posted(1001);
        assertNotNull(notification);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(JUNK, intent.getAction());
        // Posting records a new presentation time; the 60 s window allows for the test's own
        // running time.
        assertTrue(junk.getLastPresentationTime(app) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void largeFilesReminderSaysWhatItFound() throws Exception {
        long now = System.currentTimeMillis();
        // Entries 0 and 1 are marked as just shown so they stay quiet, while entry 3 is four days
        // old and posts under id 1004.
        ReminderService.notifications.get(0).savePresentationTime(app, now);
        ReminderService.notifications.get(1).savePresentationTime(app, now);
        ReminderService.notifications.get(3).savePresentationTime(app, now - TimeUnit.DAYS.toMillis(4));
        for (int megabytes : new int[]{12, 15}) {
            try (RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), megabytes + ".mp4"), "rw")) {
                // megabytes << 20 gives 12 × 1,048,576 = 12,582,912 and 15,728,640 bytes, together
                // 27 MB, matching the expected "27.00 MB".
                file.setLength(megabytes << 20);
            }
        }

        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        // contentView holds RemoteViews; apply inflates them so the description text can be read.
        View view = posted(1004).contentView.apply(app, null);
        assertEquals("2 large files take 27.00 MB",
                ((TextView) view.findViewById(R.id.notificationDescription)).getText().toString());
    }

    @Test
    public void finishedJunkCleanBroadcastMarksOnlyJunkReminderShown() {
        Notification junk = ReminderService.notifications.get(0);
        Notification largeFiles = ReminderService.notifications.get(3);
        // Both times are set far in the past, so any change is easy to see.
        junk.savePresentationTime(app, 1000L);
        largeFiles.savePresentationTime(app, 1000L);

        app.sendBroadcast(new Intent(ReminderService.NOTIFICATION_REMINDER_LISTENER)
                .putExtra(ReminderService.NOTIFICATION_REMINDER_LISTENER_TYPE_KEY, JUNK));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(junk.getLastPresentationTime(app) > System.currentTimeMillis() - 60000);
        // The broadcast's type names only the junk reminder, so the large-files time stays
        // untouched.
        assertEquals(1000L, largeFiles.getLastPresentationTime(app));
    }

    @Test
    public void startSchedulerSchedulesJobThatPostsReminder() {
        // Scheduling goes through JobScheduler here, not WorkManager.
        new ReminderService(app).startScheduler();

        // The job is looked up by id 1000; a null job would fail with a NullPointerException on
        // the next line.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(ReminderService.ReminderJobScheduler.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // Calling onStartJob directly with null parameters must return true, and the junk reminder
        // is then awaited by id.
        assertTrue(Robolectric.buildService(ReminderService.ReminderJobScheduler.class).create().get().onStartJob(null));
        TestUtils.idleUntil(() -> posted(1001) != null);
    }

    @Test
    public void junkActionThroughSplashOpensJunkCleaner() throws Exception {
        // Nothing answers there, so the splash goes on without a configuration.
        System.setProperty(APIClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        // With the cached data cleared and the base URL pointing at a closed port, the splash
        // cannot load a configuration and must carry on without one.
        Common.crossPlatformData.clear();
        Activity activity = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).setAction(JUNK)).setup().get();
        // Each started activity is built from the exact intent it was given, so the JUNK action
        // travels along the chain to ActivityMain.
        while (!(activity instanceof ActivityMain)) {
            Intent next = nextStarted(activity);
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }

        // The first fragment of the main activity is the main screen, and the junk action must
        // have opened the cleaner in its menuFrame.
        Fragment main = ((ActivityMain) activity).getSupportFragmentManager().getFragments().get(0);
        assertTrue(main instanceof MainFragment);
        assertTrue(main.getChildFragmentManager().findFragmentById(R.id.menuFrame) instanceof JunkCleanerFragment);
    }

    /** The activity this one starts within 10 s, as real and looper time pass (the splash waits). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // The loop runs 100 steps. Each step sleeps 20 ms of real time and advances the looper 100
        // ms. That gives about 2 s of real time and 10 s of looper time before it gives up.
        for (int step = 0; step < 100; step++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
    }
}
