/*
 * Checks the two routes to Messenger: the share button, and the animate button once the app is in
 * send mode. Each click must start, for result with request code 1, an ACTION_SEND to
 * com.facebook.orca that carries the last video as an mp4 stream and a JSON metadata extra. The
 * test then waits for one report per share and checks the first report's platform and its video
 * and preview URLs against the Toon singleton.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldavan.R;
import com.taldavan.model.Toon;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareToMessengerTest extends AppTestBase {

    @Test
    public void shareButtonAndAnimateInSendModeShareTheVideoWithItsMetadata() throws Exception {
        startActivity();
        type("Hello");
        animate();

        mActivity.findViewById(R.id.toon_share).performClick();
        // This pops the oldest intent started for a result, so each click must start exactly one.
        assertMessengerShare(shadowOf(mActivity).getNextStartedActivityForResult());
        mActivity.findViewById(R.id.animate_button).performClick();
        assertMessengerShare(shadowOf(mActivity).getNextStartedActivityForResult());

        // Two reports are expected, one per share; only the first is inspected.
        Host.awaitUntil(() -> reports().size() == 2);
        JsonObject report = JsonParser.parseString(reports().get(0)).getAsJsonObject();
        assertEquals("Facebook", report.get("servicePlatform").getAsString());
        assertEquals(Toon.getInstance().getLastVideoUrl(), report.get("videoUrl").getAsString());
        assertEquals(Toon.getInstance().getLastPreviewUrl(), report.get("previewUrl").getAsString());
    }

    private void assertMessengerShare(ShadowActivity.IntentForResult started) {
        assertEquals(1, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.orca", intent.getPackage());
        assertEquals("video/mp4", intent.getType());
        assertEquals(Uri.fromFile(new File(Toon.getInstance().getLastVideoPath())), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The "metadata" extra must parse as a JSON object.
        JsonObject metadata = JsonParser.parseString(intent.getStringExtra("metadata")).getAsJsonObject();
        assertEquals("Pack4", metadata.get("pack").getAsString());
        assertEquals("thinKolobokMan", metadata.get("firstCharacter").getAsString());
        // secondCharacter must be present even when empty; if it were missing, get would return
        // null and getAsString would throw.
        assertEquals("", metadata.get("secondCharacter").getAsString());
    }
}
