package proxima.easymoney.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import proxima.easymoney.stubs.Backend;

/**
 * Starts the backend stand-in once, at the address that Server reads from easymoney.server, and
 * runs the main looper until the app's HTTP callbacks have arrived.
 */
public class AppTestSupport {

    static Backend backend;

    static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend();
            backend.start(URI.create(System.getProperty("easymoney.server")).getPort());
        }
        // The host creates the manifest's providers; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A device decodes the app's sounds; Robolectric's player needs to be told their length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
        return backend;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests that are not awaited by a condition come back. */
    static void settle() {
        long end = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The screen that a tab's container shows now. */
    static <T extends Fragment> T screen(MainActivity activity, String tab) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag(tab);
        return (T) container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts MainActivity as the launcher does and waits for the customer to exist. */
    static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> !Cache.getStoredString(activity, Dictionary.CUSTOMER_ID).equals(""));
        settle();
        return activity;
    }
}
