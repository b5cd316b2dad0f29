/*
 * Drives the app locker screen and its service through Robolectric. Two apps are installed, one is
 * unchecked and the rest are protected. The test then checks the preference file and the service
 * intent. It runs the service with faked usage stats so that a password window appears over the
 * protected foreground app and goes away when another app comes to the front. Last, it unprotects
 * everything, destroys the service and waits for its scheduled poller thread to end; pollers and
 * foreground are the helpers for the thread count and the fake foreground app.
 */
package com.brarario.batterysaver.favouriteTools.appLocker;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import static com.brarario.batterysaver.favouriteTools.FavouriteToolsTest.installApp;
import static com.brarario.batterysaver.favouriteTools.FavouriteToolsTest.openMenuItem;
import static com.brarario.batterysaver.favouriteTools.FavouriteToolsTest.row;
import static com.brarario.batterysaver.favouriteTools.FavouriteToolsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {

    @Test
    public void protectStoresCheckedAppsAndServiceCoversForegroundOne() {
        installApp("org.example.mail", "Mail", 0, 1024);
        installApp("org.example.games", "Games", 0, 1024);
        ActivityMain activity = start();
        openMenuItem(activity, R.string.menuAppLockerTitle);

        // Every listed app starts checked; the user unchecks Games.
        row(activity, R.id.elementsList, R.id.elementTitle, "Mail");
        // Unchecking Games leaves Mail as the only checked row, so Mail alone should be stored as
        // protected.
        row(activity, R.id.elementsList, R.id.elementTitle, "Games").findViewById(R.id.elementCheckbox).performClick();
        activity.findViewById(R.id.protectButton).performClick();

        SharedPreferences protectedApps = activity.getSharedPreferences(AppLockerFragment.PROTECTED_PACKAGES, Context.MODE_PRIVATE);
        // A one-element array lets the lambda below store the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] service = new Intent[1];
        // The service start is not there at once after the click, so the next started service is
        // polled for until one appears.
        TestUtils.idleUntil(() -> (service[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null);
        assertEquals(AppLockerService.class.getName(), service[0].getComponent().getClassName());
        // The preference keys are the protected package names.
        assertEquals(Collections.singleton("org.example.mail"), protectedApps.getAll().keySet());

        // Clearing the log makes entries 0 and 1 of the "#DEBUG" tag the first two messages of
        // this service run.
        ShadowLog.clear();
        foreground("org.example.mail");
        // The thread snapshot is taken before the service exists, so pollers counts only threads
        // the service starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Two start commands (start ids 1 and 2) go to one service instance; the poller count
        // asserted below must still be one.
        ServiceController<AppLockerService> controller = Robolectric.buildService(AppLockerService.class, service[0]).create().startCommand(0, 1).startCommand(0, 2);
        TestUtils.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordWindow && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("App is locked", ShadowLog.getLogsForTag("#DEBUG").get(0).msg);
        // Games is unprotected, and as the newest usage entry it should make the service remove
        // the window.
        foreground("org.example.games");
        TestUtils.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Removing passboard", ShadowLog.getLogsForTag("#DEBUG").get(1).msg);

        // Unprotecting everything stops the service, and its only poller with it.
        foreground("org.example.mail");
        TestUtils.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // Exactly one poller thread, even though the service received two start commands.
        assertEquals(1, pollers(before));
        // Back leaves the locker screen so that it can be opened again with a fresh list.
        activity.onBackPressed();
        openMenuItem(activity, R.string.menuAppLockerTitle);
        // On reopening, every row starts checked again, so clicking Mail and then Games unchecks
        // both and leaves nothing to protect.
        row(activity, R.id.elementsList, R.id.elementTitle, "Mail").findViewById(R.id.elementCheckbox).performClick();
        row(activity, R.id.elementsList, R.id.elementTitle, "Games").findViewById(R.id.elementCheckbox).performClick();
        activity.findViewById(R.id.protectButton).performClick();
        // The protect click still starts the service; waiting for that intent means the click has
        // been handled before the preferences are read.
        TestUtils.idleUntil(() -> shadowOf(activity.getApplication()).getNextStartedService() != null);
        assertTrue(protectedApps.getAll().isEmpty());
        // The test destroys the service itself through its controller; after that the window must
        // be hidden and the poller must go away.
        controller.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A pool thread does not end the moment the service is destroyed, so the count is polled
        // until it reaches zero.
        TestUtils.idleUntil(() -> pollers(before) == 0);
    }

    /** Threads of scheduled executors started since the snapshot. */
    private static long pollers(Set<Thread> before) {
        // startsWith also matches nested classes such as the delayed work queue that an idle
        // scheduled pool thread waits in, so idle pollers are counted too.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !before.contains(thread.getKey())
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(ScheduledThreadPoolExecutor.class.getName()))).count();
    }

    /** Usage stats that make the package the most recently used one. */
    private static void foreground(String packageName) {
        // The last use is now and the first a second earlier, so each call's entry is at least as
        // recent as those added before it.
        long now = System.currentTimeMillis();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).build());
    }
}
