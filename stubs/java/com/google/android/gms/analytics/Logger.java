package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in for Google Analytics' logger: writes to the Android log at or above its level.
 */
public final class Logger {
    private int mLogLevel = LogLevel.WARNING;

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    void verbose(String message) {
        if (mLogLevel <= LogLevel.VERBOSE) {
            Log.v("GAv4", message);
        }
    }

    public interface LogLevel {
        int VERBOSE = 0;
        int INFO = 1;
        int WARNING = 2;
        int ERROR = 3;
    }
}
