package proxima.easymoney.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN for the ad networks' offerwall SDKs (SSA, Fyber, the third "Adxmi" wall and the video
 * ad). Ad services are not rebuilt here: this screen only shows that "the <network> offerwall"
 * opened, with no offers of its own. Named in the README.
 */
public class AdNetworkOfferwall extends Activity {

    public static final String NETWORK = "network";

    public static void show(Context context, String network) {
        context.startActivity(new Intent(context, AdNetworkOfferwall.class).putExtra(NETWORK, network));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String network = getIntent().getStringExtra(NETWORK);
        setTitle("The " + network + " offerwall");

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("The " + network + " offerwall\n\nNo offers here: ad networks are not part of this build.");
        setContentView(text);
    }
}
