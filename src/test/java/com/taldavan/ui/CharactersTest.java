/*
 * Walks through the character popup: choosing the second slot, switching packs from the strip and
 * deselecting a second avatar by tapping it again. Each step checks the Toon singleton's slots and
 * the preview images, read back as the drawable resource each ImageView was created from. The
 * message text is also checked across a pack switch.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.taldavan.R;
import com.taldavan.application.Common;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.Toon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharactersTest extends AppTestBase {

    @Test
    public void popupSelectsBothSlotsAndAnotherPackBecomesActive() {
        startActivity();
        mActivity.findViewById(R.id.btn_character).performClick();
        View popup = popup();
        GridView grid = (GridView) popup.findViewById(R.id.characters_grid);
        // The kolobok pack offers two avatars, so position 1 is the only other choice.
        assertEquals(2, grid.getAdapter().getCount());

        // the second slot: select, then the preview shows two characters
        popup.findViewById(R.id.layout_right_change_character_popup).performClick();
        tapCharacter(grid, 1);
        assertEquals("thinKolobokWoman", Toon.getInstance().getSecondAvatar().getActor());
        // Both kolobok characters show the same idle drawable in the preview.
        assertPreview(R.drawable.kolobok_calm_idle, R.drawable.kolobok_calm_idle);
        // Text is typed here so the pack switch below can be shown to clear it.
        type("Hello");

        // another pack from the strip, its first avatar in the first slot
        ViewGroup strip = (ViewGroup) popup.findViewById(R.id.buttonContainer);
        // The strip holds three pack buttons, and the one at index 2 switches to SHARARAM.
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(2).performClick();
        assertEquals(Common.getAvatarCollection(Common.Pack.SHARARAM).length, grid.getAdapter().getCount());
        tapCharacter(grid, 0);
        assertEquals(Common.Pack.SHARARAM, TaldavanApplication.getInstance().getSharedData().getActivePack());
        assertEquals("shrNick", Toon.getInstance().getFirstAvatar().getActor());
        // Switching pack drops the second avatar and empties the message as well as changing the
        // first slot.
        assertNull(Toon.getInstance().getSecondAvatar());
        assertEquals("", messageText().getText().toString());
        assertPreview(R.drawable.idle_shr_nick, 0);

        // second slot: tapping the selected avatar again deselects it
        popup.findViewById(R.id.layout_right_change_character_popup).performClick();
        tapCharacter(grid, 1);
        assertPreview(R.drawable.idle_shr_nick, R.drawable.idle_shr_tomato);
        // A second tap on the selected avatar clears the slot and hides the second preview image.
        tapCharacter(grid, 1);
        assertNull(Toon.getInstance().getSecondAvatar());
        assertPreview(R.drawable.idle_shr_nick, 0);
    }

    private static void tapCharacter(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh item view, whose click handler
        // performs the selection.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /** The preview's first and second character images; 0 for a hidden second one. */
    private void assertPreview(int first, int second) {
        ImageView firstImage = (ImageView) mActivity.findViewById(R.id.first_character);
        ImageView secondImage = (ImageView) mActivity.findViewById(R.id.second_character);
        assertEquals(first, shadowOf(firstImage.getDrawable()).getCreatedFromResId());
        assertEquals(second, secondImage.getVisibility() == View.VISIBLE
                ? shadowOf(secondImage.getDrawable()).getCreatedFromResId() : 0);
    }
}
