/*
 * Checks every entry of the share dialog under Robolectric. The test grants both storage
 * permissions, registers a fake media store, starts the activity, types a message and animates it.
 * For each position in TARGETS it opens a fresh dialog, clicks that grid cell and checks that the
 * dialog closed and what the click produced: a media-scan broadcast for a saved copy, or a started
 * intent. It then waits for one report per share, and finally checks that the dialog's negative
 * button dismisses it.
 */
package com.taldavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import com.taldavan.R;
import com.taldavan.model.Toon;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest extends AppTestBase {

    /**
     * Indexed by grid position, so the order must match the grid's adapter. Each entry is the
     * package expected on the started intent, or its MIME type when the intent has no package
     * ("message/rfc822"). The null entry marks the position that saves a copy of the video to
     * external storage instead of starting an activity.
     */
    private static final String[] TARGETS = {"com.facebook.orca", "com.google.android.talk", "com.whatsapp", null,
            "com.vkontakte.android", "ru.ok.android", "message/rfc822", "com.android.mms", "com.google.android.youtube"};

    @Test
    public void eachShareTargetStartsItsIntentIsReportedAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's media store, where YouTube's upload looks the video up
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreRow());
        startActivity();
        type("Hello");
        animate();

        // A fresh dialog is opened on each pass because a click closes the dialog, as the check on
        // isShowing requires.
        for (int i = 0; i < TARGETS.length; i++) {
            Dialog dialog = openShareDialog();
            GridView grid = (GridView) dialog.findViewById(R.id.share_grid);
            // Nine matches TARGETS.length, so the grid must offer exactly one cell per expected
            // target.
            assertEquals(9, grid.getAdapter().getCount());
            grid.getAdapter().getView(i, null, grid).performClick();
            assertFalse(dialog.isShowing());
            if (TARGETS[i] == null) {
                // This reads the first broadcast sent during the whole run, so the scan request
                // must be the first broadcast the app sends.
                Intent scan = shadowOf(mActivity.getApplication()).getBroadcastIntents().get(0);
                assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
                File copy = new File(scan.getData().getPath());
                // The copy must sit directly in a "Taldavan" folder under external storage.
                assertEquals(new File(Environment.getExternalStorageDirectory(), "Taldavan"), copy.getParentFile());
                // The copy must hold the same bytes as the file the video player shows; the
                // contents are compared as strings.
                assertEquals(new String(Files.readAllBytes(new File(Host.videoPath(mActivity)).toPath())),
                        new String(Files.readAllBytes(copy.toPath())));
            } else {
                // This pops the oldest intent not yet read, so each click must start exactly one
                // activity or later passes compare the wrong intent.
                Intent started = shadowOf(mActivity).getNextStartedActivity();
                // A chooser wraps the real intent in EXTRA_INTENT, so the check looks at the
                // wrapped intent.
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    started = started.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                // Example: an email share has no package, so its type "message/rfc822" is compared
                // instead.
                assertEquals(TARGETS[i], started.getPackage() != null ? started.getPackage() : started.getType());
                if (i == 1) {
                    // Hangouts gets the preview image attached as a stream
                    assertEquals(Uri.fromFile(new File(Toon.getInstance().getLastPreviewPath())),
                            started.getParcelableExtra(Intent.EXTRA_STREAM));
                }
            }
        }
        // One report is expected per entry, nine in all, including the save-to-storage entry.
        final int shares = TARGETS.length;
        Host.awaitUntil(() -> reports().size() == shares);

        // The cast needs the latest dialog to be a support AlertDialog, which is what getButton is
        // called on.
        AlertDialog dialog = (AlertDialog) openShareDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // awaitUntil runs the main looper until the dialog is gone and fails after 20 seconds.
        Host.awaitUntil(() -> !dialog.isShowing());
    }

    /**
     * The test relies on the activity answering request code 2 with both storage permissions
     * granted by showing the share dialog. That dialog is then taken as the latest one and must be
     * on screen.
     */
    private Dialog openShareDialog() {
        mActivity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Fake media store: any query gets one row holding 42 in its first column. MatrixCursor.addRow
     * throws when the projection has other than one column. Inserts, updates and deletes change
     * nothing.
     */
    private static final class MediaStoreRow extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{42});
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
