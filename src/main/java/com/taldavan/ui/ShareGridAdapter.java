/*
 * Backs a grid of share targets: each cell shows one Share's icon and label, reports taps to the
 * supplied OnShareClickListener and then logs an analytics event. getView reuses a recycled cell
 * when given one and otherwise inflates a fixed-size cell, then rebinds every field so a reused
 * cell keeps nothing from its previous position. A touch listener greys the icon background while
 * a finger is down inside the cell, and restores white when the finger lifts, the gesture is
 * cancelled or it moves out. The first position is special: it shows the send button in place of
 * the icon.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldavan.R;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.Share;

final class ShareGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final Share[] mShares;
    private final OnShareClickListener mOnShareClickListener;
    /**
     * Bounds of the cell last pressed, in its parent's coordinates; one field shared by all cells
     * and replaced on each ACTION_DOWN.
     */
    private Rect mRect;

    public ShareGridAdapter(Context context,
                            Share[] shares,
                            OnShareClickListener onShareClickListener) {
        mContext = context;
        mShares = shares;
        mOnShareClickListener = onShareClickListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View gridView = convertView;

        // Only fresh views are sized here; a recycled view keeps the layout params it got when
        // first inflated.
        if (gridView == null) {
            int shareWidth = mContext.getResources().getDimensionPixelSize(R.dimen.share_width);
            int shareHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.share_height);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no parent passed, the inflated root gets no grid layout params, so they are set
            // explicitly on the next line.
            gridView = inflater.inflate(R.layout.share_item, null);
            gridView.setLayoutParams(new AbsListView.LayoutParams(shareWidth, shareHeight));
        }

        final Share share = getItem(position);
        final ImageView shareImageView = (ImageView) gridView.findViewById(R.id.share_image);
        Drawable shareIcon = ResourcesCompat.getDrawable(mContext.getResources(), share.getIconResourceId(), null);
        shareImageView.setImageDrawable(shareIcon);
        TextView shareText = (TextView) gridView.findViewById(R.id.share_text);
        String labelText = mContext.getResources().getString(share.getLabelResourceId());
        shareText.setText(labelText);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnShareClickListener.clickShare(share);

                // Analytics
                Tracker tracker = TaldavanApplication.getInstance().getTracker();
                // The share listener is called before logging; the event action is video_share_
                // followed by the name() of the share's service.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("video_share")
                        .setAction(String.format("video_share_%s", share.getShareService().name()))
                        .build());
            }
        };

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shareImageView.setBackgroundResource(R.color.grey_share);
                        mRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view, so adding its left and top
                        // moves them into mRect's parent space; e.g. a cell spanning 100 to 200
                        // touched at x = 120 tests 220, which is outside and falls through to the
                        // reset.
                        if (mRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            break;
                        }
                        // The touch left the item: fall through to clear the highlight
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        shareImageView.setBackgroundResource(R.color.white);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // on release.
                return false;
            }
        };

        gridView.setOnClickListener(onClickListener);
        gridView.setOnTouchListener(onTouchListener);

        Button sendButton = (Button) gridView.findViewById(R.id.messenger_send_button);
        // A non-clickable button does not consume the touch, so presses on it reach the cell's own
        // listeners.
        sendButton.setClickable(false);
        // Both branches set visibility because views are recycled; without the GONE branch a cell
        // reused from position 0 would keep the button. At position 0 the icon bound above is
        // cleared.
        if (position == 0) {
            sendButton.setVisibility(View.VISIBLE);
            shareImageView.setImageDrawable(null);
        } else {
            sendButton.setVisibility(View.GONE);
        }

        return gridView;
    }

    @Override
    public Share getItem(int i) {
        return mShares[i];
    }

    @Override
    public int getCount() {
        return mShares.length;
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the item id.
        return i;
    }

    public interface OnShareClickListener {
        void clickShare(Share share);
    }
}
