package proxima.easymoney.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. It starts the backend stand-in, launches MainActivity
 * under Robolectric (the host) against it and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        backend();
        MainActivity activity = startMain();
        System.out.println("==== " + activity.getTitle() + " | balance: " + text(activity, R.id.balance));
        print(activity.findViewById(R.id.realtabcontent), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
