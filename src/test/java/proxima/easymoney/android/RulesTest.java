/*
 * Checks the app's reply and input handling with Robolectric: parsing an XML reply into single
 * values, lists and a name/value map, storing that map and reading it back as strings, booleans,
 * ints and longs, the validators' accept and reject cases, and the payout list rows' texts and
 * logos. The test methods share only the REPLY constant.
 */
package proxima.easymoney.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    /**
     * TITLE and AMOUNT each appear twice, and the first TITLE holds an escaped ampersand, so the
     * parsers' handling of duplicates and entities can be checked.
     */
    static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE><DESCRIPTION>GOOD</DESCRIPTION>"
            + "<TITLE>A &amp; B</TITLE><BTCAMOUNT>0.1</BTCAMOUNT><AMOUNT>5</AMOUNT><TITLE>C</TITLE><AMOUNT>10</AMOUNT>"
            + "<SUSPENDED>true</SUSPENDED><REFERRED>YES</REFERRED><USC_BALANCE>120</USC_BALANCE></RESPONSE>";

    @Test
    public void xmlReadsElementsListsAndNameValues() {
        // A missing element is expected to give an empty string, not null.
        assertEquals("", XML.parseElement("MISSING", REPLY));
        assertEquals("A & B", XML.parseElement("TITLE", REPLY));
        // Every occurrence is expected, in document order.
        assertEquals(Arrays.asList("5", "10"), XML.parseElements("AMOUNT", REPLY));
        assertEquals(Arrays.asList("A & B", "C"), XML.parseElements("TITLE", REPLY));

        // In the map a repeated name keeps its last value (AMOUNT is 10, not 5), and the RESPONSE
        // root is expected to be left out.
        Map<String, String> values = XML.parseXMLNameValues(REPLY);
        assertEquals("GOOD", values.get("DESCRIPTION"));
        assertEquals("120", values.get("USC_BALANCE"));
        assertEquals("10", values.get("AMOUNT"));
        assertFalse(values.containsKey("RESPONSE"));
    }

    @Test
    public void cacheDefaultsAndReplyValuesReadBackInEveryForm() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is stored, each getter is expected to give its empty default.
        assertEquals("", Cache.getStoredString(context, "REFERRED"));
        assertFalse(Cache.getStoredBoolean(context, "SUSPENDED"));
        assertEquals(0, Cache.getStoredInt(context, "USC_BALANCE"));
        assertEquals(0, Cache.getStoredLong(context, "timeReg"));

        Cache.storeNameValues(context, XML.parseXMLNameValues(REPLY));
        // The same stored "true" is expected to read back both as text and as a boolean.
        assertEquals("true", Cache.getStoredString(context, "SUSPENDED"));
        assertTrue(Cache.getStoredBoolean(context, "SUSPENDED"));
        assertEquals("YES", Cache.getStoredString(context, "REFERRED"));
        // Account is expected to read its credits from the stored USC_BALANCE of 120.
        assertEquals(120, Account.get(context).getCredits());
        // A value that is no number reads as 0.
        assertEquals(0, Cache.getStoredInt(context, "REFERRED"));

        Cache.storeLong(context, "timeReg", 1500L);
        assertEquals(1500L, Cache.getStoredLong(context, "timeReg"));
    }

    @Test
    public void validatorRules() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Validator.isValidEmail(context, "ann@mail.example"));
        for (String email : new String[]{"", "ann", "ann@", "@mail.example", "ann lee@mail.example"}) {
            // Each failing input is passed as the assert message, so a failure names the input
            // that broke.
            assertFalse(email, Validator.isValidEmail(context, email));
        }
        // Names are expected to allow spaces, apostrophes, hyphens and accented letters, and to
        // reject blanks, single letters, digits and symbols.
        for (String name : new String[]{"Ann Lee", "O'Neil", "José-María"}) {
            assertTrue(name, Validator.isValidName(context, name));
        }
        for (String name : new String[]{"", "   ", "A", "Ann3", "Ann@Lee"}) {
            assertFalse(name, Validator.isValidName(context, name));
        }
        // Name-or-number values are expected to allow underscores, digits, plus signs and spaces,
        // but not one lone character, "@" or "!".
        for (String value : new String[]{"ann_lee", "Ann-Lee-7", "+44 7700 900123"}) {
            assertTrue(value, Validator.isValidNameNumber(context, value));
        }
        for (String value : new String[]{"", "a", "ann@lee", "ann lee!"}) {
            assertFalse(value, Validator.isValidNameNumber(context, value));
        }
    }

    @Test
    public void payoutRowsShowCurrencyStatusAndOnlyTheirOwnLogo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The logo path is one that Backend serves as a picture, resolved against the server
        // address given in the easymoney.server system property.
        String logo = URI.create(System.getProperty("easymoney.server")).resolve("/img/paypal.png").toString();
        backend();
        ArrayList<String> none = new ArrayList<>(Arrays.asList("", "", ""));
        PayoutsAdapter rows = new PayoutsAdapter(context, R.layout.payoutsrow, new ArrayList<>(Arrays.asList("t0", "t1", "t2")),
                new ArrayList<>(Arrays.asList("5", "10", "20")), none, new ArrayList<>(Arrays.asList("0", "1", "2")),
                new ArrayList<>(Arrays.asList("GBP", "GBP", "GBP")), none, new ArrayList<>(Arrays.asList("", logo, "")),
                new ArrayList<>(Arrays.asList("", "PayPal", "")));
        // Expected texts: a row whose name entry is not empty gets " - PayPal" appended, and
        // status codes 0, 1 and 2 read as Pending, Paid and In review.
        String[] amounts = {"£5 payout", "£10 payout - PayPal", "£20 payout"};
        String[] statuses = {"t0 - Pending", "t1 - Paid", "t2 - In review"};
        View row = null;
        for (int i = 0; i < 3; i++) {
            // Each call hands back the previous row as the view to reuse, so the later rows are
            // drawn on a recycled view.
            row = rows.getView(i, row, null);
            assertEquals(amounts[i], ((TextView) row.findViewById(R.id.amount)).getText().toString());
            assertEquals(statuses[i], ((TextView) row.findViewById(R.id.pending)).getText().toString());
        }
        // The last row has no logo: its recycled view shows the default, not the row before's logo.
        settle();
        // Idling the main looper for a second lets work posted to it finish before the image is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Drawable shown = ((ImageView) row.findViewById(R.id.imageView1)).getDrawable();
        assertEquals(R.drawable.checkinnew, shadowOf(shown).getCreatedFromResId());
    }
}
