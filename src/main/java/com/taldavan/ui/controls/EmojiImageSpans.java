/*
 * Sets each emoji span's drawable alpha, dimming interactive emojis to 96 when interactive emotion
 * is off and leaving all others fully opaque.
 */
package com.taldavan.ui.controls;

import com.taldavan.model.Emoji;

public final class EmojiImageSpans {

    public static void updateInteractiveEmojis(EmojiImageSpan[] spans, boolean interactiveEmotionEnabled) {
        for (EmojiImageSpan span : spans) {
            Emoji emoji = span.getEmoji();
            // Dim interactive emojis when they are not allowed
            int alpha = emoji.getInteractive() && !interactiveEmotionEnabled ? 96 : 255;
            span.getDrawable().setAlpha(alpha);
        }
    }

    /**
     * Only static helpers; the private constructor blocks instantiation.
     */
    private EmojiImageSpans() {
    }
}
