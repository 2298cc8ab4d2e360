/*
 * Builds the offers tab: a set of task tiles, each passing its click to a MainActivity method, and
 * a featured offer fetched from the server. onCreateView starts the Facebook SDK and its callback
 * manager, which later receives results through onActivityResult. onActivityCreated then finds the
 * tiles through the activity, sets their visibility from cached flags and attaches listeners.
 * getPopular stores the featured offer's fields in Cache under CARRUSEL keys and fills the
 * featured view. Clicking that view reads the same keys back to open the link, report the click
 * and fetch the next offer.
 */
package proxima.easymoney.android;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;

import java.io.InputStream;
import java.net.URL;

public class OffersFragment extends Fragment{
    ShareDialog shareDialog;
    LinearLayout popularView;
    ImageView popularImage;
    TextView popularTitle;
    TextView popularDesc;
    TextView popularPayout;

    TextView reviewTaskText;
    LinearLayout reviewTask;

    /**
     * Created in onCreateView; onActivityResult passes every result to it.
     */
    CallbackManager callbackManager;

    Server srv;

    Dialog dialog;

    /**
     * A short sound played each time a featured offer is shown. It is created in onActivityCreated
     * and released in onDestroyView.
     */
    MediaPlayer mp;

    public OffersFragment(){
    }


    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is started with the application context before the callback manager is created.
        FacebookSdk.sdkInitialize(getActivity()
                .getApplicationContext());

        callbackManager = CallbackManager.Factory.create();


