/*
 * Runs a payout request screen for one merchant, set up from the string extras of the launching
 * Intent and from the stored CURRENCY setting. onCreate reads the extras, fills the labels, shows
 * one or two input boxes and wires the buttons. The Bitcoin merchant gets a two-step flow: enter
 * or scan an address, review a fee summary, then send it with sendToserverBTC. Every other
 * merchant has its fields checked, confirms them in a dialog and sends them with sendToserver.
 * Both request paths report through the same success and error dialogs, and a good answer also
 * triggers syncBalance. The handlers coordinate through the flag field, the enabled states of
 * order and buttonNextBtc, and the shared dialog field.
 */
package proxima.easymoney.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * State is kept in fields so that the click listeners and server callbacks created in onCreate can
 * still read and reset it after onCreate returns.
 */
public class PayPage extends AppCompatActivity {

    /**
     * Holds the first input. Depending on the merchant's field type this is an email, a name or a
     * similar value, or the address for the Bitcoin merchant; scan results are written here too.
     */
    EditText email;
    /**
     * Second input, made visible only when merchantFieldAmount is "2"; sendToserver sends its text
     * in every mode.
     */
    EditText secondBox;
    TextView textSecondBox;
    Server srv;
    TextView btcaddress;
    /**
     * Copies of the Intent extras with the same names, read once in onCreate. merchantFieldTypes
     * and merchantFieldValidation are comma-separated lists that match the input boxes index by
     * index when two fields are used.
     */
    String amount, credits, currencyValue, merchantName, merchantLogo, merchantLink, merchantAmount, merchantCurrency, merchantFee, merchantResultant, merchantFieldAmount, merchantFieldTypes;
    String merchantFieldValidation;
    /**
     * The click handler disables it and both callbacks of sendToserverBTC enable it again, so this
     * button starts only one Bitcoin request at a time.
     */
    Button buttonNextBtc;

