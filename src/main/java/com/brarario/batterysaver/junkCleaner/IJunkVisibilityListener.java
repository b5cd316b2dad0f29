/*
 * Callback that passes a single shown-or-hidden flag to its listener.
 */
package com.brarario.batterysaver.junkCleaner;

interface IJunkVisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
