/*
 * Maps each event category to the string that Event stores as the type of its EventLogAction.
 */
package com.brarario.batterysaver.logger;

public enum EventType {
    BIG_BUTTON      ("big_button"),
    MAIN_BUTTON     ("main_menu"),
    FAVOURITE_TOOLS ("favourite_tools"),
    NOTIFICATION    ("notification");

    private final String type;

    EventType(String type) {
        this.type = type;
    }

    public String get() {
        return this.type;
    }
}
