/*
 * Reminder condition check; NotificationWorker needs a non-null result before showing any type
 * except junk cleaner.
 */
package com.brarario.batterysaver.main.reminder;

public interface IReminderChecker {
    String check();
}
