/*
 * Callback that reports one size change as a before value and an after value.
 */
package com.brarario.batterysaver.junkCleaner;

interface IJunkSizeListener {
    void onSizeEvent(long prevSize, long newSize);
}
