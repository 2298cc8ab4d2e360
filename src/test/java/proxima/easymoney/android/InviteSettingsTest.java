/*
 * Drives the invite and settings tabs of a started MainActivity, and the support screens it leads
 * to, under Robolectric, checking which intent each control starts. setUp starts the shared
 * backend, launches MainActivity and reads the referral code the app stored during start-up, so
 * the tests can build the expected share text and mail body from it. The sheet helper opens an
 * action sheet, taps one of its buttons and returns whatever activity that tap started. A null
 * return means nothing was started, which is what the third button of both sheets is expected to
 * do.
 */
package proxima.easymoney.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteSettingsTest extends AppTestSupport {

    MainActivity activity;
    String code;

    @Before
    public void setUp() throws Exception {
        backend();
        activity = startMain();
        // Read only after startMain's wait for a customer id, so the code stored during start-up
        // is in place; the tests embed it in the texts they expect.
        code = Cache.getStoredString(activity, Dictionary.REFERAL_CODE);
    }

    /** Opens the action sheet with the given control and taps the button at index. */
    private Intent sheet(int control, int index) {
        activity.findViewById(control).performClick();
        // The sheet appears through the main looper, so it is given time to show before the latest
        // dialog is taken.
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(sheet).isCancelableOnTouchOutside());
        // The sheet's buttons are the children of the first view in its content frame, so index 0
        // is the top button.
        LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(index).performClick();
        settle();
        // Every button, including the one that starts nothing, must close the sheet.
        assertFalse(sheet.isShowing());
        // getNextStartedActivity consumes the recorded intent, or gives null when the tap started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inviteSharesTheCodeByWhatsAppOrSms() {
        // Tab 1 is the invite tab; settle lets its screen load before the code text is read.
        activity.mTabHost.setCurrentTab(1);
        settle();
        // The spaces on both sides check that the code stands as a separate word in the text.
        assertTrue(text(activity, R.id.codeText).contains(" " + code + " "));
        String message = "Earn money with offers on Easy Money! Use my code " + code + " when you sign up: https://moneyapp.example/app";

        // Both share buttons must carry the same message text, one in EXTRA_TEXT and one in
        // sms_body.
        Intent whatsApp = sheet(R.id.button1, 0);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(message, whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        Intent sms = sheet(R.id.button1, 1);
        assertEquals("smsto:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));

        assertNull(sheet(R.id.button1, 2));
    }

    @Test
    public void settingsOpenLinksScreensAndHelp() {
        // Tab 3 is the settings tab.
        activity.mTabHost.setCurrentTab(3);
        settle();
        assertEquals("version 1.0", text(activity, R.id.version));

        activity.findViewById(R.id.terms).performClick();
        // Each click is checked straight after it, because each getNextStartedActivity call takes
        // one intent off the queue.
        assertEquals("https://site.example/tc.php", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.privacy).performClick();
        assertEquals("https://site.example/pp.php", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.how).performClick();
        assertEquals(How.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tour).performClick();
        assertEquals(Tour.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertEquals(ProblemsCredits.class.getName(), sheet(R.id.help, 0).getComponent().getClassName());
        assertEquals(ProblemsOther.class.getName(), sheet(R.id.help, 1).getComponent().getClassName());
        assertNull(sheet(R.id.help, 2));
    }

    /**
     * The mail intent is wrapped in a chooser; this checks the wrapper and returns the intent
     * inside it.
     */
    private static Intent email(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void supportScreensWriteToSupportWithTheDeviceDetails() {
        // ProblemsOther is built on its own, outside MainActivity, but reads the same app cache
        // that setUp filled, so the referral code is available to it.
        ProblemsOther other = Robolectric.buildActivity(ProblemsOther.class).setup().get();
        assertEquals("Contact us at support@app.example", text(other, R.id.emailbutton));
        other.findViewById(R.id.emailbutton).performClick();
        Intent mail = email(other);
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Other problems", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with brand, model, OS release, app version "1.0", the referral code and
        // a dashed line, one per line in that order.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(Build.BRAND + "\n" + Build.MODEL + "\n" + Build.VERSION.RELEASE + "\n1.0\n" + code + "\n----------\n"));

        other.findViewById(R.id.creditproblems).performClick();
        Intent credits = shadowOf(other).getNextStartedActivity();
        // The intent that the credit-problems control recorded is passed on, so ProblemsCredits is
        // built with the extras it was started with.
        ProblemsCredits problems = Robolectric.buildActivity(ProblemsCredits.class, credits).setup().get();
        problems.findViewById(R.id.emailbutton).performClick();
        assertEquals("Problems getting credits", email(problems).getStringExtra(Intent.EXTRA_SUBJECT));

        // The back control of each of these three screens must finish its activity.
        for (Class<? extends Activity> screen : new Class[]{How.class, Tour.class, ProblemsCredits.class}) {
            Activity opened = Robolectric.buildActivity(screen).setup().get();
            opened.findViewById(R.id.back).performClick();
            assertTrue(opened.isFinishing());
        }
    }
}
