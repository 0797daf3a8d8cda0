package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK, a sign-in and ad service that is not rebuilt here: it only lets
 * the app's start run.
 */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
