/*
 * Builds and shows alert dialogs from static calls. Each public method passes its own message
 * resource to one shared builder, which adds a single OK button. The update prompt builds its own
 * dialog, with an update button that opens the app's store page and a cancel button. Nothing is
 * kept between calls, so any method can run whenever there is a context able to show a dialog.
 */
package com.taldavan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.taldavan.BuildConfig;
import com.taldavan.R;

/**
 * Static helpers behind the app's alerts. Each shows a dialog with its own message.
 */
final class AuxDialogs {

    /**
     * Private, so the class is used only through its static methods.
     */
    private AuxDialogs() {
    }

    public static void showPermissionErrorDialog(Context context) {
        showAlert(context, R.string.permission_error);
    }

    /**
     * fromMessenger tells a Messenger thread's metadata that this version can't read from a
     * backend whose minimum version is above this one. Either way the store page is offered.
     */
    public static void showNeedUpdate(final Activity activity, boolean fromMessenger) {
        // An Activity is taken rather than a plain Context, so the store intent starts from that
        // activity.
        new AlertDialog.Builder(activity)
                .setMessage(fromMessenger ? R.string.need_update_messenger : R.string.need_update_version)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The store link is built from the build's application id, so it follows
                        // whatever id the build was given.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void showWaitGeneration(Context context) {
        showAlert(context, R.string.wait_generation);
    }

    public static void showNoShareAlert(Context context) {
        showAlert(context, R.string.no_share);
    }

    public static void showGenerationError(Context context) {
        showAlert(context, R.string.generation_error);
    }

    public static void showAbuseAlert(Context context) {
        showAlert(context, R.string.abuse);
    }

    public static void showNoInternetConnection(Context context) {
        showAlert(context, R.string.no_internet);
    }

    public static void shownNeedSecondCharacter(Context context) {
        showAlert(context, R.string.need_second_character);
    }

    /**
     * Shared by every one-message alert. The null listener leaves the OK button only dismissing
     * the dialog, and show() both creates and displays it.
     */
    private static void showAlert(Context context, int messageId) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
