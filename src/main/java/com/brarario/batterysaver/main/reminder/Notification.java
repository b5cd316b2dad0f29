/*
 * Pairs a notification id and timeout with a source of NotificationData, caches that data after
 * the first request, and stores when the reminder was last shown. The times live in a private
 * SharedPreferences file under a key built from the data's type. Any two entries whose data share
 * a type therefore share one stored time.
 */
package com.brarario.batterysaver.main.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class Notification {
    private static final String REMINDER_NOTIFICATION_DATA = "com.brarario.batterysaver.reminder_notification";
    private static final String REMINDER_NOTIFICATION_TYPE_KEY = "lastPresentationTime";
    private final int id;
    private final long presentationTimeout;
    private final INotificationData dataInterface;
    /**
     * Filled on the first getNotificationData call and then reused; NotificationWorker changes its
     * description in place.
     */
    private NotificationData notificationData = null;

    Notification(int id, INotificationData dataInterface, long presentationTimeout) {
        this.id = id;
        this.dataInterface = dataInterface;
        this.presentationTimeout = presentationTimeout;
    }

    public int getID() {
        return id;
    }

    public long getPresentationTimeout() {
        return presentationTimeout;
    }

    public long getLastPresentationTime(Context context) {
        SharedPreferences data = context.getSharedPreferences(REMINDER_NOTIFICATION_DATA, Context.MODE_PRIVATE);
        // Zero means no time has been stored for this type yet.
        return data.getLong(getNotificationStorageKey(context), 0);
    }

    public void savePresentationTime(Context context) {
        savePresentationTime(context, System.currentTimeMillis());
    }

    public void savePresentationTime(Context context, long presentationTime) {
        String key = getNotificationStorageKey(context);
        SharedPreferences data = context.getSharedPreferences(REMINDER_NOTIFICATION_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.remove(key);
        editor.putLong(key, presentationTime);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public NotificationData getNotificationData(Context context) {
        if (notificationData == null) {
            notificationData = dataInterface.getNotificationData(context);
        }

        return notificationData;
    }

    private String getNotificationStorageKey(Context context) {
        // Queries the data interface directly and uses only the type, so JUNK_CLEANER gives the
        // key "JUNK_CLEANER.lastPresentationTime".
        NotificationData notificationData = dataInterface.getNotificationData(context);
        return String.format(Locale.US, "%s.%s", notificationData.type, REMINDER_NOTIFICATION_TYPE_KEY);
    }
}
