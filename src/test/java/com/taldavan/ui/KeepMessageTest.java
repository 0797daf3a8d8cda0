/*
 * Checks that a rendered toon survives a stop and restart of the activity. It also checks that a
 * newly created activity restores the message text, its emoji span and the last video.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.taldavan.R;
import com.taldavan.model.Toon;
import com.taldavan.ui.controls.EmojiImageSpan;
import com.taldavan.ui.controls.ExtEditText;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepMessageTest extends AppTestBase {

    @Test
    public void messageComesBackOnCreateAndVideoOnRestart() {
        startActivity();
        type("Hi");
        tapEmoji("wink");
        type("\nthere");
        animate();
        String video = Toon.getInstance().getLastVideoPath();

        // The player's path is cleared while stopped, so the check after restart proves the
        // activity sets it again.
        mController.pause().stop();
        ((android.widget.VideoView) mActivity.findViewById(R.id.toon_player)).setVideoPath(null);
        mController.restart().start().resume();
        assertEquals(video, Host.videoPath(mActivity));
        // After the restart the status shows the play icon, so the video waits to be played.
        assertEquals(R.drawable.ic_play_state,
                shadowOf(mActivity.findViewById(R.id.toon_status).getBackground()).getCreatedFromResId());

        mController.pause().stop().destroy();
        startActivity();
        assertEquals("Hi\uD83D\uDE09\nthere", messageText().getText().toString());
        // The restored text carries one span for the emoji, not only its characters.
        EmojiImageSpan[] spans = ((ExtEditText) messageText()).getSpans(EmojiImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals("wink", spans[0].getEmoji().getValue());
        assertEquals(video, Host.videoPath(mActivity));
    }
}
