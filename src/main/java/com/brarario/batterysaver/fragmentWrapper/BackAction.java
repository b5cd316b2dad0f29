/*
 * Two back-navigation choices that a wrapped fragment passes to setBackAction.
 */
package com.brarario.batterysaver.fragmentWrapper;

public enum BackAction {
    POP_MAIN,
    POP_BACK
}
