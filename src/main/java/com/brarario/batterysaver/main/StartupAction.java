/*
 * Names the screens a notification launch can ask to open.
 */
package com.brarario.batterysaver.main;

enum StartupAction {
    OPEN_NOTIFICATION_CLEANER, OPEN_JUNK_CLEANER, OPEN_LARGE_FILES, OPEN_DUPLICATED_PHOTOS, OPEN_CPU_COOLER
}
