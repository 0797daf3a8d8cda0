/*
 * Starts the launcher activity and checks its first state. The app's singleton must be
 * Robolectric's application, the active pack must be KOLOBOK, the first character must show
 * kolobok_calm_idle, and the animate button must be disabled.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.taldavan.R;
import com.taldavan.application.Common;
import com.taldavan.application.TaldavanApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsFirstAvatarOfFirstPackWithAnimateDisabled() {
        assertSame(TaldavanApplication.getInstance(), RuntimeEnvironment.getApplication());
        startActivity();

        assertEquals(Common.Pack.KOLOBOK, TaldavanApplication.getInstance().getSharedData().getActivePack());
        ImageView first = (ImageView) mActivity.findViewById(R.id.first_character);
        // getCreatedFromResId compares the resource the drawable was loaded from, not its pixels.
        assertEquals(R.drawable.kolobok_calm_idle, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertFalse(mActivity.findViewById(R.id.animate_button).isEnabled());
    }
}
