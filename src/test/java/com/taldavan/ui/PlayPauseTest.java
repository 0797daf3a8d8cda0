/*
 * Checks that touching the screen after a render toggles the player between playing and paused.
 * The status icon switches between pause and play, and the toon controls are shown.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.taldavan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayPauseTest extends AppTestBase {

    @Test
    public void tappingTheScreenPlaysAndPausesTheToon() {
        startActivity();
        type("Hello");
        animate();
        ShadowVideoView player = shadowOf((VideoView) mActivity.findViewById(R.id.toon_player));

        tapScreen();
        // The first tap starts playback, shows the pause icon and reveals the toon controls.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(R.drawable.ic_pause_state, statusIcon());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.toon_controls).getVisibility());

        tapScreen();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(R.drawable.ic_play_state, statusIcon());
    }

    private int statusIcon() {
        return shadowOf(mActivity.findViewById(R.id.toon_status).getBackground()).getCreatedFromResId();
    }

    private void tapScreen() {
        View content = mActivity.findViewById(android.R.id.content);
        // The content view's touch listener is called directly, so the view's own event dispatch
        // is bypassed.
        View.OnTouchListener listener = shadowOf(content).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and spot make one tap, and both events go to the
        // listener as a real tap would send them.
        listener.onTouch(content, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(content, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
