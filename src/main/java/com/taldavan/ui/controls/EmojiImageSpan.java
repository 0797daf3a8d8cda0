package com.taldavan.ui.controls;

import android.content.Context;
import android.text.style.ImageSpan;

import com.taldavan.model.Emoji;

public final class EmojiImageSpan extends ImageSpan {

    private final Emoji mEmoji;

    public Emoji getEmoji() {
        return mEmoji;
    }

    /**
     * The emoji is kept so it can be read back.
     */
    public EmojiImageSpan(Context context, Emoji emoji) {
        super(context, emoji.getSmallDrawable(), ALIGN_BOTTOM);
        mEmoji = emoji;
    }
}
