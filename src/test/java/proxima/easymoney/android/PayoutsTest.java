/*
 * Exercises the payouts tab and PayPage against the backend stub: tier labels and costs, the
 * merchant sheet, field checks, the order request and its server replies, an offline order, a
 * scanned address and the payout history. setUp opens tab 2 and waits for the tier list. earn
 * credits the customer on the server, then has the app sync and waits for the local account to
 * match. choose opens a tier's merchant sheet, selects a merchant by its label and taps Next,
 * returning what that started; PayPage is then built from that intent. enter fills both boxes and
 * taps Next, and alert and dialogText read whatever dialog the page showed last.
 */
package proxima.easymoney.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import proxima.easymoney.stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayoutsTest extends AppTestSupport {

    /**
     * ROWS and NAMES pair by index: NAMES[i] is the label inside the row ROWS[i].
     */
    static final int[] ROWS = {R.id.merchantViewone, R.id.merchantViewtwo, R.id.merchantViewthree, R.id.merchantViewfour, R.id.merchantViewfive, R.id.merchantViewsix};
    static final int[] NAMES = {R.id.merchantViewoneLogoLabel, R.id.merchantViewtwoLogoLabel, R.id.merchantViewthreeLogoLabel, R.id.merchantViewfourLogoLabel, R.id.merchantViewfiveLogoLabel, R.id.merchantViewsixLogoLabel};
    /**
     * A well-formed address used both as the scanned value and as an accepted case.
     */
    static final String ADDRESS = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";

    Backend server;
    MainActivity activity;
    String id;

    @Before
    public void setUp() throws Exception {
        server = backend();
        activity = startMain();
        id = Cache.getStoredString(activity, Dictionary.CUSTOMER_ID);
        activity.mTabHost.setCurrentTab(2);
        // The tier list only becomes visible after the server replies.
        waitFor(() -> activity.findViewById(R.id.paylist).getVisibility() == View.VISIBLE);
    }

    private void earn(int credits) {
        server.credit(id, credits);
        activity.syncBalance();
        // The wait compares with credits itself, so it holds only when the balance was zero before
        // this call.
        waitFor(() -> Account.get(activity).getCredits() == credits);
    }

    private Dialog merchantSheet(int tile) {
        activity.findViewById(tile).performClick();
        // The sheet opens after an asynchronous step; waiting for a merchant row tells it apart
        // from any earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.merchantone) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses a tier and a merchant, as the user does, and returns what Next started. */
    private Intent choose(int tile, String merchant) {
        Dialog sheet = merchantSheet(tile);
        for (int i = 0; i < ROWS.length; i++) {
            // Every row is checked; if no label matches, no merchant is selected and Next starts
            // nothing.
            if (((TextView) sheet.findViewById(NAMES[i])).getText().toString().equals(merchant)) {
                sheet.findViewById(ROWS[i]).performClick();
            }
        }
        sheet.findViewById(R.id.nextmerchantbutton).performClick();
        // Null when Next started nothing, for example when the credits do not cover the tier.
        return shadowOf(activity).getNextStartedActivity();
    }

    private PayPage payPage(Intent intent) {
        return Robolectric.buildActivity(PayPage.class, intent).setup().get();
    }

    private void enter(PayPage page, String first, String second) {
        ((EditText) page.findViewById(R.id.editTextTextEmailAddress)).setText(first);
        ((EditText) page.findViewById(R.id.secondBox)).setText(second);
        // Next checks both boxes locally before any confirmation dialog appears.
        page.findViewById(R.id.buttonNext).performClick();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String dialogText(int viewId) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
    }

    @Test
    public void tiersShowAmountsAndCostsInDollars() {
        // Costs are 100 credits per dollar in this locale: $5 costs 500 and $50 costs 5000.
        assertEquals("$5", text(activity, R.id.payoutOneLabel));
        assertEquals("500 Credits", text(activity, R.id.payoutOneCredits));
        assertEquals("$50", text(activity, R.id.payoutFourLabel));
        assertEquals("5000 Credits", text(activity, R.id.payoutFourCredits));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void euroTiersPutTheSymbolAfterTheAmount() {
        assertEquals("EUR", Account.get(activity).getCurrency());
        assertEquals("10€", text(activity, R.id.payoutTwoLabel));
        assertEquals("1100 Credits", text(activity, R.id.payoutTwoCredits));
    }

    @Test
    public void merchantSheetLeadsToPayPageOnlyWhenCreditsCoverTheCost() {
        Dialog sheet = merchantSheet(R.id.pay5);
        assertEquals("PayPal", ((TextView) sheet.findViewById(R.id.merchantViewoneLogoLabel)).getText().toString());
        assertEquals("No Venmo account? Create one", ((TextView) sheet.findViewById(R.id.merchantViewthreeLabel)).getText().toString());
        // This tier's sheet hides its fourth merchant slot.
        assertEquals(View.GONE, sheet.findViewById(R.id.merchantfour).getVisibility());
        // The link in the second row opens an outside web site.
        sheet.findViewById(R.id.herebuttontwo).performClick();
        assertEquals("https://www.amazon.com", shadowOf(activity).getNextStartedActivity().getDataString());
        sheet.findViewById(R.id.merchantViewone).performClick();
        sheet.findViewById(R.id.nextmerchantbutton).performClick();
        // With no credits, Next starts nothing and shows a dialog with an OK button instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).isShown());

        earn(500);
        activity.findViewById(R.id.buttonRedeemone).performClick();
        Intent pay = choose(R.id.pay5, "Venmo");
        // Amount and credits travel as strings, together with the rule the page uses to check its
        // fields.
        assertEquals("5", pay.getStringExtra("amount"));
        assertEquals("500", pay.getStringExtra("credits"));
        assertEquals("namenumber", pay.getStringExtra("merchantFieldValidation"));
    }

    @Test
    public void merchantPayoutChecksFieldsThenDeductsTheCredits() {
        // 600 credits leave 100 after one 500-credit payout, too few for a second one.
        earn(600);
        PayPage page = payPage(choose(R.id.pay5, "PayPal"));
        assertEquals("Enter your PayPal email", text(page, R.id.textOne));
        // A one-field merchant hides the second box.
        assertEquals(View.GONE, page.findViewById(R.id.secondBox).getVisibility());

        // "ann@" fails the email check before anything is sent.
        enter(page, "ann@", "");
        assertEquals("Invalid PayPal email", alert());

        enter(page, "ann@mail.example", "");
        // The confirm dialog repeats what was entered, and OK sends the order.
        assertEquals("ann@mail.example", dialogText(R.id.confirmEmailText));
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        // No second payout can be ordered while this one is pending.
        assertFalse(page.findViewById(R.id.buttonNext).isEnabled());
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.messageforuser) != null);
        assertEquals(page.getString(R.string.successthree), dialogText(R.id.messageforuser));
        // The server deducted 500: 600 − 500 = 100.
        assertEquals(100, server.balance(id));
        waitFor(() -> Account.get(page).getCredits() == 100);

        // The balance no longer covers a second one: the server's reason is shown.
        enter(page, "ann@mail.example", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.firstzone) != null);
        assertEquals("You need 500 credits for this payout.", dialogText(R.id.firstzone));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.secondzone).getVisibility());

        // A reply that is neither GOOD nor FAIL gives the generic alert.
        Cache.storeString(page, Dictionary.CUSTOMER_ID, "unknown");
        enter(page, "ann@mail.example", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.secondzone) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.secondzone).getVisibility());
    }

    @Test
    public void offlinePayoutGivesTheOrderButtonBack() {
        earn(500);
        PayPage page = payPage(choose(R.id.pay5, "PayPal"));
        // A null active network makes the app treat itself as offline.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        enter(page, "ann@mail.example", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        // The order is not sent: a toast appears, Next is enabled again and the server balance
        // stays 500.
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> page.findViewById(R.id.buttonNext).isEnabled());
        assertEquals(500, server.balance(id));
    }

    @Test
    public void twoFieldMerchantNamesTheFieldsThatFailed() {
        earn(500);
        PayPage page = payPage(choose(R.id.pay5, "Amazon"));
        assertEquals("Enter your full name", text(page, R.id.textSecondBox));

        enter(page, "nope", "4");
        // When both fields fail, the message names both; with a valid email, only the name "4"
        // fails.
        assertEquals("Invalid email and full name", alert());
        enter(page, "ann@mail.example", "4");
        assertEquals("Invalid full name", alert());
        enter(page, "ann@mail.example", "Ann Lee");
        // The confirm dialog also shows the second field.
        assertEquals("Ann Lee", dialogText(R.id.confirmSecondBoxText));
    }

    @Test
    public void bitcoinPayoutTakesAScannedAddress() {
        earn(1000);
        // 1000 credits cover the $10 tier.
        PayPage page = payPage(choose(R.id.pay10, "Bitcoin"));
        View scan = page.findViewById(R.id.buttonScan);
        assertEquals(View.VISIBLE, scan.getVisibility());

        // With the camera permission already granted, the scan button starts the Scan activity
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        Intent scanIntent = shadowOf(page).getNextStartedActivity();
        Scan scanner = Robolectric.buildActivity(Scan.class, scanIntent).setup().get();
        // The scanned text adds a scheme prefix and splits the address with a space; the page is
        // expected to receive the bare address.
        scanner.callback.barcodeResult(new BarcodeResult(new Result("bitcoin:" + ADDRESS.substring(0, 10) + " " + ADDRESS.substring(10), null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        // The scanner's result intent is handed back to the page as its activity result.
        shadowOf(page).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(ADDRESS, text(page, R.id.editTextTextEmailAddress));

        // Next shows part two, with the address and the amount line.
        page.findViewById(R.id.buttonNext).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.partTwo).getVisibility());
        assertEquals(ADDRESS, text(page, R.id.btcOneValue));
        assertEquals("0.00025000 BTC   -  $10", text(page, R.id.btcTwoValue));

        page.findViewById(R.id.buttonNextBtc).performClick();
        // The order button is disabled while the request runs; on success the balance drops from
        // 1000 to 0.
        assertFalse(page.findViewById(R.id.buttonNextBtc).isEnabled());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageforuser) != null);
        assertEquals(page.getString(R.string.successthreebitcoin), dialogText(R.id.messageforuser));
        assertEquals(0, server.balance(id));
    }

    @Test
    public void bitcoinAddressRule() {
        earn(1000);
        PayPage page = payPage(choose(R.id.pay10, "Bitcoin"));
        // Refused cases: empty, a wrong first character, too short, and a character that is not
        // allowed.
        String[] refused = {"", "2BoatSLRHtKNngkdXEeobR76b53LETtpyT", "1BoatSLRHtKNngkdXEeobR76b", "1BoatSLRHtKNngkdXEeobR76b53LETtpy!"};
        for (String address : refused) {
            ShadowAlertDialog.reset();
            enter(page, address, "");
            // The address is the failure message, so a failing case names itself.
            assertEquals(address, page.getString(R.string.invalidbtc), alert());
        }
        String[] accepted = {ADDRESS, "3J98t1WpEZ73CNmQviecrnyiWrnqRhWNLy", "bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq"};
        for (String address : accepted) {
            ShadowAlertDialog.reset();
            enter(page, address, "");
            assertNull(address, ShadowAlertDialog.getLatestAlertDialog());
            // Going back returns to part one, so the next address starts from the same state.
            page.findViewById(R.id.buttonPrevBtc).performClick();
        }
    }

    @Test
    public void historyListsPayoutsWithTheirStatus() {
        SegmentedButton segments = (SegmentedButton) activity.findViewById(R.id.segmented);
        // Segment 1 is the history; with no payouts it shows the empty notice and hides the tier
        // list.
        segments.getChildAt(1).performClick();
        waitFor(() -> activity.findViewById(R.id.nopayouts).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.paylist).getVisibility());

        earn(500);
        PayPage page = payPage(choose(R.id.pay5, "PayPal"));
        enter(page, "ann@mail.example", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        // The server balance reaching 0 shows the payout was recorded before the history is
        // fetched.
        waitFor(() -> server.balance(id) == 0);

        // Tapping the segment again fetches the history, which now holds one pending payout.
        segments.getChildAt(1).performClick();
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("$5 payout - PayPal", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.pending)).getText().toString().endsWith(" - Pending"));

        // Segment 0 brings back the tier list and hides the history.
        segments.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paylist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.payouts).getVisibility());
    }
}
