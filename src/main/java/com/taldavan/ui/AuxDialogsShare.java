/*
 * Shows a share dialog with a grid of share services, then sends the last produced toon video or
 * preview to the service the user taps. showShareDialog builds and shows the dialog, and
 * prepareShareGrid attaches an adapter whose click handler does three things: it dispatches to the
 * matching shareVia method, posts share statistics through ToonClient, and dismisses the dialog.
 * Every share method reads its file path or URL from the Toon singleton, so a toon must have been
 * produced before the dialog is used. The picking flag is carried only into the Messenger branch.
 */
package com.taldavan.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.google.android.youtube.player.YouTubeIntents;
import com.taldavan.R;
import com.taldavan.ToonClient;
import com.taldavan.application.Common;
import com.taldavan.model.Share;
import com.taldavan.model.ShareRequestData;
import com.taldavan.model.Toon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

final class AuxDialogsShare {

    /**
     * Request code passed to MessengerUtils.shareToMessenger when a new share is started, so the
     * hosting activity can recognise the returned result by this value.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;

    private AuxDialogsShare() {
    }

    /**
     * Inflates dialog_share as the dialog body and adds a cancel button that just dismisses it.
     * The picking flag is passed through unchanged to the grid's click handler.
     */
    public static void showShareDialog(final Activity activity, final boolean picking) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialoglayout = (LinearLayout) inflater.inflate(R.layout.dialog_share, null);
        builder.setView(dialoglayout);
        builder.setCancelable(true)
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // The dialog is created before the grid is prepared because the click handler needs this
        // instance to dismiss it after a share.
        final AlertDialog alert = builder.create();
        prepareShareGrid(dialoglayout, picking, activity, alert);
        alert.show();
    }

    /**
     * Wires the share grid inside dialoglayout to Common.SHARES. Each click runs the share,
     * reports it, and closes alertDialog.
     */
    private static void prepareShareGrid(View dialoglayout, final boolean picking, final Activity activity, final AlertDialog alertDialog) {
        final ShareGridAdapter shareGridAdapter = new ShareGridAdapter(activity, Common.SHARES, new ShareGridAdapter.OnShareClickListener() {
            @Override
            public void clickShare(Share share) {
                // A service with no case here starts no share, but execution still reaches the
                // statistics post and the dismiss below.
                switch (share.getShareService()) {
                    case Hangouts:
                        AuxDialogsShare.shareViaHangouts(activity);
                        break;
                    case WhatsApp:
                        AuxDialogsShare.shareViaWhatsApp(activity);
                        break;
                    case Gallery:
                        AuxDialogsShare.shareViaGallery(activity);
                        break;
                    case Vkontakte:
                        AuxDialogsShare.shareViaVkontakte(activity);
                        break;
                    case Odnoklassniki:
                        AuxDialogsShare.shareOdnoklassniki(activity);
                        break;
                    case Email:
                        AuxDialogsShare.shareViaEmail(activity);
                        break;
                    case Facebook:
                        AuxDialogsShare.shareViaFacebook(activity, picking);
                        break;
                    case MMS:
                        AuxDialogsShare.shareViaMMS(activity);
                        break;
                    case Youtube:
                        AuxDialogsShare.shareViaYoutube(activity);
                        break;
                }
                // Builds the report from the device language code, the fixed platform "android",
                // the enum constant name of the service, and the last video and preview URLs. The
                // report is posted whether or not the share activity actually started.
                ShareRequestData shareRequestData = new ShareRequestData(
                        Locale.getDefault().getLanguage(),
                        "android",
                        share.getShareService().name(),
                        Toon.getInstance().getLastVideoUrl(),
                        Toon.getInstance().getLastPreviewUrl()
                );
                ToonClient.postShareData(activity, shareRequestData);
                alertDialog.dismiss();
            }
        });
        GridView imageGrid = (GridView) dialoglayout.findViewById(R.id.share_grid);
        imageGrid.setAdapter(shareGridAdapter);
    }

    /**
     * Uploads the last video through the YouTube app. The read-storage permission is only checked
     * here, never requested; when it is missing, the shared permission error dialog is shown
     * instead.
     */
    private static void shareViaYoutube(final Context context) {
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (PackageManager.PERMISSION_GRANTED == permission) {
            try {
                File outFile = new File(Toon.getInstance().getLastVideoPath());
                Uri toonUri = getVideoContentUri(context, outFile);
                // The upload intent is given a MediaStore content URI rather than a file path,
                // which is why the file is first resolved or registered through
                // getVideoContentUri.
                Intent intent = YouTubeIntents.createUploadIntent(context, toonUri);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("shareViaYoutube: ", e.getMessage());
                Toast.makeText(context, context.getResources().getString(R.string.toon_failed_youtube),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            AuxDialogs.showPermissionErrorDialog(context);
        }
    }

    /**
     * Maps a file to its MediaStore video content URI. It looks for an existing row whose DATA
     * column equals the absolute path. If there is none and the file exists, it inserts a new row.
     * If the file does not exist either, it returns null.
     */
    private static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            // An existing row with _ID 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (videoFile.exists()) {
            // Only the DATA path is supplied. The returned URI of the new row, which can be null,
            // becomes the result.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on every path after its id has been read; a null cursor from the
        // query skips this.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Sends the last video as MMS without a chooser. The target package starts as the stock
     * messaging app. On KitKat and later it is replaced by the user's default SMS app when one is
     * set, because that API exists only from KitKat.
     */
    private static void shareViaMMS(final Context context) {
        String textMMS = context.getResources().getString(R.string.share_toon);
        File outputFile = new File(Toon.getInstance().getLastVideoPath());
        Uri toonUri = Uri.fromFile(outputFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, toonUri);
        // "sms_body" is the extra that messaging apps read as the prefilled message text.
        intent.putExtra("sms_body", textMMS);
        intent.setType("video/mp4");
        intent.setPackage("com.android.mms");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsPackageName != null) {
                intent.setPackage(defaultSmsPackageName);
            }
        }
        // If no app matches the chosen package, startActivity throws. The exception is swallowed
        // and shown to the user as a toast.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.toon_failed_mms),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When picking is true, the activity was opened by Messenger to pick content, so the share
     * parameters are handed back to Messenger. Otherwise a new share is started with
     * REQUEST_CODE_SHARE_TO_MESSENGER.
     */
    private static void shareViaFacebook(Activity activity, boolean picking) {
        if (picking) {
            MessengerUtils.finishShareToMessenger(activity, Toon.getInstance().getFbMessagerShareParams());
        } else {
            MessengerUtils.shareToMessenger(activity, REQUEST_CODE_SHARE_TO_MESSENGER, Toon.getInstance().getFbMessagerShareParams());
        }
    }

    /**
     * Sends the last preview image as PNG rather than the video. The text is the hangouts message
     * followed by the last video URL, and the intent is aimed at the Hangouts package through a
     * chooser.
     */
    private static void shareViaHangouts(Context context) {
        Intent sendIntent = new Intent();
        File outputFile = new File(Toon.getInstance().getLastPreviewPath());
        Uri toonUri = Uri.fromFile(outputFile);
        String chooseTitle = context.getResources().getString(R.string.share_toon);
        String hangoutsMessage = context.getResources().getString(R.string.hangouts_message);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        sendIntent.setPackage("com.google.android.talk");
        sendIntent.putExtra(Intent.EXTRA_STREAM, toonUri);
        // The URL is concatenated directly onto the message, so any separator has to be part of
        // the message string.
        sendIntent.putExtra(Intent.EXTRA_TEXT, hangoutsMessage + Toon.getInstance().getLastVideoUrl());
        context.startActivity(Intent.createChooser(sendIntent, chooseTitle));
    }

    /**
     * Saves a copy of the last video into the gallery folder on external storage, then asks the
     * media scanner to index it. It needs the read-storage permission; without it, the permission
     * error dialog is shown.
     */
    private static void shareViaGallery(final Context context) {
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (PackageManager.PERMISSION_GRANTED == permission) {
            String folder = context.getResources().getString(R.string.taldavan_gallery_folder);
            String savedToon = context.getResources().getString(R.string.toon_saved);
            String failedToon = context.getResources().getString(R.string.toon_failed);
            String basePath = Environment.getExternalStorageDirectory().toString();
            File directory = new File(basePath, folder);
            // The result of mkdirs is ignored; when the folder already exists it returns false and
            // the copy proceeds as normal.
            directory.mkdirs();
            // A random UUID yields names like "Toon" + 36-character UUID + ".mp4", so repeated
            // saves never overwrite an earlier copy.
            String fileName = String.format("Toon%s.mp4", UUID.randomUUID().toString());
            File outFile = new File(Toon.getInstance().getLastVideoPath());
            File dst = new File(directory, fileName);
            try {
                copyFile(outFile, dst);
                // The scan broadcast makes gallery apps see the new file without waiting for a
                // full media rescan.
                Intent intentMediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri content = Uri.fromFile(dst);
                intentMediaScanner.setData(content);
                context.sendBroadcast(intentMediaScanner);
                Toast.makeText(context, savedToon, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(context, failedToon, Toast.LENGTH_SHORT).show();
            }
        } else {
            AuxDialogs.showPermissionErrorDialog(context);
        }
    }

    /**
     * The type message/rfc822 limits the chooser to mail clients. The subject, body text and last
     * video are attached as standard extras.
     */
    private static void shareViaEmail(final Context context) {
        String chooseTitle = context.getResources().getString(R.string.share_toon);
        String emailSubject = context.getResources().getString(R.string.email_subject);
        String emailText = context.getResources().getString(R.string.email_text);
        File outputFile = new File(Toon.getInstance().getLastVideoPath());
        Uri toonUri = Uri.fromFile(outputFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        intent.putExtra(Intent.EXTRA_STREAM, toonUri);
        context.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    /**
     * Sends the last video as mp4. The intent is restricted to the WhatsApp package, so the
     * chooser lists only that app.
     */
    private static void shareViaWhatsApp(final Context context) {
        String chooseTitle = context.getString(R.string.share_toon);
        File outputFile = new File(Toon.getInstance().getLastVideoPath());
        Uri toonUri = Uri.fromFile(outputFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, toonUri);
        context.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    /**
     * Sends the last video to the VK app, reusing the email subject and text strings as the post
     * text.
     */
    private static void shareViaVkontakte(final Context context) {
        String chooseTitle = context.getResources().getString(R.string.share_toon);
        String emailSubject = context.getResources().getString(R.string.email_subject);
        String emailText = context.getResources().getString(R.string.email_text);
        File outputFile = new File(Toon.getInstance().getLastVideoPath());
        Uri toonUri = Uri.fromFile(outputFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.setPackage("com.vkontakte.android");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        intent.putExtra(Intent.EXTRA_STREAM, toonUri);
        context.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    private static void shareOdnoklassniki(Context context) {
        String chooseTitle = context.getResources().getString(R.string.share_toon);
        String emailSubject = context.getResources().getString(R.string.email_subject);
        String emailText = context.getResources().getString(R.string.email_text);
        File outputFile = new File(Toon.getInstance().getLastVideoPath());
        Uri toonUri = Uri.fromFile(outputFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setFlags replaces all existing flags. FORWARD_RESULT makes the target's result go to
        // whichever activity started this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.setType("video/mp4");
        intent.setPackage("ru.ok.android");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        intent.putExtra(Intent.EXTRA_STREAM, toonUri);
        context.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    /**
     * Copies src to dst through a 1024-byte buffer, overwriting dst if it exists. The loop writes
     * only the bytes actually read, and stops when read returns -1 at end of file. Both streams
     * are closed in finally, so an IOException from opening, reading or writing still propagates
     * to the caller after cleanup.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        byte[] buffer = new byte[1024];
        int read;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

}
