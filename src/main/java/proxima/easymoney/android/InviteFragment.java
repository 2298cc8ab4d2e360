/*
 * Shows the user's referral code from Cache in coloured text between two string resources. The
 * share button opens an ActionSheet offering WhatsApp and SMS. Choosing either one sends an invite
 * text built from the same resources, the code and the app link.
 */
package proxima.easymoney.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class InviteFragment extends Fragment implements ActionSheet.ActionSheetListener {

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        return inflater.inflate(R.layout.invite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The view is looked up through the activity's view tree, which by onActivityCreated
        // includes the layout inflated in onCreateView.
        TextView codeText = (TextView) getActivity().findViewById(R.id.codeText);

        Spannable wordtoSpan = new SpannableString(getString(R.string.INVITEFIRST));
        // The span runs from 0 to the text's length, so it covers the whole string.
        // EXCLUSIVE_EXCLUSIVE keeps text appended afterwards, such as the space below, out of this
        // colour.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#19a3ef")), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeText.setText(wordtoSpan);
        codeText.append(" ");

        // The code gets a second colour of its own. The finished text reads: first string, space,
        // code, space, tail string.
        wordtoSpan = new SpannableString(Cache.getStoredString(getActivity(), Dictionary.REFERAL_CODE));
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#f8c607")), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        codeText.append(wordtoSpan);

        codeText.append(" "+getString(R.string.NEWINVITETAIL));


        Button shareButton = (Button) getActivity().findViewById(R.id.button1);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showActionSheet();

            }
        });

    }

    public void showActionSheet() {

        // onOtherButtonClick maps index 0 to WhatsApp and index 1 to SMS, the order of the titles
        // given here, so the two must change together.
        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(getString(R.string.Cancel))
                .setOtherButtonTitles("WhatsApp", "SMS")
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {


        if(index == 0) {
            launchWhatsApp();
        }
        else if(index==1) {

            launchSMS();
        }

    }

    private void launchWhatsApp() {

        try {
            // setPackage limits the send to the WhatsApp package. If that app is absent,
            // startActivity throws, the catch discards the exception, and the tap does nothing.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.INVITEWHATS)+" "+Cache.getStoredString(getActivity(), Dictionary.REFERAL_CODE)+" "+getString(R.string.INVITEWHATSSEC)+" https://moneyapp.example/app");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {

        }
    }

    private void launchSMS() {

        try {

            // The smsto: URI has no number, so the messaging app opens a compose screen with the
            // recipient blank. The sms_body extra prefills the text.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));

            smsIntent.putExtra("sms_body", getString(R.string.INVITEWHATS) + " " + Cache.getStoredString(getActivity(), Dictionary.REFERAL_CODE) + " " + getString(R.string.INVITEWHATSSEC) + " https://moneyapp.example/app");

            smsIntent.putExtra("compose_mode", true);
            // Only ActivityNotFoundException is caught here, whereas the WhatsApp path catches
            // every Exception.
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void launchFacebook2() {

        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.FACETITLE))
                    .setContentDescription(getString(R.string.FACEDESCRIPTION))
                    .setImageUrl(Uri.parse("http://i.imgur.com/nTPIzMm.png?1"))
                    .setContentUrl(Uri.parse("https://moneyapp.example/app"))
                    .build();

            shareDialog.show(linkContent);
        }

    }

}
