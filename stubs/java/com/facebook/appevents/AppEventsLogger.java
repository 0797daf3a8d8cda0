package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's app event logger, an ad service that is not rebuilt here: it
 * sends nothing.
 */
public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
