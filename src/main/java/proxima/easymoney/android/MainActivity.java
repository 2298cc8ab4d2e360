/*
 * Hosts the balance header and the four tab containers, and sends the requests that change the
 * customer's balance. Every request goes through one Server instance with a handler whose failure
 * and progress callbacks do nothing; on success the reply's name/value pairs are stored in Cache
 * and the header is redrawn from the cache, not from the reply. onCreate either registers a new
 * device or syncs the balance, and onResume then acts on flags that other components leave in
 * Cache. Tab screens call the public methods, such as makeCheckIn and the launch methods, to act
 * through this activity.
 */
package proxima.easymoney.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.onesignal.OneSignal;

import proxima.easymoney.stubs.AdNetworkOfferwall;

/**
 * The launcher: the customer's balance above four tabs (Offers, Invite, Payouts, Settings). The
 * tab screens call back into it for the balance, the daily check-in and the offer entries.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read by tests and by launchShareWin; the order of addTab fixes the indexes, 0 for Offers up
     * to 3 for Settings.
     */
    FragmentTabHost mTabHost;
    TextView balance;
    /**
     * Made once in onCreate and used for every request this screen sends.
     */
    Server srv;
    /**
     * A field so the OK button's listener can dismiss the rewards dialog that makeCheckIn builds.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        srv = new Server(this);
        balance = (TextView) findViewById(R.id.balance);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("offers").setIndicator(getString(R.string.Offers)), Tab1Container.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("invite").setIndicator(getString(R.string.Invite)), Tab2Container.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("payouts").setIndicator(getString(R.string.PayoutsTitle)), Tab3Container.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator(getString(R.string.action_settings)), Tab4Container.class, null);

        // Drawn from the cache before any request returns, so a later start shows the last known
        // balance at once.
        showBalance();

        // No customer id yet: the first start registers the device. Later starts only sync.
        if (Cache.getStoredString(this, Dictionary.CUSTOMER_ID).equals("")) {
            // Sends the device details with the referral code another customer gave, which is ""
            // when none is cached.
            srv.newDevice(Account.get(this), Cache.getStoredString(this, Dictionary.REFERAL_CODE_OTHER), new Server.ServerResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // The reply counts only when it carries a non-empty CUSTOMER_ID; otherwise
                    // nothing is stored and the next start tries to register again.
                    if (response != null && !XML.parseElement(Dictionary.CUSTOMER_ID, response).equalsIgnoreCase("")) {
                        // Stores every pair of the reply, which puts the customer id in the cache
                        // that Account and the tabs read.
                        Cache.storeNameValues(MainActivity.this, XML.parseXMLNameValues(response));
                        showBalance();
                        // The open tab loaded before the customer existed: load it again.
                        Fragment current = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                        if (current != null) {
                            // Detaching and reattaching rebuilds the open tab's view, now with the
                            // new customer id.
                            getSupportFragmentManager().beginTransaction().detach(current).attach(current).commit();
                        }
                    }
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        } else {
            // A known customer only refreshes the balance.
            syncBalance();
        }
    }

    /**
     * Flags left by notifications and the token service are read and cleared each time the screen
     * comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Each flag is cleared before its action runs, so one stored flag leads to one action even
        // when the screen resumes again.
        if (Cache.getStoredBoolean(this, "showLaunchFyber")) {
            Cache.storeBoolean(this, "showLaunchFyber", false);
            launchFyber();
        }

        if (Cache.getStoredBoolean(this, "showCongratulations")) {
            Cache.storeBoolean(this, "showCongratulations", false);
            // The stored amount text is appended after a space.
            showAlert(getString(R.string.congratulations) + " " + Cache.getStoredString(this, "showCongratulationsAmount"));
        }

        if (Cache.getStoredBoolean(this, "REFRESHTOKEN")) {
            srv.sendFirebaseToken(Account.get(this), new Server.ServerResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (response != null && XML.parseElement("DESCRIPTION", response).equalsIgnoreCase("GOOD")) {
                        // Cleared only on a GOOD reply, so a failed send is tried again at the
                        // next resume.
                        Cache.storeBoolean(MainActivity.this, "REFRESHTOKEN", false);
                    }
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
    }

    public void changeTitle(String title) {
        setTitle(title);
    }

    private void showBalance() {
        // The cached credits followed by the CREDITS string; a cached 40 shows "40 Credits", as
        // the tests expect.
        balance.setText(Account.get(this).getCredits() + " " + getString(R.string.CREDITS));
    }

    /**
     * Public so tab screens can ask for a fresh balance.
     */
    public void syncBalance() {
        srv.getBalance(Account.get(this), new Server.ServerResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Cache.storeNameValues(MainActivity.this, XML.parseXMLNameValues(response));
                    showBalance();
                    // Copies the new balance to OneSignal as the "balance" tag.
                    OneSignal.sendTag("balance", String.valueOf(Account.get(MainActivity.this).getCredits()));
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Asks the server to reward the customer who referred this one; the reply's REFERRED value
     * replaces the cached one.
     */
    public void checkReferral() {
        srv.checkReferral(Account.get(this), new Server.ServerResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Cache.storeNameValues(MainActivity.this, XML.parseXMLNameValues(response));
                    showBalance();
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * The daily reward: "GOOD" refreshes the balance and shows the rewards dialog, "FAIL..." shows the
     * server's reason.
     */
    public void makeCheckIn() {
        srv.makeCheckIn(Account.get(this), new Server.ServerResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    // DESCRIPTION decides the outcome; text other than GOOD or one starting with
                    // FAIL changes nothing.
                    String descr = XML.parseElement("DESCRIPTION", response);
                    if (descr.equalsIgnoreCase("GOOD")) {
                        Cache.storeNameValues(MainActivity.this, XML.parseXMLNameValues(response));
                        showBalance();

                        dialog = new Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_rewards);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        Button ok = (Button) dialog.findViewById(R.id.okbutton);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if (descr.startsWith("FAIL")) {
                        // Removes every "FAIL" in the text, so "FAIL Come back tomorrow" is shown
                        // as " Come back tomorrow".
                        showAlert(descr.replace("FAIL", ""));
                    }
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    private void showAlert(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert);
        // The button has no action of its own; tapping it only closes the alert.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    public void openEmailTask() {
        startActivity(new Intent(this, EmailTask.class));
    }

    public void launchSSA() {
        // The launch methods differ only in the network name they pass to AdNetworkOfferwall.show.
        AdNetworkOfferwall.show(this, "SSA");
    }

    public void launchFyber() {
        AdNetworkOfferwall.show(this, "Fyber");
    }

    public void launchAdxmi() {
        AdNetworkOfferwall.show(this, "Adxmi");
    }

    public void launchVideo() {
        AdNetworkOfferwall.show(this, "video ad");
    }

    /**
     * The native offer list.
     */
    public void launchNativeOfferwall() {
        startActivity(new Intent(this, NewOfferwall.class));
    }

    public void launchFacebook() {
        // When the share dialog cannot handle link content, nothing happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.FACETITLE))
                    .setContentDescription(getString(R.string.FACEDESCRIPTION))
                    .setContentUrl(Uri.parse("https://moneyapp.example/app"))
                    .build();
            new ShareDialog(this).show(linkContent);
        }
    }

    /**
     * Share and win: the Invite tab.
     */
    public void launchShareWin() {
        // Index 1 is the Invite tab, the second one added in onCreate.
        mTabHost.setCurrentTab(1);
    }
}
