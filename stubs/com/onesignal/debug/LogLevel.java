package com.onesignal.debug;

/**
 * Stand-in for OneSignal's log levels, from the quietest to the most verbose.
 */
public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
