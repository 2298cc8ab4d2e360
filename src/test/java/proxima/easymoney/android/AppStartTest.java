/*
 * Robolectric tests of the first and later starts of MainActivity against the Backend stub from
 * backend(), with the inherited AppTestSupport helpers starting the activity and waiting for
 * replies. Each test finds the customer id in the cache the activity wrote and checks the server's
 * balance or the header text.
 */
package proxima.easymoney.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proxima.easymoney.stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    Backend server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    @Test
    public void startOpensFourTabsEachWithItsScreen() {
        MainActivity activity = startMain();

        int[] views = {R.id.checkinview, R.id.codeText, R.id.segmented, R.id.version};
        String[] titles = {"Offers", "Invite", "Payouts", "Settings"};
        // Visits the tabs from last to first, so every tab, the first one included, is reached by
        // a real switch; each must set its own title and show its own view.
        for (int i = 3; i >= 0; i--) {
            activity.mTabHost.setCurrentTab(i);
            settle();
            assertEquals(titles[i], activity.getTitle().toString());
            assertNotNull(titles[i], activity.findViewById(views[i]));
        }
    }

    @Test
    public void firstStartRegistersTheDeviceAndShowsItsBalance() {
        MainActivity activity = startMain();
        String id = Cache.getStoredString(activity, Dictionary.CUSTOMER_ID);

        // The registration reply created the customer with no credits and a referral code of "EM"
        // followed by the id.
        assertEquals(0, server.balance(id));
        assertEquals("EM" + id, Cache.getStoredString(activity, Dictionary.REFERAL_CODE));
        assertEquals("0 Credits", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void laterStartKeepsTheCustomerAndSyncsTheBalance() {
        MainActivity first = startMain();
        String id = Cache.getStoredString(first, Dictionary.CUSTOMER_ID);
        server.credit(id, 40);

        // A second activity shares the cache, so it finds the customer id and only syncs; the 40
        // credited on the server must reach the header.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((TextView) second.findViewById(R.id.balance)).getText().toString().equals("40 Credits"));
        assertEquals(id, Cache.getStoredString(second, Dictionary.CUSTOMER_ID));
    }

    @Test
    public void openingATabAfterUpdateBalanceShowsTheNewBalance() {
        MainActivity activity = startMain();
        server.credit(Cache.getStoredString(activity, Dictionary.CUSTOMER_ID), 75);
        // Opening the Payouts tab (index 2) with this flag set must fetch the new balance and
        // clear the flag.
        Cache.storeBoolean(activity, "UPDATE_BALANCE", true);

        activity.mTabHost.setCurrentTab(2);
        waitFor(() -> ((TextView) activity.findViewById(R.id.balance)).getText().toString().equals("75 Credits"));
        assertEquals(false, Cache.getStoredBoolean(activity, "UPDATE_BALANCE"));
    }
}
