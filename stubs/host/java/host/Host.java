// The host's part, played by Robolectric (see below).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldavan.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The host's part, played by Robolectric: runs the main looper while the app waits for the network,
 * and reads what the screen shows.
 */
public final class Host {
    private Host() {
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void awaitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the version check that the activity runs at start has stored its answer or shown a dialog. */
    public static void awaitVersionCheck(final Activity activity) {
        awaitUntil(() -> dialogText() != null || versionCheckStored(activity));
    }

    /** Whether the version check has stored the backend's answer. */
    public static boolean versionCheckStored(Activity activity) {
        return activity.getSharedPreferences("com.taldavan.fb", Activity.MODE_PRIVATE)
                .contains("com.taldavan.fb.PREVIOUS_VERSION");
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    public static String videoPath(Activity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.toon_player)).getVideoPath();
    }

    public static boolean isGenerating(Activity activity) {
        return activity.findViewById(R.id.generation_progress).getVisibility() == View.VISIBLE;
    }

    /** What the screen shows, a line each. */
    public static String describe(Activity activity) {
        View status = activity.findViewById(R.id.toon_status);
        String statusIcon = status.getBackground() == null ? "none"
                : activity.getResources().getResourceEntryName(shadowOf(status.getBackground()).getCreatedFromResId());
        return "status: " + (isGenerating(activity) ? "generating" : "not generating")
                + ", controls " + (activity.findViewById(R.id.toon_controls).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", status icon " + statusIcon + "\n"
                + "message: " + ((TextView) activity.findViewById(R.id.message_text)).getText() + "\n"
                + "animate button: " + (activity.findViewById(R.id.animate_button).isEnabled() ? "enabled" : "disabled") + "\n"
                + "video: " + videoPath(activity) + "\n"
                + "dialog: " + dialogText() + "\n"
                + "toast: " + ShadowToast.getTextOfLatestToast();
    }
}
