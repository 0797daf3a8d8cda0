package com.taldavan.ui;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.EditText;

import com.taldavan.BackendConfig;
import com.taldavan.R;
import com.taldavan.application.Common;
import com.taldavan.model.Emoji;
import com.taldavan.model.Toon;

import backend.ToonBackend;
import host.Host;

import net.solderel.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the backend stand-in and the launcher activity. Toon and BackendConfig are singletons that
 * outlive a test, so they are set back to a fresh start's state first.
 */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    protected ToonBackend mBackend;
    protected Path mVersionsFile;
    protected ActivityController<CreateToonActivity> mController;
    protected CreateToonActivity mActivity;

    @Before
    public void startBackend() throws Exception {
        mVersionsFile = mTemp.getRoot().toPath().resolve("versions.json");
        Files.copy(Paths.get("stubs/backend/versions.json"), mVersionsFile);
        mBackend = new ToonBackend(mVersionsFile, Paths.get("stubs/backend/abuse-words.txt"), mTemp.getRoot().toPath());
        mBackend.start();
        resetToon();
        BackendConfig.getInstance().setVersion(BackendConfig.VERSION_MAIN);
    }

    /** Sets the Toon singleton back to a fresh start's state. */
    public static void resetToon() {
        Toon toon = Toon.getInstance();
        toon.setLastVideoPath(null);
        toon.setSecondAvatar(null);
        toon.setFirstAvatar(Common.getAvatarCollection(Common.Pack.KOLOBOK)[0]);
        toon.setCommands(new ArrayList<ArrayList<Command>>());
        toon.saveLastCommands();
    }

    @After
    public void stopBackend() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mBackend.stop();
    }

    /** Starts the activity and waits for the version check it runs at start. */
    protected CreateToonActivity startActivity() {
        mController = Robolectric.buildActivity(CreateToonActivity.class).setup();
        mActivity = mController.get();
        Host.awaitVersionCheck(mActivity);
        return mActivity;
    }

    protected EditText messageText() {
        return (EditText) mActivity.findViewById(R.id.message_text);
    }

    /** Types the text at the cursor. */
    protected void type(String text) {
        messageText().getText().insert(Math.max(messageText().getSelectionStart(), 0), text);
    }

    /** Taps the emoji with this value in the emoji keyboard popup, which it opens first. */
    protected void tapEmoji(String value) {
        mActivity.findViewById(R.id.keyboard_image).performClick();
        GridView grid = (GridView) popup().findViewById(R.id.emoji_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Emoji) grid.getAdapter().getItem(i)).getValue().equals(value)) {
                grid.getAdapter().getView(i, null, grid).performClick();
                return;
            }
        }
        throw new AssertionError("no emoji " + value);
    }

    /** The content of the popup shown last. */
    protected View popup() {
        return shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The share reports the backend has logged, a line each. */
    protected List<String> reports() {
        try {
            Path log = mBackend.getLogFile();
            return Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : Collections.<String>emptyList();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses Animate and waits until the generation has ended. */
    protected void animate() {
        mActivity.findViewById(R.id.animate_button).performClick();
        Host.awaitUntil(() -> !Host.isGenerating(mActivity));
    }
}
