package com.brarario.batterysaver.logger;

import java.util.Locale;

/**
 * The type and subtype of a logged event; its string form is the reported event name.
 */
public class EventLogAction {
    public final String type;
    public final String subType;

    public EventLogAction(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s_%s", type, subType);
    }
}
