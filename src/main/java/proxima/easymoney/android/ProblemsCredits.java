/*
 * Closes when the back row is tapped; the email button hands the work to the static
 * ProblemsOther.sendEmail with the credits-problem subject from resources.
 */
package proxima.easymoney.android;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Support screen for credits that did not arrive: it offers the support email with the
 * credits-problem subject.
 */
public class ProblemsCredits extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problems_credits);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView email = (TextView) findViewById(R.id.emailbutton);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is only line breaks, which leaves empty lines for the user to describe
                // the problem.
                ProblemsOther.sendEmail(ProblemsCredits.this, "support@app.example", getString(R.string.Problemsgettingcredits), "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            }
        });
    }
}
