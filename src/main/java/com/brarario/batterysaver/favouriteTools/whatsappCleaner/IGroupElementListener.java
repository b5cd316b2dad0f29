/*
 * Callbacks marking the start and end of a cleaning run.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

interface IGroupElementListener {
    void onCleaningStart();
    void onCleaningComplete();
}
