package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube player library: hands a video over to the YouTube app for upload.
 */
public final class YouTubeIntents {
    private YouTubeIntents() {
    }

    public static Intent createUploadIntent(Context context, Uri videoUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.google.android.youtube");
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        return intent;
    }
}
