/*
 * Severity levels passed to Logger.writeLog and printed by name in each log line.
 */
package com.brarario.batterysaver.logger;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR, UNCAUGHT
}
