/*
 * Periodic WorkManager job that picks at most one due reminder and posts it. doWork reports an
 * analytics event and calls showNotification, which makes sure the reminder channel exists and
 * asks getNotification for the first eligible entry of ReminderService.notifications. It builds
 * that entry through ReminderNotification.get and posts it under the entry's id.
 * onNotificationPresent then stores the per-type time plus the shared last time and type, and
 * those stored times gate the next run.
 */
package com.brarario.batterysaver.main.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brarario.batterysaver.R;
import com.yandex.metrica.YandexMetrica;

import java.util.Date;

public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

    }


    @NonNull
    @Override
    public Result doWork() {
        YandexMetrica.reportEvent("ReminderStart");
        showNotification();
        // Success is returned even when nothing was posted, so WorkManager keeps its normal period
        // and does not retry.
        return Result.success();
    }


    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating one again with the same id on every run
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    ReminderNotification.REMINDER_NOTIFICATION_CHANNEL,
                    getApplicationContext().getString(R.string.reminderNotificationChannel),
                    NotificationManager.IMPORTANCE_HIGH
            );

            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = getNotification();
        // Null means no entry passed both its cooldown and its check in this run.
        if(notification == null){
            YandexMetrica.reportEvent("NullNotification");
            return;
        }else{
            YandexMetrica.reportEvent("OkNotification");
        }
        android.app.Notification showingNotification = ReminderNotification.get(getApplicationContext(), notification);
        // Each entry has its own id, so a new post replaces only that entry's earlier
        // notification.
        notificationManager.notify(notification.getID(), showingNotification);

        onNotificationPresent(getApplicationContext(), notification);
    }

    private Notification getNotification() {
        getLastNotificationType(getApplicationContext());

            // List order is priority: the first eligible entry is returned and later ones are not
            // examined.
            for (Notification notification : ReminderService.notifications) {
                NotificationData notificationData = notification.getNotificationData(getApplicationContext());
                long lastPresentationTime = notification.getLastPresentationTime(getApplicationContext());
                long curTime = new Date().getTime();

                // check runs for every entry before its cooldown test, including entries that are
                // then skipped.
                String check = notificationData.check();
                switch (notificationData.type) {
                    case JUNK_CLEANER:
                        // 3 hours is 10,800,000 ms, and a stored time of zero bypasses the wait.
                        // For example, shown 2 hours ago gives 7,200,000 < 10,800,000, so the
                        // entry is skipped. Junk cleaner ignores check.
                        if (curTime - lastPresentationTime < (60 * 60 * 1000 * 3) && lastPresentationTime != 0)
                            continue;
                        YandexMetrica.reportEvent("JunkNotification");
                        return notification;
                    case CPU_COOLER:
                        if (curTime - lastPresentationTime < (60 * 60 * 1000 * 3) && lastPresentationTime != 0)
                            continue;

                        if (check != null) {
                            // Must be set before returning, because ReminderNotification.get reads
                            // description from this same cached object.
                            notificationData.description = check;
                            YandexMetrica.reportEvent("CPUNotification");
                            return notification;
                        }

                        continue;

                    case LARGE_FILES:

                        // 3 days is 259,200,000 ms, computed in long; shown 2 days ago gives
                        // 172,800,000, which is still inside the window.
                        if (curTime - lastPresentationTime < (3 * 24 * 60 * 60 * 1000L) && lastPresentationTime != 0)
                            continue;

                        if (check != null) {
                            notificationData.description = check;
                            YandexMetrica.reportEvent("LargeFilesNotification");
                            return notification;
                        }

                        continue;

                    case DUPLICATED_PHOTOS:

                        if (curTime - lastPresentationTime < (3 * 24 * 60 * 60 * 1000L) && lastPresentationTime != 0)
                            continue;

                        // Unlike the CPU and large-file cases, the description is left as it was
                        // here.
                        if (check != null) {
                            YandexMetrica.reportEvent("DuplicatedPhotosNotification");
                            return notification;
                        }

                }
            }

        return null;
    }

    private void onNotificationPresent(Context context, Notification notification) {
        // Stores the per-type time first, then the shared last time and the type, written as the
        // enum constant's name.
        notification.savePresentationTime(context);
        SharedPreferences reminderData = context.getSharedPreferences(ReminderService.REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor reminderEditor = reminderData.edit();
        reminderEditor.remove(ReminderService.REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY);
        reminderEditor.putLong(ReminderService.REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY, System.currentTimeMillis());
        reminderEditor.putString(ReminderService.REMINDER_LAST_NOTIFICATION_TYPE, notification.getNotificationData(context).type.toString());
        reminderEditor.apply();
    }

    private String getLastNotificationType(Context context) {
        SharedPreferences reminderData = context.getSharedPreferences(ReminderService.REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE);
        return reminderData.getString(ReminderService.REMINDER_LAST_NOTIFICATION_TYPE, null);
    }
}
