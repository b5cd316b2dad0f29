/*
 * Lists the reminder kinds, each tied to an action string from ReminderNotification. It makes them
 * Parcelable by writing that action and matching it back on read.
 */
package com.brarario.batterysaver.main.reminder;

import android.os.Parcel;
import android.os.Parcelable;

public enum NotificationType implements Parcelable {
    JUNK_CLEANER(ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE),
    LARGE_FILES(ReminderNotification.LARGE_FILES_NOTIFICATION_ACTION_TYPE),
    DUPLICATED_PHOTOS(ReminderNotification.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE),
    CPU_COOLER(ReminderNotification.CPU_COOLER_NOTIFICATION_ACTION_TYPE);

    public static Parcelable.Creator<NotificationType> CREATOR = new Parcelable.Creator<NotificationType>() {
        @Override
        public NotificationType createFromParcel(Parcel sourceParcel) {
            return NotificationType.fromParcel(sourceParcel);
        }


        @Override
        public NotificationType[] newArray(int size) {
            return new NotificationType[size];
        }
    };

    /**
     * Used as the Intent action of the reminder's tap target and as the value ReminderListener
     * matches against.
     */
    private final String action;

    NotificationType(String notificationAction) {
        this.action = notificationAction;
    }

    public String getAction() {
        return action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the action is written, so fromParcel must read exactly one string.
        parcel.writeString(action);
    }

    /**
     * Scans values() in order for a matching action; an unknown or null string falls through and
     * returns null.
     */
    public static NotificationType fromParcel(Parcel parcel) {
        String action = parcel.readString();
        for (NotificationType notificationType : NotificationType.values()) {
            if (notificationType.action.equals(action)) {
                return notificationType;
            }
        }

        return null;
    }
}
