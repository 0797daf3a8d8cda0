/*
 * Edit text that reports back key presses to an optional listener before the input method sees
 * them, and offers helpers to read spans over the whole text and to set the text again.
 */
package com.taldavan.ui.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class ExtEditText extends AppCompatEditText {

    private OnBackPressListener mOnBackPressedListener;

    public ExtEditText(Context context) {
        super(context);
    }

    public ExtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressListener(OnBackPressListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }

    /**
     * Searches from 0 to the current length, so it returns every span of the given type in the
     * text.
     */
    public <T> T[] getSpans(Class<T> type) {
        Editable s = getEditableText();
        return s.getSpans(0, s.length(), type);
    }

    public void resetText() {
        // Set the current editable again so that its spans are re-applied
        setText(getEditableText());
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // The event's action is not checked, so the listener runs for each back key event seen
        // here, press and release alike; the event then still goes to super, so default handling
        // is not suppressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPress();
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackPressListener {
        void onBackPress();
    }

}
