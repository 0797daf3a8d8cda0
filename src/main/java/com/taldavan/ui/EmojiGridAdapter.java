/*
 * Shows a list of emojis in a grid of fixed-size image cells. Each tap is reported to the caller's
 * OnEmojiClickListener and then sent as a Google Analytics event. A touch listener dims a cell to
 * half alpha while it is pressed and restores full alpha on release, cancel, or when the finger
 * moves off the cell. It returns false so the click still fires.
 */
package com.taldavan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldavan.R;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.Emoji;

import java.util.List;

class EmojiGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Emoji> mEmojis;
    private final OnEmojiClickListener mOnEmojiClickListener;

    /**
     * Bounds of the most recently pressed cell, shared by every cell. ACTION_MOVE relies on
     * ACTION_DOWN having set it first.
     */
    private Rect mRect;

    public EmojiGridAdapter(Context c, List<Emoji> emojis, OnEmojiClickListener onEmojiClickListener) {
        mContext = c;
        mEmojis = emojis;
        mOnEmojiClickListener = onEmojiClickListener;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View emojiView;
        if (convertView == null) {
            // The fixed emoji_size is applied only to newly inflated views; recycled views keep
            // the layout params they already have.
            final int emojiSize = mContext.getResources().getDimensionPixelSize(R.dimen.emoji_size);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflating without a parent gives the view no layout params, so square AbsListView
            // params are set explicitly. This is also why the lint warning is suppressed.
            emojiView = inflater.inflate(R.layout.emoji_item, null);
            emojiView.setLayoutParams(new AbsListView.LayoutParams(emojiSize, emojiSize));
        } else {
            emojiView = convertView;
        }
        final Emoji emoji = mEmojis.get(position);
        // The drawable is reloaded on every bind, so a recycled cell always shows the emoji for
        // its current position.
        final Drawable emojiDrawable = ResourcesCompat.getDrawable(mContext.getResources(), emoji.getBigDrawable(), null);
        ((ImageView) emojiView).setImageDrawable(emojiDrawable);
        // New listeners are attached on every bind, capturing this position's emoji, so a recycled
        // cell never reports the emoji it showed before.
        emojiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller is notified first. The tap is then tracked under category
                // "emo_choose" with action "emo_" followed by the emoji value, for example
                // "emo_smile" for the value "smile".
                mOnEmojiClickListener.clickEmoji(emoji);
                Tracker tracker = TaldavanApplication.getInstance().getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("emo_choose")
                        .setAction(String.format("emo_%s", emoji.getValue()))
                        .build());
            }
        });
        emojiView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageAlpha(0x80);
                        mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageAlpha(0xFF);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Finger left the item: restore the alpha
                        if (!mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                            ((ImageView) v).setImageAlpha(0xFF);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // runs.
                return false;
            }
        });
        return emojiView;
    }

    @Override
    public int getCount() {
        return mEmojis.size();
    }

    @Override
    public Emoji getItem(int i) {
        return mEmojis.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Callback through which the hosting screen receives the emoji the user tapped.
     */
    public interface OnEmojiClickListener {

        void clickEmoji(Emoji emoji);

    }

}
