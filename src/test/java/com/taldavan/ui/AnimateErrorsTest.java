/*
 * Drives the create-toon screen through error paths around pressing Animate. These cover text the
 * voice can't say, rejected words, a minimum version above this one, the main and reserve render
 * sets going down, a second press during generation, and the per-version settings read at start.
 * Each test changes the versions file or the backend's state around starting the activity. It then
 * checks the dialog text, the toast, the player's path and the backend's cdn folder, which stays
 * empty when nothing was rendered.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.taldavan.R;
import com.taldavan.application.Common;
import com.taldavan.model.Avatar;
import com.taldavan.model.Toon;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnimateErrorsTest extends AppTestBase {

    @Test
    public void unsupportedCharactersBringTheToastAndTheToonIsStillMade() {
        startActivity();
        type("日本 hello");
        animate();
        // The warning is a toast rather than a dialog, so generation goes on and a video still
        // reaches the player.
        assertEquals(mActivity.getString(R.string.language_warning), ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.videoPath(mActivity));
    }

    @Test
    public void rejectedTextBringsTheAbuseAlertAndRendersNothing() {
        startActivity();
        type("you are an idiot");
        animate();
        assertEquals(mActivity.getString(R.string.abuse), Host.dialogText());
        // The empty cdn folder shows the text is rejected before any render is stored.
        assertEquals(0, new File(mTemp.getRoot(), "cdn").list().length);
        assertNull(Host.videoPath(mActivity));
    }

    @Test
    public void minimumVersionAboveThisOneBringsTheUpdateDialog() throws Exception {
        // Written before startActivity, because the version check runs when the activity starts.
        Files.write(mVersionsFile, "{\"minActualVersion\":\"1.2.0\",\"apps\":[]}".getBytes(StandardCharsets.UTF_8));
        startActivity();
        assertEquals(mActivity.getString(R.string.need_update_version), Host.dialogText());
        type("Hello");
        animate();
        // Animate is stopped by the same dialog instead of sending the text, as the empty cdn
        // folder confirms.
        assertEquals(mActivity.getString(R.string.need_update_version), Host.dialogText());
        assertEquals(0, new File(mTemp.getRoot(), "cdn").list().length);
    }

    @Test
    public void mainSetDownTheReserveSetRendersIt() {
        startActivity();
        mBackend.setDown("main", true);
        type("Hello");
        animate();
        assertNull(Host.dialogText());
        // No dialog appears, and the reserve URL prefix shows which set produced the video.
        assertEquals(Toon.getInstance().getLastVideoPath(), Host.videoPath(mActivity));
        assertTrue(Toon.getInstance().getLastVideoUrl().startsWith("http://localhost:18090/reserve/cdn/"));
    }

    @Test
    public void bothSetsDownBringTheGenerationErrorAndBackToIdle() {
        startActivity();
        mBackend.setDown("main", true);
        mBackend.setDown("reserve", true);
        type("Hello");
        animate();
        assertEquals(mActivity.getString(R.string.generation_error), Host.dialogText());
        // The toon controls go back to hidden after the failed generation.
        assertEquals(View.GONE, mActivity.findViewById(R.id.toon_controls).getVisibility());
        assertNull(Host.videoPath(mActivity));
    }

    @Test
    public void animateAgainWhileGeneratingBringsTheWaitDialog() {
        startActivity();
        type("Hello");
        mActivity.findViewById(R.id.animate_button).performClick();
        mActivity.findViewById(R.id.animate_button).performClick();
        // The second click lands while the first generation is running and only shows the wait
        // dialog. The test then waits for that generation so teardown doesn't stop the backend
        // mid-render.
        assertEquals(mActivity.getString(R.string.wait_generation), Host.dialogText());
        Host.awaitUntil(() -> !Host.isGenerating(mActivity));
    }

    @Test
    public void versionCheckAtStartAppliesAndStoresTalkzAndAvatarVisibility() throws Exception {
        // The entry for 1.1.1 wins over the general one, since talkz ends visible while the
        // general entry says false.
        Files.write(mVersionsFile, ("{\"minActualVersion\":\"1.0\",\"apps\":["
                + "{\"version\":\"1.1.1\",\"talkz\":true,\"characters\":{\"thinKolobokWoman\":false}},"
                + "{\"version\":\"general\",\"talkz\":false,\"characters\":{}}]}").getBytes(StandardCharsets.UTF_8));
        Avatar woman = Common.AVATAR_BY_NAME.get("thinKolobokWoman");
        try {
            startActivity();
            assertEquals(View.VISIBLE, mActivity.findViewById(R.id.talkz_container).getVisibility());
            assertFalse(woman.isVisible());
            SharedPreferences prefs = mActivity.getSharedPreferences("com.taldavan.fb", 0);
            // Visibility is stored as the View constant, so the stored int equals VISIBLE, and -1
            // would mean nothing was stored.
            assertEquals(View.VISIBLE, prefs.getInt("com.taldavan.fb.TALKZ_VISIBILITY", -1));

            woman.setVisibility(true);
            // Re-reading the stored preferences hides the avatar again, showing the hidden state
            // was persisted and not only applied in memory.
            Common.readSharedPreference(mActivity);
            assertFalse(woman.isVisible());
        } finally {
            // The avatar object is shared by all tests, so it is always made visible again.
            woman.setVisibility(true);
        }
    }
}
