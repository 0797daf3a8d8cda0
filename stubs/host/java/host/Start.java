// The start: the app in its host, with the backend stand-in (see below).
package host;

import android.view.View;
import android.widget.TextView;

import com.taldavan.R;
import com.taldavan.ui.CreateToonActivity;

import backend.ToonBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The start: runs the backend stand-in, then the launcher activity under Robolectric through the
 * app's own Application. With -Dmessage=... it types the message, presses Animate, waits for the
 * answer and prints what the screen shows. Run it with: mvn -q test -Dtest=Start -Dmessage="Hello"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ToonBackend backend = ToonBackend.withDefaultData(Paths.get("target/backend"));
        backend.start();
        try {
            final CreateToonActivity activity = Robolectric.buildActivity(CreateToonActivity.class).setup().get();
            Host.awaitVersionCheck(activity);
            String message = System.getProperty("message");
            if (message != null) {
                ((TextView) activity.findViewById(R.id.message_text)).setText(message.replace("\\n", "\n"));
                View animate = activity.findViewById(R.id.animate_button);
                // a tap on a disabled button does nothing; performClick() alone would still run its listener
                if (animate.isEnabled() && animate.performClick()) {
                    Host.awaitUntil(() -> !Host.isGenerating(activity));
                }
            }
            System.out.println(Host.describe(activity));
        } finally {
            backend.stop();
        }
    }
}
