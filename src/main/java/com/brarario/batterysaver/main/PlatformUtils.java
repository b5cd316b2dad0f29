package com.brarario.batterysaver.main;

import android.content.Context;

public class PlatformUtils {
    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        // Read from the current display metrics, so the value changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
