package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

/**
 * Reports a size change as a delta plus the resulting total.
 */
interface IGroupSizeListener {
    void onSizeEvent(long deltaSize, long totalSize);
}
