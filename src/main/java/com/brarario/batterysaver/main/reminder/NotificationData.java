/*
 * Display content for one reminder plus its condition check, supplied by subclasses.
 */
package com.brarario.batterysaver.main.reminder;

import android.graphics.drawable.Drawable;

public abstract class NotificationData implements IReminderChecker {
    public final NotificationType type;
    public final Drawable icon;
    public final String title;
    public final String buttonText;
    /**
     * Not final, so NotificationWorker can put the check result here before the notification is
     * built.
     */
    public String description;

    public NotificationData(NotificationType type, Drawable icon, String title, String description, String buttonText) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
    }
}
