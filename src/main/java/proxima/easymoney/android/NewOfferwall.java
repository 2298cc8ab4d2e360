/*
 * Shows a list of offers fetched from the server and opens the chosen one in a browser. onCreate
 * makes the back row finish the screen, then asks Server for the offer list for the current
 * account. The reply handler parses seven parallel lists from the response, hands six of them to
 * NewOfferwallAdapter and sets a row click listener. A click first reports the offer through
 * sendPopularClick and then opens that offer's link, reading every list at the same row position.
 */
package proxima.easymoney.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class NewOfferwall extends AppCompatActivity {

    ListView list;

    NewOfferwallAdapter newOfferwallAdapter;

    /**
     * These lists are filled together from one response, and the click handler reads all of them
     * with one position, so index i of each list is taken as the same offer.
     */
    ArrayList<String> titles;
    ArrayList<String> offerids;
    ArrayList<String> links;
    ArrayList<String> photourls;
    ArrayList<String> actions;
    ArrayList<String> payouts;
    /**
     * This list is kept only for the click report, since the adapter is not given it.
     */
    ArrayList<String> networks;

    Server srv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_offerwall);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = (ListView) findViewById(R.id.list);

        srv = new Server(NewOfferwall.this);

        srv.getNewOfferwall(Account.get(NewOfferwall.this),new Server.ServerResponseHandler(){

            @Override
            public void onSuccess(String response){
                try {
                    if (response != null) {
                        // A non-empty DESCRIPTION element counts as a successful reply; otherwise
                        // nothing is parsed and the list gets no adapter.
                        if(!XML.parseElement("DESCRIPTION", response).equalsIgnoreCase("")) { // success

                            titles = XML.parseElements("TITLE", response);
                            offerids = XML.parseElements("OFFERID", response);
                            links = XML.parseElements("LINK", response);
                            photourls = XML.parseElements("PHOTOURL", response);
                            actions = XML.parseElements("ACTION", response);
                            payouts = XML.parseElements("PAYOUT", response);
                            networks = XML.parseElements("ADNETWORK", response);

                            newOfferwallAdapter = new NewOfferwallAdapter(NewOfferwall.this, R.layout.offerwallrow, titles, offerids, links, photourls,actions,payouts);
                            list.setAdapter(newOfferwallAdapter);

                            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // The outcome of the report is ignored in every callback, so
                                    // the browser opens whether or not the report succeeds.
                                    srv.sendPopularClick(Account.get(NewOfferwall.this), offerids.get(position), titles.get(position), networks.get(position), payouts.get(position),new Server.ServerResponseHandler(){

                                        @Override
                                        public void onSuccess(String response){

                                        }
                                        @Override
                                        public void onFail(){

                                        }
                                        @Override
                                        public void onProgress(int progress){

                                        }
                                    });

                                    Uri uri = Uri.parse(links.get(position));
                                    // If no app can view the link, the exception is swallowed and
                                    // the click does nothing more.
                                    try {
                                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(launchBrowser);
                                    }
                                    catch(ActivityNotFoundException e) {

                                    }

                                }

                            });
                        }
                    }
                }catch(Exception e){
                    // Any exception thrown while parsing or building the adapter is only printed,
                    // and the reply is dropped.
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

}
