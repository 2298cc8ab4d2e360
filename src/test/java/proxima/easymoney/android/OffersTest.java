/*
 * Exercises the offers tab of MainActivity against the backend stub: the daily check-in, the
 * popular-offer card, the email task, the native offer list, the other offer and share entries,
 * referrals and a suspended account. Server state is read or changed through the Backend methods
 * balance, clicked, credit and suspend. Several tests make the app fetch again by setting the
 * UPDATE_BALANCE cache flag and switching tabs, then wait on a cached value or on view text.
 * Screens built from recorded intents share the app cache with MainActivity, so a flag written in
 * one is seen by the other.
 */
package proxima.easymoney.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import proxima.easymoney.stubs.AdNetworkOfferwall;
import proxima.easymoney.stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends AppTestSupport {

    Backend server;
    MainActivity activity;
    String id;

    @Before
    public void setUp() throws Exception {
        server = backend();
        activity = startMain();
        // The customer id is the key for every server-side query below.
        id = Cache.getStoredString(activity, Dictionary.CUSTOMER_ID);
    }

    private void tap(int viewId) {
        activity.findViewById(viewId).performClick();
    }

    @Test
    public void checkInRewardsOnceADay() {
        // The first check-in credits 50 and shows a rewards dialog once the balance label updates.
        tap(R.id.checkinview);
        waitFor(() -> text(activity, R.id.balance).equals("50 Credits"));
        Dialog rewards = ShadowDialog.getLatestDialog();
        assertTrue(rewards.isShowing());
        rewards.findViewById(R.id.okbutton).performClick();

        tap(R.id.checkinview);
        // A second tap on the same day is answered with an alert instead of a reward.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You have already checked in today. Come back tomorrow!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Still 50, so the second tap added no credits on the server.
        assertEquals(50, server.balance(id));
    }

    @Test
    public void popularOfferShowsPlaysOpensAndMovesOn() {
        View card = activity.findViewById(R.id.popularview);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Word Quest", text(activity, R.id.popularTitle));
        assertEquals("Reach level 10", text(activity, R.id.popularDesc));
        assertEquals("+250", text(activity, R.id.popularPayout));
        OffersFragment offers = screen(activity, "offers");
        // The card plays a sound when shown; the player only reaches STARTED because backend()
        // gave Robolectric's player a media length.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(offers.mp).getState());
        // The card image loads asynchronously, so the test waits until a real bitmap is set.
        waitFor(() -> offers.popularImage.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) offers.popularImage.getDrawable()).getBitmap() != null);

        // A tap opens the offer's URL and advances the card to the next offer.
        card.performClick();
        assertEquals("https://offers.example/word-quest", shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> card.getVisibility() == View.VISIBLE && text(activity, R.id.popularTitle).equals("Farm Days"));

        // The backend serves three offers: the second tap moves to the third, and the third tap
        // leaves none, so the card is hidden.
        card.performClick();
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        card.performClick();
        settle();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void emailTaskRefusesBadDetailsThenRewardsOnce() {
        tap(R.id.emailTask);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The email task runs as its own activity, built from the intent MainActivity recorded.
        EmailTask task = Robolectric.buildActivity(EmailTask.class, intent).setup().get();

        ((EditText) task.findViewById(R.id.name)).setText("");
        ((EditText) task.findViewById(R.id.email)).setText("not-an-email");
        // An empty name with a malformed address is refused on the spot with an alert.
        task.findViewById(R.id.buttonValidate).performClick();
        assertEquals("Invalid details", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) task.findViewById(R.id.name)).setText("Ann Lee");
        ((EditText) task.findViewById(R.id.email)).setText("ann@mail.example");
        task.findViewById(R.id.buttonValidate).performClick();
        // EMAILTASK is set once the reward is granted; the server then holds 20 credits.
        waitFor(() -> Cache.getStoredBoolean(task, "EMAILTASK"));
        assertEquals(20, server.balance(id));
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        assertTrue(task.isFinishing());

        // Leaving tab 0 and coming back makes the offers tab refresh, showing the new balance and
        // hiding the completed task.
        activity.mTabHost.setCurrentTab(1);
        activity.mTabHost.setCurrentTab(0);
        waitFor(() -> text(activity, R.id.balance).equals("20 Credits"));
        assertEquals(View.GONE, activity.findViewById(R.id.emailTask).getVisibility());
    }

    @Test
    public void nativeOfferListShowsOffersAndOpensTheTappedOne() {
        tap(R.id.nativeview);
        NewOfferwall wall = Robolectric.buildActivity(NewOfferwall.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) wall.findViewById(R.id.list);
        // The adapter is only set once the offers have arrived from the backend.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        // getView builds row 1, the second offer, directly, without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Farm Days", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals("Install and open", ((TextView) row.findViewById(R.id.pending)).getText().toString());
        assertEquals("+80", ((TextView) row.findViewById(R.id.payoutvalue)).getText().toString());

        // Clicking position 1 opens that offer's URL and reports the click to the server.
        list.performItemClick(row, 1, 1);
        assertEquals("https://offers.example/farm-days", shadowOf(wall).getNextStartedActivity().getDataString());
        // The click was recorded: the popular offer skips it.
        waitFor(() -> server.clicked(id, "102"));
        // The card must show its first offer before the tap, or the tap reports no offer.
        waitFor(() -> text(activity, R.id.popularTitle).equals("Word Quest"));
        tap(R.id.popularview);
        // Worked example: after Word Quest the next offer would be Farm Days, but it was clicked,
        // so the card goes straight to Budget Planner.
        waitFor(() -> text(activity, R.id.popularTitle).equals("Budget Planner"));
    }

    @Test
    public void otherEntriesOpenTheirTargets() {
        String[] networks = {"SSA", "Fyber", "Adxmi", "video ad"};
        int[] entries = {R.id.ssaview, R.id.fyberview, R.id.adxmiview, R.id.videoView};
        // networks and entries pair by index, so each entry's started intent must carry the
        // matching NETWORK extra.
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i]);
            Intent wall = shadowOf(activity).getNextStartedActivity();
            assertEquals(networks[i], wall.getStringExtra(AdNetworkOfferwall.NETWORK));
        }
        // The offerwall stub shows a single text view naming the network it was started for.
        AdNetworkOfferwall fyber = Robolectric.buildActivity(AdNetworkOfferwall.class,
                new Intent(activity, AdNetworkOfferwall.class).putExtra(AdNetworkOfferwall.NETWORK, "Fyber")).setup().get();
        assertEquals("The Fyber offerwall\n\nNo offers here: ad networks are not part of this build.",
                ((TextView) ((ViewGroup) fyber.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        tap(R.id.reviewTask);
        // The review entry opens the store page for the app's own package.
        assertEquals("market://details?id=proxima.easymoney.android", shadowOf(activity).getNextStartedActivity().getDataString());

        // Granted before the share tap; the share is expected to start the Facebook activity with
        // the app link in its extras.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        tap(R.id.facebookView);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertTrue(share.getExtras().toString().contains("https://moneyapp.example/app"));

        tap(R.id.shareWinView);
        settle();
        // The share-win entry switches to the invite tab, seen in the activity's title.
        assertEquals("Invite", activity.getTitle().toString());
    }

    @Test
    public void referralRewardsTheReferrerOnceCreditsPassThirty() {
        String referrer = id;
        String code = Cache.getStoredString(activity, Dictionary.REFERAL_CODE);
        // A second device, whose user typed the first one's code.
        activity.getSharedPreferences("EASYMONEY_CACHE", 0).edit().clear().commit();
        Cache.storeString(activity, Dictionary.REFERAL_CODE_OTHER, code);
        MainActivity friend = startMain();
        String friendId = Cache.getStoredString(friend, Dictionary.CUSTOMER_ID);
        // The new customer is registered as referred.
        assertEquals("YES", Cache.getStoredString(friend, "REFERRED"));

        // The friend's 40 credits are given on the server; the flag and tab switch make the app
        // fetch them.
        server.credit(friendId, 40);
        Cache.storeBoolean(friend, "UPDATE_BALANCE", true);
        friend.mTabHost.setCurrentTab(1);
        waitFor(() -> Account.get(friend).getCredits() == 40);
        friend.mTabHost.setCurrentTab(0);
        // Back on tab 0, a balance above 30 pays the referrer and flips REFERRED to NO; the
        // referrer then holds 100.
        waitFor(() -> Cache.getStoredString(friend, "REFERRED").equals("NO"));
        assertEquals(100, server.balance(referrer));
    }

    @Test
    public void suspendedAccountHidesTheRewardedEntries() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fyberview).getVisibility());
        server.suspend(id);
        Cache.storeBoolean(activity, "UPDATE_BALANCE", true);
        activity.mTabHost.setCurrentTab(1);
        // SUSPENDED is cached once the refetch reports the suspension.
        waitFor(() -> Cache.getStoredBoolean(activity, "SUSPENDED"));
        activity.mTabHost.setCurrentTab(0);
        settle();
        // All four rewarded entries are hidden, while the SSA entry stays visible.
        for (int entry : new int[]{R.id.shareWinView, R.id.fyberview, R.id.reviewTask, R.id.emailTask}) {
            assertEquals(View.GONE, activity.findViewById(entry).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ssaview).getVisibility());
    }
}
