package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Messenger platform: hands the video over to the Messenger app with plain
 * ACTION_SEND intents, and reads a thread's parameters from the intent that opened this app.
 */
public final class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_METADATA = "metadata";

    private MessengerUtils() {
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        activity.startActivityForResult(createShareIntent(params), requestCode);
    }

    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        activity.setResult(Activity.RESULT_OK, createShareIntent(params));
        activity.finish();
    }

    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        return new MessengerThreadParams(intent.getStringExtra(EXTRA_METADATA));
    }

    private static Intent createShareIntent(ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.putExtra(EXTRA_METADATA, params.metaData);
        return intent;
    }
}
