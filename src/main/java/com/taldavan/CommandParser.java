/*
 * Turns the text of an EditText, including emoji image spans, into per-line lists of talk and gag
 * commands, and checks talk text against a pattern from resources. parse sorts the spans by their
 * start, then walks the characters once. It keeps a buffer for the current line and an index to
 * the next unmatched span, and flushes the buffer as a talk command at each newline, before each
 * matched emoji and at the final character. The singleton is built when the class loads and reads
 * resources through TaldavanApplication, so that instance must already exist.
 */
package com.taldavan;

import android.text.Editable;
import android.widget.EditText;

import com.taldavan.application.TaldavanApplication;
import com.taldavan.ui.controls.EmojiImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.solderel.Command;

public class CommandParser {

    private final static CommandParser sInstance = new CommandParser();

    private final String mSupportedCharacters;

    public static CommandParser getInstance() {
        return sInstance;
    }

    private CommandParser() {
        this.mSupportedCharacters = TaldavanApplication.getInstance().getResources().getString(R.string.supported_characters);
    }

    /**
     * Example: take the text "hi😀\nyo" with one span over the two-char 😀 whose getUnicode() is
     * that pair. It gives [[talk "hi", gag value], [talk "yo"]]. The emoji is only recognized once
     * its second char is in the buffer, and the lone "\n" trims to nothing, so no talk is added
     * for it.
     */
    public ArrayList<ArrayList<Command>> parse(final EditText editText) {

        final Editable editable = editText
                .getEditableText();
        EmojiImageSpan[] spannableArray = editable.getSpans(0, editable.length(),
                EmojiImageSpan.class);
        Arrays.sort(spannableArray, new Comparator<EmojiImageSpan>() {
            @Override
            public int compare(EmojiImageSpan lhs, EmojiImageSpan rhs) {
                int lhIndex = editable.getSpanStart(lhs);
                int rhIndex = editable.getSpanStart(rhs);
                return lhIndex < rhIndex ? -1 : 1;
            }
        });

        int lineIndex = 0;
        int index = 0;
        int spannableIndex = 0;
        StringBuilder currentText = new StringBuilder();
        ArrayList<ArrayList<Command>> commands = new ArrayList<>();
        commands.add(lineIndex, new ArrayList<Command>());
        Command talkCommand;
        // Each newline adds a new inner list, so a trailing newline leaves an empty last list.
        while (index < editable.length()) {
            currentText.append(editable.charAt(index));
            if ('\n' == editable.charAt(index)) {
                talkCommand = createTalkCommand(currentText.toString());
                if (talkCommand != null) {
                    commands.get(lineIndex).add(talkCommand);
                }
                commands.add(++lineIndex, new ArrayList<Command>());
                currentText = new StringBuilder();
                ++index;
            } else {
                EmojiImageSpan span = null;
                // Only the span at spannableIndex is tested, so emojis are matched strictly in
                // sorted order.
                if (spannableArray.length > spannableIndex) {
                    span = spannableArray[spannableIndex];
                }
                // An empty buffer cannot end with an emoji
                if (span != null && currentText.length() > 0) {

                    int positionLength = 0;
                    switch (currentText.length()) {
                        case 1:
                            break;
                        default:
                            if (currentText.substring(currentText.length() - 2).equals(span.getEmoji().getUnicode()))
                                positionLength = 2;
                            break;
                    }
                    // The one-char match is checked after the two-char one and wins when both
                    // hold.
                    if (currentText.substring(currentText.length() - 1).equals(span.getEmoji().getUnicode()))
                        positionLength = 1;
                    if (positionLength > 0) {
                        String tempString = currentText.substring(0, currentText.length() - positionLength);
                        talkCommand = createTalkCommand(tempString);
                        if (talkCommand != null) {
                            commands.get(lineIndex).add(talkCommand);
                        }
                        commands.get(lineIndex).add(new Command("gag", span.getEmoji().getValue()));
                        ++spannableIndex;
                        currentText = new StringBuilder();
                    }
                }
                // If the last char completed an emoji, the buffer is already empty and nothing is
                // added.
                if (index == editable.length() - 1) {
                    talkCommand = createTalkCommand(currentText.toString());
                    if (talkCommand != null) {
                        commands.get(lineIndex).add(talkCommand);
                    }
                }
                ++index;
            }
        }
        return commands;
    }

    private Command createTalkCommand(String line) {
        String talk = line.trim();
        Command talkCommand = null;
        if (talk.length() > 0) {
            talkCommand = new Command("talk", talk);
        }
        return talkCommand;
    }

    /**
     * mSupportedCharacters is used as a regex that must match each whole talk value. Gag commands
     * are not checked, and an empty list counts as valid.
     */
    public boolean checkCommandsValidSymbols(ArrayList<ArrayList<Command>> commands) {
        boolean isValid = true;

        for (ArrayList<Command> commandStack : commands) {
            for (Command command : commandStack) {
                if (command.type.equalsIgnoreCase("talk") && !command.value.matches(mSupportedCharacters)) {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

}
