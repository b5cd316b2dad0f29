/*
 * Sets up and drives the periodic reminders. The constructor seeds stored presentation times and
 * registers a listener for outside reports. start enqueues NotificationWorker through WorkManager,
 * while startScheduler reaches ReminderExecutor through JobScheduler, or through AlarmManager
 * before Lollipop. The static notifications list is the shared registry both paths read in
 * priority order, and the preferences file named here holds the global last time and type.
 */
package com.brarario.batterysaver.main.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;
import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.brarario.batterysaver.cpuCooler.CPUCoolerFragment;
import com.brarario.batterysaver.favouriteTools.largeFiles.LargeFilesFragment;
import com.brarario.batterysaver.junkCleaner.JunkCleanerFragment;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReminderService {
    public static final int SCHEDULER_VERSION = 21;

    protected static final String REMINDER_SERVICE_STORAGE = "com.brarario.batterysaver.reminder_service";
    protected static final String REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY = "lastNotificationPresentationTime";
    protected static final String REMINDER_LAST_NOTIFICATION_TYPE = "lastNotificationType";
    public static final String NOTIFICATION_REMINDER_LISTENER = "com.brarario.batterysaver.NOTIFICATION_REMINDER_LISTENER";
    public static final String NOTIFICATION_REMINDER_LISTENER_TYPE_KEY = "NOTIFICATION_REMINDER_LISTENER_TYPE_KEY";
    /**
     * 15 * 60 * 1000 = 900,000 ms, which is fifteen minutes; the next two constants have the same
     * value.
     */
    protected static final long NOTIFICATION_DELAY = 15 * 60 * 1000;
    protected static final long RARELY_NOTIFICATION_DELAY = 15 * 60 * 1000;
    protected static final long NOTIFICATION_CHECK_TIMEOUT = 15 * 60 * 1000;
    /**
     * Order sets priority in NotificationWorker; ids 1002 and 1003 use the same data interface, so
     * they share one stored time through the type-based key.
     */
    protected static final List<Notification> notifications = Arrays.asList(
            new Notification(
                    1001,
                    JunkCleanerFragment.getStaticNotificationDataInterface(),
                    NOTIFICATION_DELAY
            ),
            new Notification(
                    1002,
                    CPUCoolerFragment.getStaticNotificationDataInterface(),
                    NOTIFICATION_DELAY
            ), new Notification(
            1003,
            CPUCoolerFragment.getStaticNotificationDataInterface(),
            NOTIFICATION_DELAY
    ), new Notification(
            1004,
            LargeFilesFragment.getStaticNotificationDataInterface(),
            NOTIFICATION_DELAY
    )
    );

    protected static final int REMINDER_EXECUTOR_ID = 1000;
    private final Context context;

    /**
     * Alarm target that acts only below Lollipop, where startScheduler sets the alarm; it has the
     * outer class's simple name, hence the fully qualified calls.
     */
    public static class ReminderExecutor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                com.brarario.batterysaver.main.reminder.ReminderExecutor.execute(context);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class ReminderJobScheduler extends JobService {
        @Override
        public boolean onStartJob(JobParameters jobParameters) {
            com.brarario.batterysaver.main.reminder.ReminderExecutor.execute(ReminderJobScheduler.this, jobParameters);
            // True tells JobScheduler the job is still running after this returns, since the work
            // goes on another thread.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters jobParameters) {
            // False asks JobScheduler not to retry this run when it is stopped early.
            return false;
        }
    }

    public ReminderService(Context context) {
        this.context = context;
        long startTime = System.currentTimeMillis();
        // Seeding with the current time makes every cooldown count from first construction, so no
        // reminder appears until its 3-hour or 3-day window has passed.
        for (Notification notification : notifications) {
            if (notification.getLastPresentationTime(context) == 0)
                notification.savePresentationTime(context, startTime);
        }

        SharedPreferences sp = context.getSharedPreferences(REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE);
        // The contains check keeps an existing global time; only a missing key gets startTime.
        if (!sp.contains(REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY, startTime);
            editor.apply();
        }

        // Registered on the application context so the receiver is not tied to an activity passed
        // in.
        context.getApplicationContext().registerReceiver(new ReminderListener(), new IntentFilter(NOTIFICATION_REMINDER_LISTENER));
    }

    public void start() {
        Constraints constraints = new Constraints.Builder().build();

        WorkManager mWorkManager = WorkManager.getInstance();

        // 16 minutes is above WorkManager's 15-minute minimum period; empty constraints let the
        // work run in any device state.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(NotificationWorker.class, 16, TimeUnit.MINUTES)
                .setConstraints(constraints).build();

        mWorkManager.enqueue(periodicWorkRequest);


    }
    public void startScheduler(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(
                    REMINDER_EXECUTOR_ID,
                    new ComponentName(this.context, ReminderJobScheduler.class)
            );
            // No network, charging or idle requirement; the period is NOTIFICATION_CHECK_TIMEOUT,
            // 900,000 ms.
            builder
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setPeriodic(NOTIFICATION_CHECK_TIMEOUT);

            int result = jobScheduler.schedule(builder.build());
            if (result != JobScheduler.RESULT_SUCCESS) {
                // Failure is only logged; the alarm path is not tried instead.
                Logger.get().writeLog(this, LogLevel.ERROR, "Can't start reminder scheduler");
            }
        } else {
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            Intent repeatingIntent = new Intent(this.context, ReminderExecutor.class);
            // Request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and
            // AlarmManager replaces an alarm set with an equal PendingIntent, so repeated calls
            // keep a single alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, REMINDER_EXECUTOR_ID, repeatingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Fires first 15 minutes from now on the elapsed clock, then repeats about every 15
            // minutes and wakes the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + NOTIFICATION_CHECK_TIMEOUT, NOTIFICATION_CHECK_TIMEOUT, pendingIntent);
        }
    }

    /**
     * Receives NOTIFICATION_REMINDER_LISTENER broadcasts that name a type's action and records
     * that type as just presented, which restarts its cooldown.
     */
    private class ReminderListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;

            // A missing or empty type is ignored.
            String type = bundle.getString(NOTIFICATION_REMINDER_LISTENER_TYPE_KEY, "");
            if (type == null || type.equals(""))
                return;

            for (Notification notification : notifications) {
                // Compares against the action string, not the enum name. The first match wins, so
                // for the CPU type only entry 1002 is passed, and it shares storage with 1003.
                if (notification.getNotificationData(context).type.getAction().equals(type)) {
                    com.brarario.batterysaver.main.reminder.ReminderExecutor.onNotificationPresent(context, notification);
                    return;
                }
            }
        }
    }
}
