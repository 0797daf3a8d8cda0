/*
 * Sends the app's HTTP requests through Ion: posting command JSON for animation, abuse checks and
 * share statistics, fetching versions, and downloading files. Each URL is read from BackendConfig
 * at call time, so a switch to the reserve set applies to the next call. The calls return at once,
 * and the outcome arrives later in the FutureCallback, which forwards exactly one of onSuccess or
 * onError to the caller's handler.
 */
package com.taldavan;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.ShareRequestData;

import java.io.File;
import java.util.UUID;

public class ToonClient {

    public interface ResponseHandler {
        void onSuccess(String response);
        void onError(Exception e);
    }

    public interface DownloadHandler {
        void onSuccess(File file);
        void onError(Exception e);
    }

    /**
     * Serializes the share data to JSON with Gson and only logs the outcome; the caller gets no
     * result or error.
     */
    public static void postShareData(Context context, ShareRequestData shareRequestData) {
        Ion.with(context)
                .load("POST", BackendConfig.getInstance().getToonLogsUrl())
                .setStringBody(new Gson().toJson(shareRequestData))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.e("STAT","failed");
                        } else {
                            Log.e("STAT","ok");
                        }
                    }
                });
    }

    /**
     * Sends commandsJson unchanged as the body, with no explicit timeout, and passes the response
     * body string to onSuccess.
     */
    public static void post(Context context, String commandsJson, final ResponseHandler responseHandler) {
        Ion.with(context)
                .load("POST", BackendConfig.getInstance().getAnimationServerUrl())
                .setStringBody(commandsJson)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            responseHandler.onError(e);
                        } else {
                            responseHandler.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Uses a 5000 ms timeout, so a slow abuse filter ends in onError rather than a long wait.
     */
    public static void postAbuse(Context context, String abuseJson, final ResponseHandler responseHandler) {
        Ion.with(context)
                .load("POST", BackendConfig.getInstance().getToonAbuseFilterUrl())
                .setTimeout(5000)
                .setStringBody(abuseJson)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            responseHandler.onError(e);
                        } else {
                            responseHandler.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Request versions from backend
     *
     * @param context
     * @param responseHandler
     */
    public static void getVersions(Context context, final ResponseHandler responseHandler) {
        Log.e("version", BackendConfig.getInstance().getToonVersionUrl());
        // Uses the same 5000 ms timeout as postAbuse, and the raw response string goes to
        // onSuccess unparsed.
        Ion.with(context)
                .load("GET", BackendConfig.getInstance().getToonVersionUrl())
                .setTimeout(5000)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            responseHandler.onError(e);
                        } else {
                            responseHandler.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Writes to the external cache dir under a random UUID name with fileFormat appended as is, so
     * it must carry its own dot: for example, ".mp4" gives "<uuid>.mp4". Exceptions thrown while
     * setting up the request are caught and sent to the same onError as network failures.
     */
    public static void download(Context context, String url, String fileFormat, final DownloadHandler handler) {
        try {
            File file = new File(TaldavanApplication.getInstance().getExternalCacheDir(), UUID.randomUUID().toString() + fileFormat);
            Ion.with(context)
                    .load(url)
                    .write(file)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File result) {
                            if (e != null) {
                                handler.onError(e);
                            } else {
                                handler.onSuccess(result);
                            }
                        }
                    });
        } catch (Exception e) {
            handler.onError(e);
        }
    }

}
