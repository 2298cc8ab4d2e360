/*
 * Collects a name and an email address, checks both locally, and submits them to the server as an
 * email task for the current account. The server's reply is parsed as XML, and its name/value
 * pairs go into Cache. A DESCRIPTION of GOOD then sets the EMAILTASK and UPDATE_BALANCE flags and
 * shows a reward dialog whose OK button closes the screen. Any other description closes the screen
 * at once. A request that ends in onFail, or a parse exception, leaves the screen open.
 */
package proxima.easymoney.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class EmailTask extends AppCompatActivity {

    Server srv;
    Button validate;
    EditText name, email;
    /**
     * This is a field rather than a local so that the OK listener, an inner class created later,
     * can dismiss this same instance.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_task);

        srv = new Server(this);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        email = (EditText)findViewById(R.id.email);
        name = (EditText)findViewById(R.id.name);

        validate = (Button)findViewById(R.id.buttonValidate);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks must pass. Because && stops at the first false result, the name
                // validator runs only when the email is valid.
                if (Validator.isValidEmail(EmailTask.this, email.getText().toString()) && Validator.isValidName(EmailTask.this, name.getText().toString())) {

                    saveDetails(name.getText().toString(), email.getText().toString());
                }
                else {

                    // The OK button's handler is empty, but an AlertDialog button still dismisses
                    // the dialog when tapped, leaving the form as it was.
                    AlertDialog.Builder builder = new AlertDialog.Builder(EmailTask.this);
                    builder.setMessage("Invalid details");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }
        });

    }

    public void saveDetails(String name, String email) {

        srv.makeEmailTask(Account.get(this), name, email, new Server.ServerResponseHandler() {

            @Override
            public void onSuccess(String response) {

                if (response != null) {

                    // The pairs are stored before DESCRIPTION is read, so they are kept whether or
                    // not the task is accepted.
                    Cache.storeNameValues(EmailTask.this, XML.parseXMLNameValues(response));

                    try {

                        String descr = XML.parseElement("DESCRIPTION", response);
                        // The comparison ignores case, so GOOD, good and Good all count as
                        // success. Any other value goes to the branch that simply finishes.
                        if (descr.equalsIgnoreCase("GOOD")) {

                            showAlert("You have earned 20 credits");
                            Cache.storeBoolean(EmailTask.this, "EMAILTASK", true);
                            Cache.storeBoolean(EmailTask.this, "UPDATE_BALANCE", true);


                            dialog = new Dialog(EmailTask.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_rewards);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            Button ok = (Button)dialog.findViewById(R.id.okbutton);

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    finish();
                                }
                            });

                            dialog.show();

                        }
                        else  {

                            finish();
                        }

                    }
                    catch (Exception e) {

                        // Any exception from parseElement or the comparison is only logged. The
                        // activity then stays open with no message to the user.
                        e.printStackTrace();

                    }
                }

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onProgress(int bytesWritten) {

            }

        });

    }

    private void showAlert(String alert) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the hardware menu key. All other keys fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {

            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

}
