/*
 * Shows a help screen for other problems, with a back row, a button to the credits problem screen
 * and a contact line that starts a support email. The contact text is a gray CONTACTUS label, a
 * space, and the support address in blue. sendEmail is static and needs only a Context; it puts
 * device and app details above the caller's text and opens an email chooser.
 */
package proxima.easymoney.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ProblemsOther extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_problems_other);

        TextView emailbutton = (TextView) findViewById(R.id.emailbutton);
        emailbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The body is a run of newlines, so the message opens with empty lines after the
                // device details and separator.
                sendEmail(ProblemsOther.this, "support@app.example",getString(R.string.OtherProblems),"\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            }
        });
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The gray span covers the whole label, from 0 to its length. EXCLUSIVE_EXCLUSIVE stops it
        // from spreading to text appended later, so the address keeps only its own blue span.
        Spannable wordToSpan = new SpannableString(getString(R.string.CONTACTUS));
        wordToSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);



        emailbutton.setText(wordToSpan);
        emailbutton.append(" ");

        Spannable wordToSpan2 = new SpannableString("support@app.example");
        wordToSpan2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, wordToSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        emailbutton.append(wordToSpan2);

        Button problemCredits = (Button) findViewById(R.id.creditproblems);
        problemCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ProblemsOther.this, ProblemsCredits.class);

                startActivity(intent);

            }
        });
    }
    /**
     * Builds a send intent for one recipient and shows a chooser. If no email app can take it, a
     * long toast is shown instead of throwing.
     */
    public static void sendEmail(Context con, String email, String subject, String body) {


        Account account = Account.get(con);

        // The version stays empty if the package lookup fails, so the email is still built with a
        // blank version line.
        String version = "";
        try {
            PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String[] recipients = {email};
        // message/rfc822 points the chooser at email apps. setType also clears the mailto data set
        // by the constructor.
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body holds the brand, model, OS version, app version and cached referral code, one
        // per line, then a dashed line and the caller's text.
        intent.putExtra(Intent.EXTRA_TEXT, account.brand+"\n"+account.model+"\n"+account.osVersion+"\n"+version
                +"\n"+Cache.getStoredString(con, "REFERAL_CODE")
                +"\n----------"+body);
        try {
            con.startActivity(Intent.createChooser(intent, con.getString(R.string.ChooseEmail)));
        }
        catch (ActivityNotFoundException e) {
            // cannot send email for some reason
            Toast.makeText(con, "No email client installed.",Toast.LENGTH_LONG).show();
        }
    }
}
