/*
 * Holds the action strings that identify reminder types and the channel id, and turns a
 * Notification into an android.app.Notification ready to post. get puts the cached
 * NotificationData's icon, title, description and button text into a custom RemoteViews layout. It
 * also attaches a tap target that opens SplashScreen with the type's action.
 */
package com.brarario.batterysaver.main.reminder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.brarario.batterysaver.AD.AppController;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.main.SplashScreen;
import com.brarario.batterysaver.utils.Utils;

public class ReminderNotification {
    public static final String JUNK_NOTIFICATION_ACTION_TYPE = "com.brarario.batterysaver.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE";
    public static final String LARGE_FILES_NOTIFICATION_ACTION_TYPE = "com.brarario.batterysaver.LARGE_FILES_NOTIFICATION_ACTION_TYPE";
    public static final String DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE = "com.brarario.batterysaver.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE";
    public static final String CPU_COOLER_NOTIFICATION_ACTION_TYPE = "com.brarario.batterysaver.CPU_COOLER_NOTIFICATION_ACTION_TYPE";


    /**
     * On Android O and later, callers must create a channel under this id before posting;
     * NotificationWorker and ReminderExecutor both do.
     */
    static final String REMINDER_NOTIFICATION_CHANNEL = "com.brarario.batterysaver.junk_cleaner.notification";

    static android.app.Notification get(Context context, Notification notification) {
        NotificationData notificationData = notification.getNotificationData(context);
        Intent resultIntent = new Intent(context, SplashScreen.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.setAction(notificationData.type.getAction());
        // PendingIntents are matched with Intent.filterEquals, which includes the action, so each
        // type gets its own tap target even with request code 0.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        RemoteViews remoteViews = new RemoteViews(AppController.packageName, R.layout.notification_view);
        remoteViews.setImageViewBitmap(R.id.notificationIcon, Utils.drawableToBitmap(notificationData.icon));
        remoteViews.setTextViewText(R.id.notificationTitle, notificationData.title);
        remoteViews.setTextViewText(R.id.notificationDescription, notificationData.description);
        remoteViews.setTextViewText(R.id.notificationButton, notificationData.buttonText);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, REMINDER_NOTIFICATION_CHANNEL);
        // From Android O on, the channel's importance governs sound and interruption, so
        // setPriority and setSound matter mainly on older versions; setAutoCancel removes the
        // notification once it is tapped.
        builder = builder
                .setSmallIcon(R.drawable.broom_icon)
                .setLargeIcon(Utils.drawableToBitmap(notificationData.icon))
                .setContent(remoteViews)
                .setContentIntent(resultPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        return builder.build();
    }
}