        View view = inflater.inflate(R.layout.offers, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The server client and the sound player are created before getPopular runs below, because
        // its reply handler and the featured click use both.
        srv = new Server(getActivity());

        mp = MediaPlayer.create(getActivity(), R.raw.quick);

        popularView = (LinearLayout) getActivity().findViewById(R.id.popularview);
        popularImage = (ImageView) getActivity().findViewById(R.id.popularImage);
        popularTitle = (TextView) getActivity().findViewById(R.id.popularTitle);
        popularDesc = (TextView) getActivity().findViewById(R.id.popularDesc);
        popularPayout = (TextView) getActivity().findViewById(R.id.popularPayout);

        reviewTaskText = (TextView) getActivity().findViewById(R.id.reviewTaskText);


        LinearLayout emailTask = (LinearLayout) getActivity().findViewById(R.id.emailTask);

        reviewTask = (LinearLayout) getActivity().findViewById(R.id.reviewTask);



        LinearLayout checkinView = (LinearLayout) getActivity().findViewById(R.id.checkinview);
        LinearLayout ssaView = (LinearLayout) getActivity().findViewById(R.id.ssaview);
        LinearLayout fyberView = (LinearLayout) getActivity().findViewById(R.id.fyberview);
        LinearLayout adxmiView = (LinearLayout) getActivity().findViewById(R.id.adxmiview);
        LinearLayout shareWinView = (LinearLayout) getActivity().findViewById(R.id.shareWinView);

        LinearLayout videoView = (LinearLayout) getActivity().findViewById(R.id.videoView);

        LinearLayout nativeView = (LinearLayout) getActivity().findViewById(R.id.nativeview);


        LinearLayout facebookView = (LinearLayout) getActivity().findViewById(R.id.facebookView);

        System.out.println("QWERTYSUSOFFERS:"+Cache.getStoredBoolean(getActivity(), "SUSPENDED"));

        // These four tiles are made visible only for accounts not cached as suspended; nothing
        // here shows them otherwise.
        if(!Cache.getStoredBoolean(getActivity(), "SUSPENDED")) {
            shareWinView.setVisibility(View.VISIBLE);
            fyberView.setVisibility(View.VISIBLE);
            reviewTask.setVisibility(View.VISIBLE);
            emailTask.setVisibility(View.VISIBLE);
        }

        // The featured offer request is sent here. Its handler only touches the featured view and
        // the CARRUSEL cache keys, not the tiles set above and below.
        getPopular();

        // This check runs after the suspension block, so a finished email task stays hidden even
        // for accounts that are not suspended.
        if(Cache.getStoredBoolean(getActivity(), "EMAILTASK")){
            emailTask.setVisibility(View.GONE);
        }

        // The referral check runs only when the balance exceeds 30 credits and REFERRED is cached
        // as YES (case ignored). For example, 31 credits triggers it and 30 does not.
        if(Account.get(getActivity()).getCredits() > 30){
            if(Cache.getStoredString(getActivity(), "REFERRED").equalsIgnoreCase("YES")){
                ((MainActivity)getActivity()).checkReferral();
            }
        }

        // A stored 0 means no registration time yet, so the current Unix time in seconds is
        // written once, and later launches keep it.
        if(Cache.getStoredLong(getActivity(), "timeReg")==0){

            long epoch = System.currentTimeMillis()/1000;

            Cache.storeLong(getActivity(), "timeReg", epoch);
        }

        // Like the email task, this hide comes after the suspension block and so overrides it.
        if(Cache.getStoredBoolean(getActivity(), "REVIEWTASK")){

            reviewTask.setVisibility(View.GONE);

        }

        // Each tile below casts the host to MainActivity, so this fragment must be hosted by
        // MainActivity or a click throws ClassCastException.
        checkinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).makeCheckIn();
            }
        });

        ssaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).launchSSA();
            }
        });

        fyberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).launchFyber();
            }
        });

        adxmiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).launchAdxmi();
            }
        });

        shareWinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).launchShareWin();
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).launchVideo();
            }
        });

        nativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).launchNativeOfferwall();
            }
        });

        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).launchFacebook();
            }
        });

        reviewTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens this app's own store page through the market scheme. If no app handles it,
                // the click does nothing.
                Intent launchGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=proxima.easymoney.android"));
                try {
                    startActivity(launchGooglePlay);
                }
                catch(ActivityNotFoundException e) {
                }
            }
        });

        popularView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the link cached by the last successful getPopular.
                Intent launchOffer = new Intent(Intent.ACTION_VIEW, Uri.parse(Cache.getStoredString(getActivity(), "CARRUSELLINK")));
                try {
                    startActivity(launchOffer);
                }
                catch(ActivityNotFoundException e) {
                }


                // The view is hidden at once; getPopular makes it visible again only when a new
                // offer arrives.
                popularView.setVisibility(View.GONE);

                // The click report reads the cached CARRUSEL values before getPopular can
                // overwrite them. The next offer is asked for once the click is recorded, so the
                // server does not offer this one again.
                srv.sendPopularClick(Account.get(getActivity()), Cache.getStoredString(getActivity(), "CARRUSELOFFERID"), Cache.getStoredString(getActivity(), "CARRUSELTITLE"), Cache.getStoredString(getActivity(), "CARRUSELADNETWORK"), Cache.getStoredString(getActivity(), "CARRUSELPAYOUT"),new Server.ServerResponseHandler(){

                    @Override
                    public void onSuccess(String response){

                        getPopular();
                    }
                    @Override
                    public void onFail(){

                    }
                    @Override
                    public void onProgress(int progress){

                    }
                });
            }
        });


        emailTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity)getActivity()).openEmailTask();

            }
        });

    }


    /**
     * Fetches the featured offer for the account. When the reply has a non-empty DESCRIPTION, it
     * caches seven CARRUSEL fields, fills the title, action and payout text, starts the image
     * download, shows the view and plays the sound. A failed request changes nothing. An exception
     * partway through is only printed, so any fields already stored stay stored.
     */
    private void getPopular(){
        srv.getPopularAndroid(Account.get(getActivity()), new Server.ServerResponseHandler(){

            @Override
            public void onSuccess(String response){
                try {
                    if (response != null) {
                        if(!XML.parseElement("DESCRIPTION", response).equalsIgnoreCase("")) { // success

                            // These values are cached so the click handler can read this offer's
                            // link, id, title, network and payout after the response is gone.
                            Cache.storeString(getActivity(), "CARRUSELTITLE", XML.parseElement("CARRUSELTITLE", response));
                            Cache.storeString(getActivity(), "CARRUSELOFFERID", XML.parseElement("CARRUSELOFFERID", response));
                            Cache.storeString(getActivity(), "CARRUSELLINK", XML.parseElement("CARRUSELLINK", response));
                            Cache.storeString(getActivity(), "CARRUSELPHOTOURL", XML.parseElement("CARRUSELPHOTOURL", response));
                            Cache.storeString(getActivity(), "CARRUSELACTION", XML.parseElement("CARRUSELACTION", response));
                            Cache.storeString(getActivity(), "CARRUSELPAYOUT", XML.parseElement("CARRUSELPAYOUT", response));
                            Cache.storeString(getActivity(), "CARRUSELADNETWORK", XML.parseElement("CARRUSELADNETWORK", response));

                            popularTitle.setText(XML.parseElement("CARRUSELTITLE", response));

                            popularDesc.setText(XML.parseElement("CARRUSELACTION", response));

                            // The payout is shown with a leading plus sign, so 50 appears as +50.
                            popularPayout.setText("+"+XML.parseElement("CARRUSELPAYOUT", response));

                            // Spaces are encoded as %20 before the download, for example "a b.png"
                            // becomes "a%20b.png".
                            String photo = XML.parseElement("CARRUSELPHOTOURL", response).replace(" ","%20");
                            new DownloadImageTask(popularImage).execute(photo);

                            popularView.setVisibility(View.VISIBLE);

                            // Plays each time an offer is shown, including the offer fetched after
                            // a click.
                            mp.start();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(){

            }
            @Override
            public void onProgress(int progress){

            }

        });
    }


    /**
     * Default handling runs first; then the result goes to the Facebook callback manager, so share
     * flows started from this fragment receive their outcome.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * The player made in onActivityCreated belongs to this view, so it is released with it.
     */
    @Override
    public void onDestroyView() {
        if (mp != null) {
            mp.release();
        }
        super.onDestroyView();
    }

    private void launchFacebook(){
    }



    /**
     * Loads one image on a background thread and sets it on the view given at construction. On any
     * failure doInBackground returns null, and setImageBitmap(null) leaves the view without an
     * image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bmp = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
