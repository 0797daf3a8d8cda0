/*
 * Checks the singleton parser that turns an edit field's text into commands. It makes one list per
 * line of text, talk commands for plain runs and gag commands for emoji image spans, and it checks
 * which talk characters the voice can say. The parse helper wraps a string in a fresh EditText,
 * and describe flattens the result into a bracketed string, so each expectation is one readable
 * comparison. describe is public so other tests can print commands the same way.
 */
package com.taldavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

import com.taldavan.application.Common;
import com.taldavan.model.Emoji;
import com.taldavan.ui.controls.EmojiImageSpan;

import net.solderel.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {

    private final CommandParser mParser = CommandParser.getInstance();

    @Test
    public void eachLineIsAListAndBlankTextMakesNoCommand() {
        // A whitespace-only line gives an empty list rather than being dropped, and the trailing
        // newline still yields a final empty list, so three line breaks make four lists.
        assertEquals("[[talk Hello], [], [talk Bye], []]", parse("Hello\n  \nBye\n"));
        assertEquals("[[]]", parse(" "));
    }

    @Test
    public void emojiOfOneAndTwoCharsBecomeGagsInTextOrder() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        // Index 1 holds a one-char emoji and indices 4 to 5 hold a two-char surrogate pair,
        // matching the span ranges set below.
        SpannableStringBuilder ssb = new SpannableStringBuilder("a\u231Bb \uD83D\uDE09");
        ssb.setSpan(span(Common.Pack.KOLOBOK, "wink"), 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The later span is attached first, so the expected output shows that gags follow text
        // position rather than attach order. The space at index 3 leaves no trace in the talk
        // value b.
        ssb.setSpan(span(Common.Pack.SOUTH_PARK, "time"), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(ssb);
        assertEquals("[[talk a, gag time, talk b, gag wink]]", describe(mParser.parse(text)));
    }

    @Test
    public void onlyTalkTextIsCheckedForSymbolsTheVoiceCanSay() {
        // Cyrillic, Latin, punctuation and digits all pass, and the gag's emoji value is not held
        // to the talk rule.
        assertTrue(mParser.checkCommandsValidSymbols(commands(new Command("talk", "Привет, world! 42?"),
                new Command("gag", "\uD83D\uDE09"))));
        // One unsayable talk command, here CJK text, fails the whole set even though the other
        // command is fine.
        assertFalse(mParser.checkCommandsValidSymbols(commands(new Command("talk", "fine"), new Command("talk", "日本"))));
    }

    private static EmojiImageSpan span(Common.Pack pack, String value) {
        // The value check makes sure the lookup returned the emoji the span is meant to carry.
        Emoji emoji = Emoji.getEmojiByValue(pack, true, value);
        assertEquals(value, emoji.getValue());
        return new EmojiImageSpan(RuntimeEnvironment.getApplication(), emoji);
    }

    private static ArrayList<ArrayList<Command>> commands(Command... line) {
        ArrayList<ArrayList<Command>> commands = new ArrayList<>();
        commands.add(new ArrayList<>(Arrays.asList(line)));
        return commands;
    }

    private String parse(String value) {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setText(value);
        return describe(mParser.parse(text));
    }

    public static String describe(ArrayList<ArrayList<Command>> commands) {
        StringBuilder text = new StringBuilder("[");
        for (ArrayList<Command> line : commands) {
            // A length above 1 means something already follows the opening bracket, so every list
            // after the first gets a comma. An empty first list already makes the length 3, for
            // example "[[]" followed by ", [".
            text.append(text.length() > 1 ? ", [" : "[");
            for (int i = 0; i < line.size(); i++) {
                text.append(i > 0 ? ", " : "").append(line.get(i).type).append(' ').append(line.get(i).value);
            }
            text.append(']');
        }
        return text.append(']').toString();
    }
}
