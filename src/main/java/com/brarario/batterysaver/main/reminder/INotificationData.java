/*
 * Supplies the NotificationData for one reminder, built from a Context.
 */
package com.brarario.batterysaver.main.reminder;

import android.content.Context;

public interface INotificationData {
    NotificationData getNotificationData(Context context);
}
