package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

/**
 * Reports a size change as the size before it and the size after it.
 */
interface IGroupSizeListener {
    void onSizeEvent(long previousSize, long newSize);
}
