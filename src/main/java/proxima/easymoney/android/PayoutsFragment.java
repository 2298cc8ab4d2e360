/*
 * Shows four payout tiers, lets the user pick one, lists the merchants for that tier in a bottom
 * dialog, and opens PayPage for the chosen tier and merchant. getCurrencies fills the tier labels
 * from a server response. A tier tap calls getMerchants, which fills the merchant lists and then
 * calls launchMerchantAlert. The dialog's next button checks the account's credits against the
 * tier cost before building the PayPage intent. Tier, merchant and history data are kept as
 * parallel string lists read by position, with the selected and selectedMerchant indexes pointing
 * into them. A segmented control switches between the tier grid and a history list loaded from
 * another server call.
 */
package proxima.easymoney.android;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PayoutsFragment extends Fragment{

    LinearLayout payoutOne;
    LinearLayout payoutTwo;
    LinearLayout payoutThree;
    LinearLayout payoutFour;
    TextView payoutOneLabel;
    TextView payoutTwoLabel;
    TextView payoutThreeLabel;
    TextView payoutFourLabel;
    TextView payoutOneCredits;
    TextView payoutTwoCredits;
    TextView payoutThreeCredits;
    TextView payoutFourCredits;
    Button buttonRedeemone;
    Button buttonRedeemtwo;
    Button buttonRedeemthree;
    Button buttonRedeemfour;
    /**
     * History lists, replaced in full on each History response that has a non-empty DESCRIPTION
     * and then passed together to PayoutsAdapter. They stay null until the History segment has
     * loaded once.
     */
    ArrayList<String> pendings;
    ArrayList<String> statuses;
    ArrayList<String> times;
    ArrayList<String> amounts;
    ArrayList<String> currencies;
    ArrayList<String> emails;
    ArrayList<String> logos;
    ArrayList<String> secondary;
    TextView redeemLabel;
    LinearLayout gapone;
    LinearLayout gaptwo;
    TextView balanceAmount;
    ImageView noPayout;
    LinearLayout pay5;
    LinearLayout pay10;
    LinearLayout pay20;
    LinearLayout pay50;
    /**
     * Per-tier lists from the currency response, where positions 0 to 3 match the four tier boxes.
     * paycredits stays null until that response is parsed, and the tier rows and the dialog's next
     * button check for that null.
     */
    ArrayList<String> paycredits;
    ArrayList<String> payamounts;
    ArrayList<String> paycurrencies;

    /**
     * Per-merchant lists from the merchants response, read by position. Position i is dialog row i
     * and is what selectedMerchant points at, so every list needs an entry for each name shown.
     */
    ArrayList<String> merchantName;
    ArrayList<String> merchantIcon;
    ArrayList<String> merchantLogo;
    ArrayList<String> merchantLink;
    ArrayList<String> merchantAmount;
    ArrayList<String> merchantCurrency;
    ArrayList<String> merchantFee;
    ArrayList<String> merchantResultant;
    ArrayList<String> merchantFieldAmount;
    ArrayList<String> merchantFieldTypes;
    ArrayList<String> merchantFieldValidation;

    /**
     * paylist holds the tier grid and payouts holds the history area. Inside payouts, either list
     * or the nopayouts placeholder is shown, depending on whether the history response had
     * content.
     */
    LinearLayout paylist;
    LinearLayout nopayouts;
    LinearLayout payouts;
    ListView list;
    SegmentedButton buttons;
    /**
     * Shared by showNoPayout and launchMerchantAlert, each of which replaces it. Their listeners
     * dismiss through this field, so each dismisses whichever dialog was stored last when the
     * click happens.
     */
    Dialog dialog;

    /**
     * Rebuilt on each successful History response rather than updated in place.
     */
    PayoutsAdapter payoutsAdapter;
    Server srv;

    /**
     * Tier index 0 to 3, set by the four option methods before the merchant request. The dialog's
     * next button reads it to pick the tier's credits, amount and currency.
     */
    int selected = 0;

    /**
     * Merchant row index 0 to 5, set by the row taps in the merchant dialog. It starts at 0 and is
     * not reset when a new dialog opens.
     */
    int selectedMerchant = 0;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. All view lookups happen later, in onActivityCreated.
        View view = inflater.inflate(R.layout.payouts, container, false);


        return view;
    }

    /**
     * Creates the server helper, starts the currency request, looks up the tier views and wires
     * all click handlers. Views are found through the activity, since the fragment's layout is
     * part of the activity's hierarchy by this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come before getCurrencies, because that method calls srv straight away.
        srv = new Server(getActivity());

        // Runs asynchronously, so the field lookups below happen before the tier labels are
        // filled. Until its response is parsed, paycredits stays null.
        getCurrencies();

        buttonRedeemone = (Button) getActivity().findViewById(R.id.buttonRedeemone);
        buttonRedeemtwo = (Button) getActivity().findViewById(R.id.buttonRedeemtwo);
        buttonRedeemthree = (Button) getActivity().findViewById(R.id.buttonRedeemthree);
        buttonRedeemfour = (Button) getActivity().findViewById(R.id.buttonRedeemfour);

        payoutOne = (LinearLayout) getActivity().findViewById(R.id.payoutOne);

        payoutOneLabel = (TextView) getActivity().findViewById(R.id.payoutOneLabel);
        payoutOneCredits = (TextView) getActivity().findViewById(R.id.payoutOneCredits);

        payoutTwo = (LinearLayout) getActivity().findViewById(R.id.payoutTwo);

        payoutTwoLabel = (TextView) getActivity().findViewById(R.id.payoutTwoLabel);
        payoutTwoCredits = (TextView) getActivity().findViewById(R.id.payoutTwoCredits);

        payoutThree = (LinearLayout) getActivity().findViewById(R.id.payoutThree);

        payoutThreeLabel = (TextView) getActivity().findViewById(R.id.payoutThreeLabel);
        payoutThreeCredits = (TextView) getActivity().findViewById(R.id.payoutThreeCredits);

        payoutFour = (LinearLayout) getActivity().findViewById(R.id.payoutFour);

        payoutFourLabel = (TextView) getActivity().findViewById(R.id.payoutFourLabel);
        payoutFourCredits = (TextView) getActivity().findViewById(R.id.payoutFourCredits);

        redeemLabel = (TextView) getActivity().findViewById(R.id.redeemText);
        gapone = (LinearLayout) getActivity().findViewById(R.id.gapone);
        gaptwo = (LinearLayout) getActivity().findViewById(R.id.gaptwo);

        paylist = (LinearLayout) getActivity().findViewById(R.id.paylist);
        nopayouts = (LinearLayout) getActivity().findViewById(R.id.nopayouts);
        payouts = (LinearLayout) getActivity().findViewById(R.id.payouts);

        list = (ListView) getActivity().findViewById(R.id.list);

        pay5 = (LinearLayout) getActivity().findViewById(R.id.pay5);
        // Ignores taps on the tier rows until the currency response has set paycredits. Tapping
        // before then does nothing, rather than opening a merchant dialog for a tier with no cost
        // loaded.
        pay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(paycredits != null) {
                    firstOptionClicked();
                }
            }
        });

        pay10 = (LinearLayout) getActivity().findViewById(R.id.pay10);
        pay10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(paycredits != null) {
                    secondOptionClicked();
                }
            }
        });

        pay20 = (LinearLayout) getActivity().findViewById(R.id.pay20);
        pay20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(paycredits != null) {
                    thirdOptionClicked();
                }
            }
        });

        pay50 = (LinearLayout) getActivity().findViewById(R.id.pay50);
        pay50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(paycredits != null) {
                    fourOptionClicked();
                }
            }
        });

        // Unlike the tier rows, the redeem buttons call the option methods directly. If no
        // currency data has arrived yet, a null paycredits is handled later by the dialog's next
        // button, which then shows the no-payout dialog.
        buttonRedeemone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstOptionClicked();
            }
        });
        buttonRedeemtwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondOptionClicked();
            }
        });
        buttonRedeemthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdOptionClicked();
            }
        });
        buttonRedeemfour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fourOptionClicked();
            }
        });


        buttons = (SegmentedButton) getActivity().findViewById(R.id.segmented);
        // The listener below treats index 0 as the first label added here and index 1 as History.
        buttons.clearButtons();
        buttons.addButtons(getString(R.string.PayoutsTitle), "History");

        buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                // Going back to the tier view needs no server call: it only swaps visibility. list
                // and nopayouts are left as they are because their parent, payouts, is hidden.
                if(index == 0) {
                    paylist.setVisibility(View.VISIBLE);
                    payouts.setVisibility(View.GONE);
                    redeemLabel.setVisibility(View.VISIBLE);
                    gapone.setVisibility(View.VISIBLE);
                    gaptwo.setVisibility(View.VISIBLE);
                } else if(index== 1) {
                    // A new history request is sent on every tap of the History segment. The views
                    // change only when the response arrives, so the previous screen stays visible
                    // until then.
                    srv.getPayoutsAllMerchants(Account.get(getActivity()), new Server.ServerResponseHandler() {

                        @Override
                        public void onSuccess(String response) {

                            if(response != null) {

                                try {
                                    String description = XML.parseElement("DESCRIPTION", response);
                                    // An empty DESCRIPTION is the signal for no history, which
                                    // selects the else branch with the nopayouts placeholder.
                                    if(!description.equalsIgnoreCase("")) {

                                        times = XML.parseElements("TIME", response);

                                        amounts = XML.parseElements("AMOUNT", response);

                                        pendings = XML.parseElements("PENDING", response);

                                        statuses = XML.parseElements("STATUS", response);

                                        currencies = XML.parseElements("CURRENCY", response);

                                        emails = XML.parseElements("EMAIL", response);

                                        logos = XML.parseElements("LOGO", response);

                                        secondary = XML.parseElements("SECONDARY", response);

                                        // The eight lists are handed over in this fixed order, so
                                        // the adapter's constructor order must match whenever a
                                        // field is added or removed.
                                        payoutsAdapter = new PayoutsAdapter(getActivity(), R.layout.payoutsrow, times, amounts, pendings,
                                                statuses, currencies, emails, logos, secondary);


                                        list.setAdapter(payoutsAdapter);

                                        // Hides the tier grid, redeem label and gap views, and
                                        // shows the payouts container with the list inside it
                                        // instead of the placeholder.
                                        paylist.setVisibility(View.GONE);
                                        payouts.setVisibility(View.VISIBLE);
                                        nopayouts.setVisibility(View.GONE);
                                        redeemLabel.setVisibility(View.GONE);
                                        gapone.setVisibility(View.GONE);
                                        gaptwo.setVisibility(View.GONE);
                                        list.setVisibility(View.VISIBLE);

                                    } else {
                                        // Same layout switch as the success case, except that
                                        // nopayouts is shown and the list is hidden.
                                        redeemLabel.setVisibility(View.GONE);
                                        gapone.setVisibility(View.GONE);
                                        gaptwo.setVisibility(View.GONE);
                                        paylist.setVisibility(View.GONE);
                                        payouts.setVisibility(View.VISIBLE);
                                        nopayouts.setVisibility(View.VISIBLE);
                                        list.setVisibility(View.GONE);
                                    }

                                } catch (Exception ex) {
                                    // Any parsing or view error is only printed, and the
                                    // visibility changes that had not yet run are skipped.
                                    ex.printStackTrace();
                                }
                            }
                        }


                        // A failed request leaves the current screen unchanged, with no message to
                        // the user.
                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });

                }
            }
        });

    }



    /**
     * Highlights tier one by giving its box, button and label the selected drawables and white
     * text, and resets the other three to the plain drawables and the fixed hex label color. It
     * then records the tier and asks for its merchants.
     */
    public void firstOptionClicked() {
        payoutOne.setBackgroundResource(R.drawable.paymentshapeboxblue);
        payoutTwo.setBackgroundResource(R.drawable.paymentshapebox);
        payoutThree.setBackgroundResource(R.drawable.paymentshapebox);
        payoutFour.setBackgroundResource(R.drawable.paymentshapebox);
        buttonRedeemone.setBackgroundResource(R.drawable.buttonroundedtwoblue);
        buttonRedeemtwo.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemthree.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemfour.setBackgroundResource(R.drawable.buttonroundedfour);
        payoutOneLabel.setTextColor(Color.WHITE);
        payoutTwoLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutThreeLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutFourLabel.setTextColor(Color.parseColor("#007ef2"));

        // Set before the request so that the dialog built from its response reads this tier's
        // index. For example, a tap on pay20 sets 2, and the next button then charges
        // paycredits.get(2).
        selected = 0;
        // The tier amount sent to the server is this literal, not payamounts.get(0) from the
        // currency response.
        getMerchants("5");

    }

    /**
     * Same highlight pattern as firstOptionClicked, for tier two. It sets selected to 1 and
     * requests merchants with the literal "10".
     */
    public void secondOptionClicked() {
        payoutTwo.setBackgroundResource(R.drawable.paymentshapeboxblue);
        payoutOne.setBackgroundResource(R.drawable.paymentshapebox);
        payoutThree.setBackgroundResource(R.drawable.paymentshapebox);
        payoutFour.setBackgroundResource(R.drawable.paymentshapebox);
        buttonRedeemtwo.setBackgroundResource(R.drawable.buttonroundedtwoblue);
        buttonRedeemone.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemthree.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemfour.setBackgroundResource(R.drawable.buttonroundedfour);
        payoutTwoLabel.setTextColor(Color.WHITE);
        payoutOneLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutThreeLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutFourLabel.setTextColor(Color.parseColor("#007ef2"));

        selected = 1;
        getMerchants("10");
    }

    /**
     * Same pattern for tier three, with selected set to 2 and the literal "20".
     */
    public void thirdOptionClicked() {
        payoutThree.setBackgroundResource(R.drawable.paymentshapeboxblue);
        payoutTwo.setBackgroundResource(R.drawable.paymentshapebox);
        payoutOne.setBackgroundResource(R.drawable.paymentshapebox);
        payoutFour.setBackgroundResource(R.drawable.paymentshapebox);
        buttonRedeemthree.setBackgroundResource(R.drawable.buttonroundedtwoblue);
        buttonRedeemone.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemtwo.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemfour.setBackgroundResource(R.drawable.buttonroundedfour);
        payoutThreeLabel.setTextColor(Color.WHITE);
        payoutTwoLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutOneLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutFourLabel.setTextColor(Color.parseColor("#007ef2"));

        selected = 2;
        getMerchants("20");
    }

    /**
     * Same pattern for tier four, with selected set to 3 and the literal "50".
     */
    public void fourOptionClicked() {
        payoutFour.setBackgroundResource(R.drawable.paymentshapeboxblue);
        payoutTwo.setBackgroundResource(R.drawable.paymentshapebox);
        payoutOne.setBackgroundResource(R.drawable.paymentshapebox);
        payoutThree.setBackgroundResource(R.drawable.paymentshapebox);
        buttonRedeemfour.setBackgroundResource(R.drawable.buttonroundedtwoblue);
        buttonRedeemone.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemtwo.setBackgroundResource(R.drawable.buttonroundedfour);
        buttonRedeemthree.setBackgroundResource(R.drawable.buttonroundedfour);
        payoutFourLabel.setTextColor(Color.WHITE);
        payoutTwoLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutOneLabel.setTextColor(Color.parseColor("#007ef2"));
        payoutThreeLabel.setTextColor(Color.parseColor("#007ef2"));

        selected = 3;
        getMerchants("50");
    }

    /**
     * Builds and shows a simple dialog whose only control is an OK button that closes it. The next
     * button opens it when the credit check cannot pass.
     */
    public void showNoPayout() {

        dialog = new Dialog(getActivity());
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nopayout);
        // A transparent window background lets only the layout's own shape show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        Button okbutton = (Button) dialog.findViewById(R.id.okbutton);

        okbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismisses through the shared field, which still holds this dialog unless another
                // dialog was created after it.
                dialog.dismiss();

            }

        });

        dialog.show();
    }

    /**
     * Loads the tier amounts and credit costs and writes them into the four tier boxes. The
     * currency symbol and its position come from the cached CURRENCY value.
     */
    public void getCurrencies() {
        srv.getCurrency(Account.get(getActivity()), new Server.ServerResponseHandler() {

            @Override
            public void onSuccess(String response) {

                try {
                    if(response != null) {
                        String description = XML.parseElement("DESCRIPTION", response);
                        // An empty DESCRIPTION means no tier data: the lists are still assigned,
                        // but the labels and paylist are left unchanged.
                        if(!description.equalsIgnoreCase("")) {

                            // The three lists must hold at least four entries each. If one is
                            // shorter, the get call at that index throws, the catch below handles
                            // it, and paylist is never made visible.
                            paycredits  = XML.parseElements("CREDITS", response);
                            payamounts  = XML.parseElements("AMOUNT", response);
                            paycurrencies = XML.parseElements("NAME", response);

                            // These locals shadow the fields, so the callback does not depend on
                            // onActivityCreated having assigned the fields yet.
                            TextView payoutOneLabel = (TextView) getActivity().findViewById(R.id.payoutOneLabel);
                            TextView payoutOneCredits = (TextView) getActivity().findViewById(R.id.payoutOneCredits);
                            TextView payoutTwoLabel = (TextView) getActivity().findViewById(R.id.payoutTwoLabel);
                            TextView payoutTwoCredits = (TextView) getActivity().findViewById(R.id.payoutTwoCredits);
                            TextView payoutThreeLabel = (TextView) getActivity().findViewById(R.id.payoutThreeLabel);
                            TextView payoutThreeCredits = (TextView) getActivity().findViewById(R.id.payoutThreeCredits);
                            TextView payoutFourLabel = (TextView) getActivity().findViewById(R.id.payoutFourLabel);
                            TextView payoutFourCredits = (TextView) getActivity().findViewById(R.id.payoutFourCredits);

                            // GBP puts the symbol in front: an amount "5" with credits "500" shows
                            // "£5" and "500" followed by the CREDITS string. The cached value is
                            // compared without regard to case, so "gbp" matches too.
                            if (Cache.getStoredString(getActivity(), "CURRENCY").equalsIgnoreCase("GBP")) {

                                String currencySymbol = "£";
                                payoutOneLabel.setText(currencySymbol + payamounts.get(0));
                                payoutOneCredits.setText(paycredits.get(0) + " " + getString(R.string.CREDITS));
                                payoutTwoLabel.setText(currencySymbol + payamounts.get(1));
                                payoutTwoCredits.setText(paycredits.get(1) + " " + getString(R.string.CREDITS));
                                payoutThreeLabel.setText(currencySymbol + payamounts.get(2));
                                payoutThreeCredits.setText(paycredits.get(2) + " " + getString(R.string.CREDITS));
                                payoutFourLabel.setText(currencySymbol + payamounts.get(3));
                                payoutFourCredits.setText(paycredits.get(3) + " " + getString(R.string.CREDITS));

                            } else if (Cache.getStoredString(getActivity(), "CURRENCY").equalsIgnoreCase("EUR")) {

                                // EUR puts the symbol after the number, so "5" shows as "5€".
                                String currencySymbol = "€";
                                payoutOneLabel.setText(payamounts.get(0) + currencySymbol);
                                payoutOneCredits.setText(paycredits.get(0) + " " + getString(R.string.CREDITS));
                                payoutTwoLabel.setText(payamounts.get(1) + currencySymbol);
                                payoutTwoCredits.setText(paycredits.get(1) + " " + getString(R.string.CREDITS));
                                payoutThreeLabel.setText(payamounts.get(2) + currencySymbol);
                                payoutThreeCredits.setText(paycredits.get(2) + " " + getString(R.string.CREDITS));
                                payoutFourLabel.setText(payamounts.get(3) + currencySymbol);
                                payoutFourCredits.setText(paycredits.get(3) + " " + getString(R.string.CREDITS));

                            } else {
                                // Any other cached currency falls back to a leading dollar sign,
                                // for example "$5".
                                payoutOneLabel.setText("$" + payamounts.get(0));
                                payoutOneCredits.setText(paycredits.get(0) + " " + getString(R.string.CREDITS));
                                payoutTwoLabel.setText("$" + payamounts.get(1));
                                payoutTwoCredits.setText(paycredits.get(1) + " " + getString(R.string.CREDITS));
                                payoutThreeLabel.setText("$" + payamounts.get(2));
                                payoutThreeCredits.setText(paycredits.get(2) + " " + getString(R.string.CREDITS));
                                payoutFourLabel.setText("$" + payamounts.get(3));
                                payoutFourCredits.setText(paycredits.get(3) + " " + getString(R.string.CREDITS));
                            }

                            // Reached only when all four labels were set without an exception, so
                            // the tier grid appears only when it is fully filled.
                            paylist.setVisibility(View.VISIBLE);

                        }
                    }
                } catch (Exception ex) {
                    // Errors are printed only, leaving the labels in whatever state they had
                    // reached.
                    ex.printStackTrace();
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
     * Requests the merchants for the given tier amount. When the response has a non-empty
     * DESCRIPTION, it fills the eleven merchant lists and opens the merchant dialog; otherwise
     * nothing visible happens.
     */
    public void getMerchants(String amount) {
        System.out.println("iontxuMerchants:"+amount);
        srv.getMerchants(Account.get(getActivity()), amount, new Server.ServerResponseHandler() {

            @Override
            public void onSuccess(String response) {

                if(response != null) {
                    System.out.println("responsegetMerchants:"+ response);

                    try {
                        String description = XML.parseElement("DESCRIPTION", response);
                        if(!description.equalsIgnoreCase("")) {
                            System.out.println("responsegetMerchantsinside:");
                            // All eleven lists are replaced together, so a position means the same
                            // merchant in each list. The lists from an earlier tier are
                            // overwritten.
                            merchantName = XML.parseElements("NAME", response);
                            merchantIcon = XML.parseElements("ICON", response);
                            merchantLogo = XML.parseElements("LOGO", response);
                            merchantLink = XML.parseElements("LINK", response);
                            merchantAmount = XML.parseElements("AMOUNT", response);
                            merchantCurrency = XML.parseElements("CURRENCY", response);
                            merchantFee = XML.parseElements("FEE", response);
                            merchantResultant = XML.parseElements("RESULTANT", response);
                            merchantFieldAmount = XML.parseElements("FIELDNUMBER", response);
                            merchantFieldTypes = XML.parseElements("FIELDTYPES", response);
                            merchantFieldValidation = XML.parseElements("FIELDVALIDATION", response);

                            // Must run after the lists are assigned, because launchMerchantAlert
                            // reads merchantName and merchantIcon straight away to fill the rows.
                            launchMerchantAlert();
                            System.out.println("responsegetMerchants:"+ response);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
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

    /**
     * Builds a full-width dialog pinned to the bottom of the screen with up to six merchant rows.
     * A row tap records selectedMerchant, each row's link button opens that merchant's link, and
     * the next button runs the credit check and starts PayPage.
     */
    public void launchMerchantAlert() {

        dialog = new Dialog(getActivity());
        // As in showNoPayout, the title feature has to be requested before the content view is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_merchants);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        // Asks for the content behind the dialog to be blurred. It then sets the window to full
        // width with height that wraps the content.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Gravity BOTTOM anchors the window to the bottom edge instead of centering it.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        // Final so the row listeners below can make it visible after a row is picked.
        final Button nextmerchantbutton = (Button) dialog.findViewById(R.id.nextmerchantbutton);
        nextmerchantbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The merchant dialog is dismissed first, while the field still holds it.
                // showNoPayout would replace the field, and dismiss would then close the wrong
                // dialog.
                dialog.dismiss();

                //check that having sufficient credits
                if(paycredits != null) {
                    // Guards the index used on paycredits. A value outside 0 to 3 goes to the
                    // no-payout dialog instead of throwing.
                    if(selected >= 0 && selected < 4) {
                        // The tier cost is parsed from its string. For example, with
                        // paycredits.get(2) equal to "2000", an account with 2500 credits
                        // continues to PayPage, while one with 1500 gets the no-payout dialog.
                        if (Account.get(getActivity()).getCredits() >= Integer.parseInt(paycredits.get(selected))) {

                            //send to pay
                            System.out.println("sendtoPay");

                            // Each branch copies the amount, credits and currency at the same
                            // index as selected, so the extras always describe the tier that
                            // passed the credit check.
                            Intent i = new Intent(getActivity(), PayPage.class);
                            if (selected == 0) {
                                i.putExtra("amount", payamounts.get(0));
                                i.putExtra("credits", paycredits.get(0));
                                i.putExtra("currency", paycurrencies.get(0));
                            } else if (selected == 1) {
                                i.putExtra("amount", payamounts.get(1));
                                i.putExtra("credits", paycredits.get(1));
                                i.putExtra("currency", paycurrencies.get(1));
                            } else if (selected == 2) {
                                i.putExtra("amount", payamounts.get(2));
                                i.putExtra("credits", paycredits.get(2));
                                i.putExtra("currency", paycurrencies.get(2));
                            } else if (selected == 3) {
                                i.putExtra("amount", payamounts.get(3));
                                i.putExtra("credits", paycredits.get(3));
                                i.putExtra("currency", paycurrencies.get(3));
                            }

                            // The merchant extras come from position selectedMerchant in every
                            // list. These lists need an entry at that position even for merchants
                            // whose row was never shown.
                            i.putExtra("merchantName", merchantName.get(selectedMerchant));
                            i.putExtra("merchantIcon", merchantIcon.get(selectedMerchant));
                            i.putExtra("merchantLogo", merchantLogo.get(selectedMerchant));
                            i.putExtra("merchantLink", merchantLink.get(selectedMerchant));
                            i.putExtra("merchantAmount", merchantAmount.get(selectedMerchant));
                            i.putExtra("merchantCurrency", merchantCurrency.get(selectedMerchant));
                            i.putExtra("merchantFee", merchantFee.get(selectedMerchant));
                            i.putExtra("merchantResultant", merchantResultant.get(selectedMerchant));
                            i.putExtra("merchantFieldAmount", merchantFieldAmount.get(selectedMerchant));
                            i.putExtra("merchantFieldTypes", merchantFieldTypes.get(selectedMerchant));
                            i.putExtra("merchantFieldValidation", merchantFieldValidation.get(selectedMerchant));

                            // Started from the fragment, so PayPage opens on top of the hosting
                            // activity.
                            startActivity(i);

                        } else {
                            System.out.println("sendtolaunchInsuAlert");
                            // The three else branches all lead to the same dialog: not enough
                            // credits here, and an index out of range or no tier data below.
                            showNoPayout();
                        }
                    } else {
                        System.out.println("sendtolaunchInsuAlert");
                        showNoPayout();
                    }
                } else {
                    System.out.println("sendtolaunchInsuAlert");
                    showNoPayout();
                }
            }

        });

        // Clearing the transformation method removes any text transformation the theme applies,
        // such as all caps, so the button text shows as written in the layout.
        Button buttonOne = (Button) dialog.findViewById(R.id.herebuttonone);
        buttonOne.setTransformationMethod(null);
        Button buttonTwo = (Button) dialog.findViewById(R.id.herebuttontwo);
        buttonTwo.setTransformationMethod(null);
        Button buttonThree = (Button) dialog.findViewById(R.id.herebuttonthree);
        buttonThree.setTransformationMethod(null);
        Button buttonFour = (Button) dialog.findViewById(R.id.herebuttonfour);
        buttonFour.setTransformationMethod(null);
        Button buttonFive = (Button) dialog.findViewById(R.id.herebuttonfive);
        buttonFive.setTransformationMethod(null);
        Button buttonSix = (Button) dialog.findViewById(R.id.herebuttonsix);
        buttonSix.setTransformationMethod(null);

        // Six fixed rows: merchants beyond the sixth are never shown, and rows past the list size
        // keep whatever visibility the layout gives them.
        TextView merchantViewoneLogoLabel = (TextView) dialog.findViewById(R.id.merchantViewoneLogoLabel);
        TextView merchantViewtwoLogoLabel = (TextView) dialog.findViewById(R.id.merchantViewtwoLogoLabel);
        TextView merchantViewthreeLogoLabel = (TextView) dialog.findViewById(R.id.merchantViewthreeLogoLabel);
        TextView merchantViewfourLogoLabel = (TextView) dialog.findViewById(R.id.merchantViewfourLogoLabel);
        TextView merchantViewfiveLogoLabel = (TextView) dialog.findViewById(R.id.merchantViewfiveLogoLabel);
        TextView merchantViewsixLogoLabel = (TextView) dialog.findViewById(R.id.merchantViewsixLogoLabel);

        final ImageView merchantViewoneLogo = (ImageView) dialog.findViewById(R.id.merchantViewoneLogo);
        final ImageView merchantViewtwoLogo = (ImageView) dialog.findViewById(R.id.merchantViewtwoLogo);
        final ImageView merchantViewthreeLogo = (ImageView) dialog.findViewById(R.id.merchantViewthreeLogo);
        final ImageView merchantViewfourLogo = (ImageView) dialog.findViewById(R.id.merchantViewfourLogo);
        final ImageView merchantViewfiveLogo = (ImageView) dialog.findViewById(R.id.merchantViewfiveLogo);
        final ImageView merchantViewsixLogo = (ImageView) dialog.findViewById(R.id.merchantViewsixLogo);

        TextView merchantViewoneLabel = (TextView) dialog.findViewById(R.id.merchantViewoneLabel);
        // One template for every row. Each row's label has its XXXXXX placeholder replaced with
        // that row's merchant name.
        String notinaccount = getString(R.string.notinaccount);
        TextView merchantViewtwoLabel = (TextView) dialog.findViewById(R.id.merchantViewtwoLabel);
        TextView merchantViewthreeLabel = (TextView) dialog.findViewById(R.id.merchantViewthreeLabel);
        TextView merchantViewfourLabel = (TextView) dialog.findViewById(R.id.merchantViewfourLabel);
        TextView merchantViewfiveLabel = (TextView) dialog.findViewById(R.id.merchantViewfiveLabel);
        TextView merchantViewsixLabel = (TextView) dialog.findViewById(R.id.merchantViewsixLabel);

        // merchantone to merchantsix are the row containers made visible when a merchant exists.
        // merchantViewone to merchantViewsix are the tappable boxes whose background marks the
        // selection.
        final LinearLayout merchantone = (LinearLayout) dialog.findViewById(R.id.merchantone);
        final LinearLayout merchanttwo = (LinearLayout) dialog.findViewById(R.id.merchanttwo);
        final LinearLayout merchantthree = (LinearLayout) dialog.findViewById(R.id.merchantthree);
        final LinearLayout merchantfour = (LinearLayout) dialog.findViewById(R.id.merchantfour);
        final LinearLayout merchantfive = (LinearLayout) dialog.findViewById(R.id.merchantfive);
        final LinearLayout merchantsix = (LinearLayout) dialog.findViewById(R.id.merchantsix);

        final LinearLayout merchantViewone = (LinearLayout) dialog.findViewById(R.id.merchantViewone);
        final LinearLayout merchantViewtwo = (LinearLayout) dialog.findViewById(R.id.merchantViewtwo);
        final LinearLayout merchantViewthree = (LinearLayout) dialog.findViewById(R.id.merchantViewthree);
        final LinearLayout merchantViewfour = (LinearLayout) dialog.findViewById(R.id.merchantViewfour);
        final LinearLayout merchantViewfive = (LinearLayout) dialog.findViewById(R.id.merchantViewfive);
        final LinearLayout merchantViewsix = (LinearLayout) dialog.findViewById(R.id.merchantViewsix);

        // Each row tap gives that box the plain drawable and the other five the white one. It then
        // shows the next button and records the row's index, so the last row tapped decides the
        // merchant.
        merchantViewone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                merchantViewone.setBackgroundResource(R.drawable.paymentshapebox);
                merchantViewtwo.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewthree.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfour.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfive.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewsix.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                nextmerchantbutton.setVisibility(View.VISIBLE);
                selectedMerchant = 0;
            }

        });

        merchantViewtwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                merchantViewone.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewtwo.setBackgroundResource(R.drawable.paymentshapebox);
                merchantViewthree.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfour.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfive.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewsix.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                nextmerchantbutton.setVisibility(View.VISIBLE);
                selectedMerchant = 1;
            }

        });

        merchantViewthree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                merchantViewone.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewtwo.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewthree.setBackgroundResource(R.drawable.paymentshapebox);
                merchantViewfour.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfive.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewsix.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                nextmerchantbutton.setVisibility(View.VISIBLE);
                selectedMerchant = 2;
            }

        });

        merchantViewfour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                merchantViewone.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewtwo.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewthree.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfour.setBackgroundResource(R.drawable.paymentshapebox);
                merchantViewfive.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewsix.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                nextmerchantbutton.setVisibility(View.VISIBLE);
                selectedMerchant = 3;
            }

        });

        merchantViewfive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                merchantViewone.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewtwo.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewthree.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfour.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfive.setBackgroundResource(R.drawable.paymentshapebox);
                merchantViewsix.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                nextmerchantbutton.setVisibility(View.VISIBLE);
                selectedMerchant = 4;
            }

        });

        merchantViewsix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                merchantViewone.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewtwo.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewthree.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfour.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewfive.setBackgroundResource(R.drawable.paymentshapeboxwhite);
                merchantViewsix.setBackgroundResource(R.drawable.paymentshapebox);
                nextmerchantbutton.setVisibility(View.VISIBLE);
                selectedMerchant = 5;
            }

        });

        // Row one is filled only when at least one merchant name exists. merchantIcon must hold an
        // entry at the same position, or the get call throws.
        if(merchantName.size() > 0) {
            merchantViewoneLogoLabel.setText(merchantName.get(0));
            // Spaces are encoded as %20 before the string is used as an image URL. For example, "a
            // b.png" becomes "a%20b.png".
            String iconUrl = merchantIcon.get(0).replace(" ", "%20");
            // Strings of 10 characters or fewer are not loaded, so the logo view keeps its layout
            // image.
            if (iconUrl != null && iconUrl.length() > 10) {
                if (merchantViewoneLogo != null) {
                    // Picasso loads the image in the background with corners rounded to radius 10
                    // and no margin. If the load fails, it shows the checkinnew drawable.
                    Picasso.get()
                            .load(iconUrl)
                            .transform(new RoundedCornersTransformation(10, 0))
                            .error(R.drawable.checkinnew)
                            .into(merchantViewoneLogo);
                }
            }
            merchantViewoneLabel.setText(notinaccount.replace("XXXXXX", merchantName.get(0)));
            merchantone.setVisibility(View.VISIBLE);
        }
        // Rows two to six repeat the row-one steps for positions 1 to 5. Each row appears only
        // when merchantName has more entries than that position.
        if(merchantName.size() > 1) {
            merchantViewtwoLogoLabel.setText(merchantName.get(1));
            String iconUrl = merchantIcon.get(1).replace(" ", "%20");
            if (iconUrl != null && iconUrl.length() > 10) {
                if (merchantViewtwoLogo != null) {
                    Picasso.get()
                            .load(iconUrl)
                            .transform(new RoundedCornersTransformation(10, 0))
                            .error(R.drawable.checkinnew)
                            .into(merchantViewtwoLogo);
                }
            }
            merchantViewtwoLabel.setText(notinaccount.replace("XXXXXX", merchantName.get(1)));
            merchanttwo.setVisibility(View.VISIBLE);
        }
        if(merchantName.size() > 2) {
            merchantViewthreeLogoLabel.setText(merchantName.get(2));
            String iconUrl = merchantIcon.get(2).replace(" ", "%20");
            if (iconUrl != null && iconUrl.length() > 10) {
                if (merchantViewthreeLogo != null) {
                    Picasso.get()
                            .load(iconUrl)
                            .transform(new RoundedCornersTransformation(10, 0))
                            .error(R.drawable.checkinnew)
                            .into(merchantViewthreeLogo);
                }
            }
            merchantViewthreeLabel.setText(notinaccount.replace("XXXXXX", merchantName.get(2)));
            merchantthree.setVisibility(View.VISIBLE);
        }
        if(merchantName.size() > 3) {
            merchantViewfourLogoLabel.setText(merchantName.get(3));
            String iconUrl = merchantIcon.get(3).replace(" ", "%20");
            if (iconUrl != null && iconUrl.length() > 10) {
                if (merchantViewfourLogo != null) {
                    Picasso.get()
                            .load(iconUrl)
                            .transform(new RoundedCornersTransformation(10, 0))
                            .error(R.drawable.checkinnew)
                            .into(merchantViewfourLogo);
                }
            }
            merchantViewfourLabel.setText(notinaccount.replace("XXXXXX", merchantName.get(3)));
            merchantfour.setVisibility(View.VISIBLE);
        }
        if(merchantName.size() > 4) {
            merchantViewfiveLogoLabel.setText(merchantName.get(4));
            String iconUrl = merchantIcon.get(4).replace(" ", "%20");
            if (iconUrl != null && iconUrl.length() > 10) {
                if (merchantViewfiveLogo != null) {
                    Picasso.get()
                            .load(iconUrl)
                            .transform(new RoundedCornersTransformation(10, 0))
                            .error(R.drawable.checkinnew)
                            .into(merchantViewfiveLogo);
                }
            }
            merchantViewfiveLabel.setText(notinaccount.replace("XXXXXX", merchantName.get(4)));
            merchantfive.setVisibility(View.VISIBLE);
        }
        if(merchantName.size() > 5) {
            merchantViewsixLogoLabel.setText(merchantName.get(5));
            String iconUrl = merchantIcon.get(5).replace(" ", "%20");
            if (iconUrl != null && iconUrl.length() > 10) {
                if (merchantViewsixLogo != null) {
                    Picasso.get()
                            .load(iconUrl)
                            .transform(new RoundedCornersTransformation(10, 0))
                            .error(R.drawable.checkinnew)
                            .into(merchantViewsixLogo);
                }
            }
            merchantViewsixLabel.setText(notinaccount.replace("XXXXXX", merchantName.get(5)));
            merchantsix.setVisibility(View.VISIBLE);
        }


        // Tapping the close area dismisses the dialog without changing selected or
        // selectedMerchant.
        LinearLayout closeOne = (LinearLayout) dialog.findViewById(R.id.closeLayout);
        closeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }

        });

        // Each link button opens the link at its own fixed position, whether or not that row was
        // selected.
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_VIEW hands the parsed link to whatever app can handle it. If no app
                    // can, the ActivityNotFoundException is caught and the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(merchantLink.get(0))));
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(merchantLink.get(1))));
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        buttonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(merchantLink.get(2))));
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        buttonFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(merchantLink.get(3))));
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        buttonFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(merchantLink.get(4))));
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        buttonSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(merchantLink.get(5))));
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        // Shown only after every row is filled and every listener is set.
        dialog.show();
    }



}
