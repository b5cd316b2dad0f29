/*
 * Posts a reminder off the calling thread. It can be reached from an IntentService start, a
 * JobService callback or a direct call. Every entry point ends in publishNext, which starts a
 * thread that takes getNextNotification's entry, makes sure the channel exists, posts the entry
 * through ReminderNotification.get and records the presentation. ReminderService's broadcast
 * listener also calls onNotificationPresent.
 */
package com.brarario.batterysaver.main.reminder;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.logger.Event;
import com.brarario.batterysaver.logger.Logger;

public class ReminderExecutor extends IntentService {
    public ReminderExecutor() {
        super("ReminderExecutor");
    }

    @Deprecated
    public static void execute(Context context) {
        // The started service reaches onHandleIntent on the IntentService's worker thread.
        Intent intent = new Intent(context, ReminderExecutor.class);
        context.startService(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void execute(final JobService jobService, final JobParameters jobParameters) {
        // The Handler binds to the calling thread's Looper, so the caller needs one, as the main
        // thread that runs JobService callbacks has.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                publishNext(jobService, jobParameters);
            }
        });
    }

    public static void simpleExecute(Context context) {
        publishNext(context, null);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        publishNext(this, null);
    }

    protected static void onNotificationPresent(Context context, Notification notification) {
        // Stores the per-type time and the shared last time, but not the last type that
        // NotificationWorker also records.
        notification.savePresentationTime(context);

        SharedPreferences reminderData = context.getSharedPreferences(ReminderService.REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor reminderEditor = reminderData.edit();
        reminderEditor.remove(ReminderService.REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY);
        reminderEditor.putLong(ReminderService.REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY, System.currentTimeMillis());
        reminderEditor.apply();
    }

    public static void publishNext(final Context context, final JobParameters jobParameters) {
        // Uses a new thread per call so the caller is never blocked; nothing is posted when no
        // entry comes back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Notification notificationToShow = getNextNotification(context);
                if (notificationToShow != null) {
                    publishNotification(context, notificationToShow);
                }
            }
        }).start();
    }

    private static void publishNotification(Context context, Notification notification) {
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        ReminderNotification.REMINDER_NOTIFICATION_CHANNEL,
                        context.getString(R.string.reminderNotificationChannel),
                        NotificationManager.IMPORTANCE_HIGH
                );

                // Same id as REMINDER_NOTIFICATION_CHANNEL, which ReminderNotification.get hands
                // to the builder.
                context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            }

            android.app.Notification notificationToPresent = ReminderNotification.get(context, notification);

            notificationManager.notify(notification.getID(), notificationToPresent);

            // Logged before the presentation time is saved; an exception from notify skips both.
            Logger.get().writeEvent(context, Event.NOTIFICATION_SHOWED);
            onNotificationPresent(context, notification);
        }
    }

    private static Notification getNextNotification(Context context) {
        System.currentTimeMillis();
        SharedPreferences reminderService = context.getSharedPreferences(ReminderService.REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE);
        reminderService.getLong(ReminderService.REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY, 0);

        // Returns the first entry of ReminderService.notifications, id 1001, which is built on
        // junk cleaner data.
        return ReminderService.notifications.get(0);
    }
}
