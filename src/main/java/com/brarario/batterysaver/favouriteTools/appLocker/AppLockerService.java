/*
 * Runs in the background and finds the foreground package every 100 ms on a single scheduler
 * thread. When that package is in the protected set saved by AppLockerFragment, it shows a
 * full-screen PasswordWindow, and dismisses it after a switch to an unprotected app. State between
 * ticks lives in the volatile fields, and every window call is posted to the main thread.
 */
package com.brarario.batterysaver.favouriteTools.appLocker;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.brarario.batterysaver.AD.AppController;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppLockerService extends Service {
    /**
     * True from the moment a show is posted until a dismiss is posted, so dismiss is posted once
     * per showing.
     */
    private volatile boolean isPassboardPresented = false;
    /**
     * Starts empty, so the first tick that finds a real package counts as a change.
     */
    private volatile String lastPresentedPackage = "" ;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService scanningExecutor;
    private PasswordWindow passwordWindow;
    @Override
    public void onCreate() {
        super.onCreate();
        passwordWindow = new PasswordWindow(this);
        // One poller per service: poll the foreground app every 100 ms
        scanningExecutor = Executors.newSingleThreadScheduledExecutor();
        scanningExecutor.scheduleAtFixedRate(this::checkRunningApps, 0, 100, TimeUnit.MILLISECONDS) ;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts a new poller.
        return START_STICKY ;
    }

    public void checkRunningApps() {
        String topActivity = getTopActivity(getApplicationContext()) ;
        // Acts only when the foreground package changes, so the passboard is shown once per
        // switch rather than on every 100 ms tick. Runs on the poller's thread, so the window is
        // shown and dismissed on the main thread.
        if (!topActivity.equals(lastPresentedPackage)) {
            lastPresentedPackage = topActivity ;
            SharedPreferences sharedPreferences = getSharedPreferences(AppLockerFragment.PROTECTED_PACKAGES, Context.MODE_PRIVATE);
            // This app's own package is never locked, even if its name is stored in the set.
            if (!topActivity.equals(AppController.packageName) && sharedPreferences.contains(topActivity)) {
                Log.d("#DEBUG", "App is locked");
                isPassboardPresented = true;
                mainHandler.post(passwordWindow::show);
            } else if (isPassboardPresented) {
                Log.d("#DEBUG", "Removing passboard");
                isPassboardPresented = false;
                mainHandler.post(passwordWindow::dismiss);
            }
        }
    }

    public static String getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            // getRunningTasks(1) returns at most one task, and the package of its top activity is
            // taken.
            return  tasks.get(0).topActivity.getPackageName();
        } else {
            // Most recently used package in the last minute, ignoring this app
            String topApp = "";
            long time = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Picks the entry with the latest last-used time, skipping this app. For example, A at
            // 1000 and B at 1500 gives B. With no usage in the last minute, topApp stays empty,
            // and checkRunningApps treats it as an unprotected package.
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60, time);
            long lastAppLogged = 0;
            for (UsageStats currentUsageStats : stats) {
                if (!currentUsageStats.getPackageName().equals(AppController.packageName) && currentUsageStats.getLastTimeStamp() > lastAppLogged) {
                    topApp = currentUsageStats.getPackageName();
                    lastAppLogged = currentUsageStats.getLastTimeStamp();
                }
            }
            return topApp;
        }
    }
    @Override
    public void onDestroy() {
        // shutdownNow interrupts the poller first. Removing callbacks then drops any queued show
        // or dismiss, and the window is dismissed directly.
        scanningExecutor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        passwordWindow.dismiss();
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
