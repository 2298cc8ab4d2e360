package proxima.easymoney.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    /** Starts MainActivity as the launcher does and waits for the customer to exist. */
    static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> !Cache.getStoredString(activity, Dictionary.CUSTOMER_ID).equals(""));
        settle();
        return activity;
    }
}
