/*
 * Starts the activity the way a reply from a message thread would, with a pick action and the
 * thread's metadata as an extra. It checks how that metadata sets the pack and characters. It also
 * checks that sharing finishes the activity with a result holding the target package and new
 * metadata.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
import com.taldavan.R;
import com.taldavan.application.Common;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.Toon;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest extends AppTestBase {

    @Test
    public void threadMetadataSetsPackAndSwappedCharactersAndTheShareReplies() {
        startReply("{\"firstCharacter\":\"shrNick\",\"secondCharacter\":\"shrTomato\",\"pack\":\"Pack2\",\"version\":\"1.5\"}");
        assertEquals(Common.Pack.SHARARAM, TaldavanApplication.getInstance().getSharedData().getActivePack());
        // The metadata's characters are swapped: its second character becomes the toon's first,
        // and its first becomes the toon's second.
        assertEquals("shrTomato", Toon.getInstance().getFirstAvatar().getActor());
        assertEquals("shrNick", Toon.getInstance().getSecondAvatar().getActor());
        // With two characters set, the second preview image is shown.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.second_character).getVisibility());

        type("Hello");
        animate();
        mActivity.findViewById(R.id.toon_share).performClick();
        // In a reply, sharing finishes the activity with an OK result instead of leaving it open.
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertEquals("com.facebook.orca", result.getPackage());
        // The returned metadata names the toon's own first character, shrTomato, as its first
        // character.
        assertEquals("shrTomato", JsonParser.parseString(result.getStringExtra("metadata"))
                .getAsJsonObject().get("firstCharacter").getAsString());
    }

    @Test
    public void metadataItCannotApplyBringsTheUpdateDialog() {
        startReply("{\"firstCharacter\":\"shrNick\",\"pack\":\"Pack9\"}");
        // Pack9 can't be applied, so the update dialog shows the thread variant of its message.
        assertEquals(mActivity.getString(R.string.need_update_messenger), Host.dialogText());
    }

    private void startReply(String metadata) {
        // The pick action together with the metadata extra is what this test uses to start the
        // activity as a reply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateToonActivity.class)
                .setAction(Intent.ACTION_PICK).putExtra("metadata", metadata);
        mController = Robolectric.buildActivity(CreateToonActivity.class, intent).setup();
        mActivity = mController.get();
        // the update dialog may come first: wait for the version check's stored answer
        Host.awaitUntil(() -> Host.versionCheckStored(mActivity));
    }
}
