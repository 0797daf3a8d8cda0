package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: logs each hit instead of sending it.
 */
public final class Tracker {
    private final Logger mLogger;

    Tracker(Logger logger) {
        mLogger = logger;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        mLogger.verbose("hit " + params);
    }
}