    /**
     * Shared by the confirm dialog and every alert launched from a server answer. Each dismiss
     * listener reads this field at click time, so it acts on whichever dialog was assigned last.
     */
    Dialog dialog;
    Button order;
    /**
     * Guards the order click path; the comment above its check describes how it is lowered and
     * restored.
     */
    boolean flag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_page);

        // Looked up before the listeners below, because the order handler, the confirm dialog and
        // sendToserver's callbacks all toggle it.
        order = (Button)findViewById(R.id.buttonNext);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the screen; nothing is sent.
                finish();
            }
        });


        textSecondBox = (TextView)findViewById(R.id.textSecondBox);

        // Final so the click handlers can switch between the address entry section and the Bitcoin
        // summary section.
        final LinearLayout partOne = (LinearLayout)findViewById(R.id.partOne);
        final LinearLayout partTwo = (LinearLayout)findViewById(R.id.partTwo);


        // Each extra is read with Bundle.getString, which yields null for an absent key. amount,
        // credits and the merchant amounts are later passed on to the server unchanged.
        amount = getIntent().getExtras().getString("amount");
        credits = getIntent().getExtras().getString("credits");
        currencyValue = getIntent().getExtras().getString("currency");
        merchantName = getIntent().getExtras().getString("merchantName");
        merchantLogo = getIntent().getExtras().getString("merchantLogo");
        merchantLink = getIntent().getExtras().getString("merchantLink");
        merchantAmount = getIntent().getExtras().getString("merchantAmount");
        merchantCurrency = getIntent().getExtras().getString("merchantCurrency");
        merchantFee = getIntent().getExtras().getString("merchantFee");
        merchantResultant = getIntent().getExtras().getString("merchantResultant");

        merchantFieldAmount = getIntent().getExtras().getString("merchantFieldAmount");
        merchantFieldTypes = getIntent().getExtras().getString("merchantFieldTypes");
        merchantFieldValidation = getIntent().getExtras().getString("merchantFieldValidation");

        // The println calls here and below only write values to standard output and change no
        // state.
        System.out.println("payresponseamount:"+amount );
        System.out.println("payresponsecredits:"+credits);
        System.out.println("payresponsecurrencyValue:"+currencyValue);
        System.out.println("payresponsemerchantName:"+merchantName);
        System.out.println("payresponsemerchantLogo:"+merchantLogo);
        System.out.println("payresponsemerchantLink:"+merchantLink);
        System.out.println("payresponsemerchantAmount:"+merchantAmount);
        System.out.println("payresponsemerchantCurrency:"+merchantCurrency);
        System.out.println("payresponsemerchantFee:"+merchantFee);

        System.out.println("payresponsemerchantResultant:"+merchantResultant);
        System.out.println("payresponsemerchantFieldAmount:"+merchantFieldAmount);
        System.out.println("payresponsemerchantFieldTypes:"+merchantFieldTypes);
        System.out.println("payresponsemerchantFieldValidation:"+merchantFieldValidation);


        // Puts the merchant name into two string resources. The first call replaces every
        // occurrence of the literal word passed to replace in pleaseenter, and the second fills
        // the XXXXXX placeholder in noaccount. Text without that word or placeholder comes back
        // unchanged.
        String replaced =  getString(R.string.pleaseenter).replace("Paypal",merchantName);
        String replacedTwo = getString(R.string.noaccount).replace("XXXXXX",merchantName);

        System.out.println("payresponsemerchantResultant2:"+replaced);
        System.out.println("payresponsemerchantResultant3:"+replacedTwo);



        TextView textOne = (TextView)findViewById(R.id.textOne);
        TextView textTwo = (TextView)findViewById(R.id.textTwo);
        TextView textThree = (TextView)findViewById(R.id.textThree);

        textTwo.setText(replaced);
        textThree.setText(replacedTwo);


        ImageView image = (ImageView)findViewById(R.id.imageView2);
        // The logo loads only for a URL string longer than 10 characters and only when the view
        // exists. Picasso rounds its corners with radius 10 and margin 0, and shows the checkinnew
        // drawable if loading fails.
        if (merchantLogo != null && merchantLogo.length() > 10 && image != null) {
            Picasso.get()
                    .load(merchantLogo).transform(new RoundedCornersTransformation(10, 0))
                    .error(
                            R.drawable.checkinnew).into(image);
        }

        // One Server instance carries all three requests made from this screen.
        srv = new Server(this);

        TextView title = (TextView)findViewById(R.id.title);
        String titletextpaypal = getString(R.string.NOVALUEPAYPAL2);


        // currency symbol taken from the stored currency setting
        String symbol = "$";
        // Example with amount "10": GBP gives "£10 …", EUR puts the sign after the number as "10€
        // …", and any other stored value gives "$10 …". symbol keeps the chosen sign for the
        // amount labels further down.
        if (Cache.getStoredString(PayPage.this, "CURRENCY").equalsIgnoreCase("GBP")) {
            symbol = "£";
            title.setText("£"+amount+" "+titletextpaypal);
        } else  if (Cache.getStoredString(PayPage.this, "CURRENCY").equalsIgnoreCase("EUR")) {
            symbol = "€";
            title.setText(amount+symbol+" "+titletextpaypal);
        } else {
            title.setText("$"+amount+" "+titletextpaypal);
        }


        // Both lists are split on commas. With merchantFieldTypes "Email,Phone", parts holds
        // "Email" and "Phone"; a value without commas gives a one-element array.
        String[] parts = merchantFieldTypes.split(",");
        String[] partsValidation = merchantFieldValidation.split(",");

        email = (EditText)findViewById(R.id.editTextTextEmailAddress);

        // Hides the soft keyboard when the box loses focus, so moving to another box or tapping
        // elsewhere closes it.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        secondBox = (EditText)findViewById(R.id.secondBox);

        secondBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });



        // Two-field merchants show the second box and label each box with its own entry from
        // parts, for example the enteryour text followed by "Email", then by "Phone". Otherwise
        // the single label uses the whole merchantFieldTypes string.
        if (merchantFieldAmount.equalsIgnoreCase("2")) {
            secondBox.setVisibility(View.VISIBLE);
            textSecondBox.setVisibility(View.VISIBLE);

            String firstpart = parts[0];
            String secondpart = parts[1];
            textOne.setText(getString(R.string.enteryour)+" "+firstpart);
            textSecondBox.setText(getString(R.string.enteryour)+" "+secondpart);
        } else {
            textOne.setText(getString(R.string.enteryour)+" "+merchantFieldTypes);
        }


        // These four labels belong to the Bitcoin summary section. The address is copied into
        // btcOneValue once it passes its check; the fee and resultant come straight from the
        // extras with a BTC suffix.
        TextView textOneOne = (TextView)findViewById(R.id.btcOneValue);

        TextView textTwoTwo = (TextView)findViewById(R.id.btcTwoValue);

        TextView textThreeThree = (TextView)findViewById(R.id.btcThreeValue);
        textThreeThree.setText(merchantFee+" BTC ");

        TextView textFourFour = (TextView)findViewById(R.id.btcFourValue);
        textFourFour.setText(merchantResultant+" BTC ");


        TextView amountAmount = (TextView)findViewById(R.id.amountAmount);

        // Here the sign's position follows the currency extra, not the stored setting. With amount
        // "10", merchantAmount "0.0002" and EUR the line reads "0.0002 BTC   -  10€"; otherwise it
        // reads "0.0002 BTC   -  $10", using the symbol picked above.
        if (currencyValue.equalsIgnoreCase("EUR")) {
            textTwoTwo.setText(merchantAmount + " BTC" + "   " + "-" + "  " + amount+symbol);
            amountAmount.setText(amount+symbol+" "+getString(R.string.payoutrequest));
        } else {
            textTwoTwo.setText(merchantAmount + " BTC" + "   " + "-" + "  " + symbol+amount);
            amountAmount.setText(symbol+amount+" "+getString(R.string.payoutrequest));
        }


        ImageView scanButton = (ImageView) findViewById(R.id.buttonScan);
        // Made visible for the Bitcoin merchant; for others it keeps the visibility set in the
        // layout, though its listener is attached in every case.
        if (merchantName.equalsIgnoreCase("Bitcoin")) {
            scanButton.setVisibility(View.VISIBLE);
        }

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Scan activity's answer arrives in scanLauncher, which writes the address
                // into the first box.
                Intent i = new Intent(PayPage.this, Scan.class);
                scanLauncher.launch(i);
            }
        });

        // Goes back from the Bitcoin summary to address entry; for other merchants a click changes
        // nothing.
        Button buttonPrevBTC = (Button)findViewById(R.id.buttonPrevBtc);
        buttonPrevBTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (merchantName.equalsIgnoreCase("Bitcoin")) {
                        partOne.setVisibility(View.VISIBLE);
                        partTwo.setVisibility(View.GONE);
                    }

                } catch (android.content.ActivityNotFoundException ex) {
                }
            }
        });

        buttonNextBtc = (Button)findViewById(R.id.buttonNextBtc);
        buttonNextBtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Disabling before the request stops repeated taps from sending duplicate
                    // payout requests while one is pending.
                    buttonNextBtc.setEnabled(false);
                    sendToserverBTC();
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }
        });

        Button herebuttonone = (Button) findViewById(R.id.herebuttonone);
        // Removing the transformation method makes the label show with the case written in the
        // resource.
        herebuttonone.setTransformationMethod(null);
        herebuttonone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens merchantLink with whatever app handles the view action; if no app can,
                    // the exception is caught and the tap has no effect.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(merchantLink)));
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }
        });


        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                System.out.println("PRESSNEXT:"+merchantName);

                // The Bitcoin branch only checks the address and moves to the summary;
                // buttonNextBtc sends the request later.
                if (merchantName.equalsIgnoreCase("Bitcoin")) {

                    boolean validPrefixAndLength = false;
                    String check = email.getText().toString();
                    // An address passes when it starts with 1, 3 or bc1, has at least 26
                    // characters and contains only ASCII letters and digits. For example, "bc1q"
                    // followed by 38 letters and digits passes; a 25-character value starting with
                    // 1 fails on length; any space or dash fails the pattern.
                    if (check.startsWith("1") || check.startsWith("3") || check.startsWith("bc1")) {
                        validPrefixAndLength = true;
                    }
                    if (check.length() < 26) {
                        validPrefixAndLength = false;
                    }

                    Pattern p = Pattern.compile("[^a-zA-Z0-9]");
                    boolean hasSpecialChar = p.matcher(check).find();

                    // On failure an alert with the invalidbtc text appears and the handler
                    // returns, leaving the entry section visible.
                    if (validPrefixAndLength && !hasSpecialChar) {
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PayPage.this);
                        alertDialogBuilder.setMessage(getString(R.string.invalidbtc));
                        alertDialogBuilder.setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        return;
                    }


                    // The checked address is copied to the summary before the sections swap, so
                    // the user reviews the same text that buttonNextBtc will send.
                    textOneOne.setText(email.getText().toString());
                    partOne.setVisibility(View.GONE);
                    partTwo.setVisibility(View.VISIBLE);
                } else {


                    System.out.println("Proceed:"+merchantName);
                    System.out.println("merchantFieldValidationIon:"+partsValidation[0]);

                    // Both start true. A field whose validation keyword is not email, name or
                    // namenumber therefore counts as valid, and in single-field mode the second
                    // field is never checked.
                    boolean firstFieldIsValid = true;
                    boolean secondFieldIsValid = true;


                    // Two-field mode reads partsValidation index by index: entry 0 checks the
                    // first box and entry 1 the second. Each uses the Validator method matching
                    // its keyword, compared ignoring case.
                    if (merchantFieldAmount.equalsIgnoreCase("2")) {

                        if (partsValidation[0].equalsIgnoreCase("email")) {
                            System.out.println("ENTRAQUI1:");
                            if (Validator.isValidEmail(PayPage.this, email.getText().toString())) {
                                System.out.println("ENTRAQUI2:");
                                firstFieldIsValid = true;
                            } else {
                                System.out.println("ENTRAQUI3:");
                                firstFieldIsValid = false;
                            }
                        } else if (partsValidation[0].equalsIgnoreCase("name")) {
                            System.out.println("ENTRAQUI4:");
                            if (Validator.isValidName(PayPage.this, email.getText().toString())) {
                                System.out.println("ENTRAQUI5:");
                                firstFieldIsValid = true;
                            } else {
                                System.out.println("ENTRAQUI6:");
                                firstFieldIsValid = false;
                            }
                        } else if (partsValidation[0].equalsIgnoreCase("namenumber")) {
                            System.out.println("ENTRAQUI4:");
                            if (Validator.isValidNameNumber(PayPage.this, email.getText().toString())) {
                                System.out.println("ENTRAQUI5:");
                                firstFieldIsValid = true;
                            } else {
                                System.out.println("ENTRAQUI6:");
                                firstFieldIsValid = false;
                            }
                        }

                        if (partsValidation[1].equalsIgnoreCase("email")) {
                            if (Validator.isValidEmail(PayPage.this, secondBox.getText().toString())) {
                                secondFieldIsValid = true;
                            } else {
                                secondFieldIsValid = false;
                            }
                        } else if (partsValidation[1].equalsIgnoreCase("name")) {
                            if (Validator.isValidName(PayPage.this, secondBox.getText().toString())) {
                                secondFieldIsValid = true;
                            } else {
                                secondFieldIsValid = false;
                            }
                        } else if (partsValidation[1].equalsIgnoreCase("namenumber")) {
                            if (Validator.isValidNameNumber(PayPage.this, secondBox.getText().toString())) {
                                secondFieldIsValid = true;
                            } else {
                                secondFieldIsValid = false;
                            }
                        }


                    } else {

                        // In single-field mode the whole merchantFieldValidation string is matched
                        // as one keyword.
                        if (merchantFieldValidation.equalsIgnoreCase("email")) {
                            System.out.println("ENTRAQUIJUSTONE1:");
                            if (Validator.isValidEmail(PayPage.this, email.getText().toString())) {
                                System.out.println("ENTRAQUIJUSTONE2:");
                                firstFieldIsValid = true;
                            } else {
                                System.out.println("ENTRAQUIJUSTONE3:");
                                firstFieldIsValid = false;
                            }
                        } else if (merchantFieldValidation.equalsIgnoreCase("name")) {
                            System.out.println("ENTRAQUIJUSTONE4:");
                            if (Validator.isValidName(PayPage.this, email.getText().toString())) {
                                System.out.println("ENTRAQUIJUSTONE5:");
                                firstFieldIsValid = true;
                            } else {
                                System.out.println("ENTRAQUIJUSTONE6:");
                                firstFieldIsValid = false;
                            }
                        } else if (merchantFieldValidation.equalsIgnoreCase("namenumber")) {
                            System.out.println("ENTRAQUIJUSTONE4:");
                            if (Validator.isValidNameNumber(PayPage.this, email.getText().toString())) {
                                System.out.println("ENTRAQUIJUSTONE5:");
                                firstFieldIsValid = true;
                            } else {
                                System.out.println("ENTRAQUIJUSTONE6:");
                                firstFieldIsValid = false;
                            }
                        }
                    }

                    System.out.println("firstFieldIsValid:"+firstFieldIsValid);
                    System.out.println("secondFieldIsValid:"+secondFieldIsValid);


                    // flag and the disabled button block a second pass through this block while it
                    // runs. Both are restored straight after the confirm dialog or the error alert
                    // is shown, so the button is usable again while the dialog is open. Confirming
                    // lowers them again, and sendToserver restores them when the request answers.
                    if (flag) {
                        flag = false;
                        order.setEnabled(false);
                        // Valid input opens a confirmation dialog listing the entered values; the
                        // second value appears only in two-field mode.
                        if (firstFieldIsValid && secondFieldIsValid) {
                            dialog = new Dialog(PayPage.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_confirm2);

                            // A transparent window background lets the layout's own shape show
                            // instead of the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                            TextView confirmEmailText = (TextView) dialog.findViewById(R.id.confirmEmailText);
                            TextView confirmSecondBoxText = (TextView) dialog.findViewById(R.id.confirmSecondBoxText);
                            if (merchantFieldAmount.equalsIgnoreCase("2")) {
                                confirmEmailText.setText(email.getText().toString());
                                confirmSecondBoxText.setText(secondBox.getText().toString());
                            } else {
                                confirmEmailText.setText(email.getText().toString());
                            }

                            Button okbutton = (Button) dialog.findViewById(R.id.okbutton);
                            okbutton.setOnClickListener(new View.OnClickListener() {
                                // Confirming lowers the guard and disables order again before
                                // sending; sendToserver's callbacks restore both.
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    flag = false;
                                    order.setEnabled(false);
                                    sendToserver();

                                }
                            });

                            // Cancelling only closes the dialog. Nothing is sent, and the guard
                            // was already restored when the dialog opened.
                            Button notnowbutton = (Button) dialog.findViewById(R.id.notnowbutton);
                            notnowbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            order.setEnabled(true);
                            flag = true;
                        } else {
                            // Builds one message from the failing fields. With types "Email,Name"
                            // and both invalid, it is the invalid text, "Email", the and text,
                            // then "Name". With one field it is the invalid text followed by the
                            // whole merchantFieldTypes string.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PayPage.this);
                            String errorText = getString(R.string.invalid) + " ";

                            if (!firstFieldIsValid) {
                                if (merchantFieldAmount.equalsIgnoreCase("2")) {

                                    errorText = errorText + parts[0];

                                } else {
                                    errorText = errorText + merchantFieldTypes;
                                }


                            }
                            // This case arises only in two-field mode, because single-field mode
                            // leaves secondFieldIsValid true; that is what makes parts[1]
                            // available here.
                            if (!secondFieldIsValid) {

                                if (!firstFieldIsValid) {
                                    errorText = errorText + " " + getString(R.string.and) + " ";
                                }
                                errorText = errorText + parts[1];
                            }
                            alertDialogBuilder.setMessage(errorText);
                            alertDialogBuilder.setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            order.setEnabled(true);
                            flag = true;
                        }
                    }
                }
            }
        });
    }




    /**
     * Registered in a field initializer, so registration happens while the activity is constructed
     * and before it starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK is handled; a cancelled scan leaves the first box unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String val = data.getStringExtra("result");

                        // Removes the eight-character "bitcoin:" prefix and then all whitespace,
                        // so "bitcoin: 1Ab c" becomes "1Abc". The result still has to pass the
                        // address check when order is pressed.
                        if (val.startsWith("bitcoin:")) {
                            val = val.substring(8);
                        }
                        val = val.replaceAll("\\s+", "");
                        email.setText(val);
                    }
                }
            });


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key so it does nothing on this screen; all other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void hideKeyboard(View v) {
        // Hides the soft keyboard for the window the given view belongs to; flag 0 requests no
        // special hide behaviour.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }




    /**
     * Sends the Bitcoin payout with the address, the amounts and the two stored counters, and
     * reports the answer through the shared dialogs.
     */
    private void sendToserverBTC() {


        // The address is stored under BTCADDRESS before the request, so it is kept even if the
        // request fails.
        Cache.storeString(PayPage.this, "BTCADDRESS", email.getText().toString());
        srv.btcReq(Account.get(this), credits, amount, email.getText().toString(), merchantAmount, merchantFee, merchantResultant,  Cache.getStoredInt(this, "COUNTERVPN"),  Cache.getStoredInt(this, "COUNTERNOVPN"),  new Server.ServerResponseHandler() {
            @Override
            public void onSuccess(String response) {

                // Enabled again before anything else, so the button works afterwards whatever the
                // answer holds, including a null response or a parse exception.
                buttonNextBtc.setEnabled(true);

                if (response != null) {
                    try {
                        // The DESCRIPTION element decides the outcome. GOOD marks the balance for
                        // update, refreshes it and shows success. Text starting with FAIL shows
                        // the rest as the message, so "FAILLimit reached" becomes "Limit reached";
                        // replace removes every FAIL, not just the first. Anything else shows the
                        // generic error.
                        if (XML.parseElement("DESCRIPTION", response).equalsIgnoreCase("GOOD")) {
                            Cache.storeBoolean(PayPage.this, "UPDATE_BALANCE", true);
                            syncBalance();
                            launchSuccessAlert();
                        } else if (XML.parseElement("DESCRIPTION", response).startsWith("FAIL")) {
                            String result = XML.parseElement("DESCRIPTION", response);
                            result = result.replace("FAIL","");

                            launchInsuWithTextAlert(result);
                        } else {
                            launchInsuAlert();
                        }
                    } catch (Exception ex) {
                        // Parse problems are only printed; no dialog is shown in that case.
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail() {

                // On failure the button is enabled again, but no message is shown.
                buttonNextBtc.setEnabled(true);
            }

            @Override
            public void onProgress(int total) {
            }
        });
    }


    /**
     * Sends the payout request for non-Bitcoin merchants after the user confirms in the dialog.
     */
    private void sendToserver() {

        // Whitespace is removed from the first value only. The second box's text is sent as typed,
        // in single-field mode as well.
        String firstBox = email.getText().toString().replaceAll("\\s+", "");


        srv.genericReq(Account.get(this), credits, amount, firstBox,  secondBox.getText().toString(),  Cache.getStoredInt(this, "COUNTERVPN"),  Cache.getStoredInt(this, "COUNTERNOVPN"),  merchantName, new Server.ServerResponseHandler() {
            @Override
            public void onSuccess(String response) {

                // Restoring flag and order in both callbacks ends the lock that the confirm button
                // set.
                flag = true;
                order.setEnabled(true);
                if (response != null) {
                    System.out.println("responseHere:"+response);
                    try {
                        // Same outcome rules as sendToserverBTC: GOOD, FAIL-prefixed text, or the
                        // generic error.
                        if (XML.parseElement("DESCRIPTION", response).equalsIgnoreCase("GOOD")) {
                            Cache.storeBoolean(PayPage.this, "UPDATE_BALANCE", true);
                            syncBalance();
                            launchSuccessAlert();
                        } else if (XML.parseElement("DESCRIPTION", response).startsWith("FAIL")) {
                            String result = XML.parseElement("DESCRIPTION", response);
                            result = result.replace("FAIL","");

                            launchInsuWithTextAlert(result);
                        } else {
                            launchInsuAlert();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail() {

                flag = true;
                order.setEnabled(true);
            }

            @Override
            public void onProgress(int total) {
            }
        });
    }

    /**
     * Fetches the balance, stores the parsed name-value pairs in Cache, and only then sends the
     * credit count from Account as the OneSignal "balance" tag. A failed or null answer changes
     * nothing.
     */
    public void syncBalance() {
        {
            srv.getBalance(Account.get(this), new Server.ServerResponseHandler() {
                @Override
                public void onSuccess(final String response) {
                    if (response != null) {
                        Cache.storeNameValues(PayPage.this, XML.parseXMLNameValues(response));
                        OneSignal.sendTag("balance", String.valueOf(Account.get(PayPage.this).getCredits()));
                    }
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onProgress(int total) {

                }

            });
        }
    }


    /**
     * Shows the error layout with the given text in its first zone and the second zone hidden. All
     * three controls only dismiss it, so the user stays on this screen to correct the input.
     */
    public void launchInsuWithTextAlert(String text) {

        dialog = new Dialog(PayPage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_whops);
        TextView firstZone = (TextView) dialog.findViewById(R.id.firstzone);
        TextView secondZone = (TextView) dialog.findViewById(R.id.secondzone);
        secondZone.setVisibility(View.GONE);
        firstZone.setText(text);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The blur-behind flag, transparent background and full-width layout give the three result
        // dialogs the same look.
        dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayout closeView = (LinearLayout) dialog.findViewById(R.id.closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imageClose = (ImageView) dialog.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okbutton = (Button) dialog.findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Shows the error layout with its default text; used when DESCRIPTION is neither GOOD nor
     * FAIL-prefixed.
     */
    public void launchInsuAlert() {

        dialog = new Dialog(PayPage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_whops);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayout closeView = (LinearLayout) dialog.findViewById(R.id.closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imageClose = (ImageView) dialog.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okbutton = (Button) dialog.findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Shows the success dialog, with the Bitcoin-specific message for that merchant and the
     * general one otherwise.
     */
    public void launchSuccessAlert() {

        dialog = new Dialog(PayPage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);


        TextView messageForUser = (TextView) dialog.findViewById(R.id.messageforuser);
        if (merchantName.equalsIgnoreCase("Bitcoin")) {
            messageForUser.setText(R.string.successthreebitcoin);
        } else {
            messageForUser.setText(R.string.successthree);
        }



        // The close area only dismisses the dialog, while the close icon and OK also finish the
        // activity, ending this screen after a successful request.
        LinearLayout closeView = (LinearLayout) dialog.findViewById(R.id.closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imageClose = (ImageView) dialog.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button okbutton = (Button) dialog.findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });

        dialog.show();

    }

}
