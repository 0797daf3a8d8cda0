package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, an ad and tracking service that is not rebuilt here: its trackers
 * only log what they are sent.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Logger mLogger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Logger getLogger() {
        return mLogger;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(mLogger);
    }
}
