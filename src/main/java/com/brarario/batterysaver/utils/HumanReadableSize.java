/*
 * Holds a size scaled to a unit and its unit label, printed as the value to two decimals followed
 * by the unit.
 */
package com.brarario.batterysaver.utils;

import java.util.Locale;

public class HumanReadableSize {

    public double size;
    public String measure;

    HumanReadableSize(double size, String measure) {
        this.size = size;
        this.measure = measure;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.2f %s", size, measure);
    }
}
