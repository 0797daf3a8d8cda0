/*
 * Renders a two-line message with an emoji, first with one character and then with two. It checks
 * the script held in the downloaded video, the preview image in the cache and the animate button's
 * icon. With one actor, every command of both lines goes to actor 1. After a second character is
 * chosen in the popup, the first line goes to actor 1 and the second line to actor 2.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageButton;

import com.taldavan.R;
import com.taldavan.model.Toon;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AnimateTest extends AppTestBase {

    @Test
    public void rendersOneThenTwoCharactersAndPlaysTheVideo() throws Exception {
        startActivity();
        type("Hello\nBye");
        tapEmoji("wink");

        animate();
        // The emoji tapped after Bye joins the second line, so gag wink follows talk Bye.
        assertEquals("actors: 1=thinKolobokMan\n1: talk Hello | talk Bye | gag wink\n", renderedScript());
        Toon toon = Toon.getInstance();
        File cache = mActivity.getApplication().getExternalCacheDir();
        // The preview image is written into the app's external cache and is not empty.
        assertEquals(cache, new File(toon.getLastPreviewPath()).getParentFile());
        assertTrue(new File(toon.getLastPreviewPath()).length() > 0);
        // After a render the animate button shows the small blue bubble drawable.
        assertEquals(R.drawable.messenger_bubble_small_blue,
                shadowOf(((ImageButton) mActivity.findViewById(R.id.animate_button)).getDrawable()).getCreatedFromResId());

        // the second character, from the character popup's second slot
        mActivity.findViewById(R.id.btn_character).performClick();
        popup().findViewById(R.id.layout_right_change_character_popup).performClick();
        GridView characters = (GridView) popup().findViewById(R.id.characters_grid);
        // Position 1 of the kolobok grid is thinKolobokWoman, chosen while the right-hand slot is
        // active.
        characters.getAdapter().getView(1, null, characters).performClick();

        animate();
        assertEquals("actors: 1=thinKolobokMan 2=thinKolobokWoman\n1: talk Hello\n2: talk Bye | gag wink\n", renderedScript());
    }

    /** The script the player's video holds, after checking that it was downloaded into the cache. */
    private String renderedScript() throws Exception {
        String path = Host.videoPath(mActivity);
        assertEquals(Toon.getInstance().getLastVideoPath(), path);
        assertEquals(mActivity.getApplication().getExternalCacheDir(), new File(path).getParentFile());
        // The downloaded file is read back as UTF-8 text so it can be compared with the expected
        // script.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
