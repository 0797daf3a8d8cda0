/*
 * Types text and taps emoji through the on-screen popup, then checks the edit field, the Toon
 * singleton's commands and whether Animate is enabled.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldavan.CommandParserTest;
import com.taldavan.R;
import com.taldavan.model.Toon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest extends AppTestBase {

    @Test
    public void typedTextAndPopupEmojiBecomeCommandsOneListALine() {
        startActivity();
        type("Hi");
        tapEmoji("wink");
        popup().findViewById(R.id.enter_button).performClick();
        type("there!");
        // The popup's enter button added the line break and its back button removed the
        // exclamation mark, which gives the text checked below.
        popup().findViewById(R.id.back_button).performClick();

        assertEquals("Hi\uD83D\uDE09\nthere", messageText().getText().toString());
        assertEquals("[[talk Hi, gag wink], [talk there]]", CommandParserTest.describe(Toon.getInstance().getCommands()));
        assertTrue(mActivity.findViewById(R.id.animate_button).isEnabled());

        // Whitespace-only text yields no commands, so Animate is disabled.
        messageText().setText("  \n ");
        assertFalse(mActivity.findViewById(R.id.animate_button).isEnabled());
    }
}
