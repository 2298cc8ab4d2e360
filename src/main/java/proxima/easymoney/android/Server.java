/*
 * Client for the app's HTTP backend. Each public request method packs its arguments into form
 * parameters, usually the account's customer id plus its uniqueId sent under the key VERSION. It
 * then hands them to send with a path under BASE_URL. send checks connectivity before posting
 * through one AsyncHttpClient shared by every instance, and generateAsyncHttpResponseHandler
 * adapts the library callbacks to ServerResponseHandler, so callers get the body as a UTF-8 string
 * or a bare failure signal. ping is the one call that issues a GET and skips the connectivity
 * check, and no request method returns a value: results arrive asynchronously.
 */
package proxima.easymoney.android;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Instances differ only in the Context, which send uses for the connectivity check and the
 * no-connection toast.
 */
public class Server {

    Context context;

    public Server(Context context) {
        this.context = context;
    }


    /**
     * The backend's address: the system property easymoney.server when set, else the live server.
     */
    private static final String BASE_URL = System.getProperty("easymoney.server", "https://server.example:60001/EASYMONEY_CONTROL");
    /**
     * Static, so every Server instance and every request share one client and its connection
     * settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Callback contract for callers of the request methods. The adapter built by
     * generateAsyncHttpResponseHandler calls only onSuccess and onFail, so onProgress is not
     * called from this class.
     */
    public interface ServerResponseHandler {

        /**
         * Receives the whole response body, decoded as UTF-8 by the adapter.
         */
        void onSuccess(String response);
        void onProgress(int progress);
        /**
         * Carries no status or error detail: the adapter prints the stack trace and drops the
         * rest. send makes the same call when it finds no network.
         */
        void onFail();

    }


    /**
     * Goes straight to the client with no params and without send, so there is no connectivity
     * check or toast here. Whatever failure the library reports still reaches onFail through the
     * adapter.
     */
    public void ping(final ServerResponseHandler responseHandler) {
        client.get(getAbsoluteUrl("/SC_Device"), generateAsyncHttpResponseHandler(responseHandler));
    }





    /**
     * Registers the device by POST to the same /SC_Device path that ping reads by GET. It is the
     * one request that sends uniqueId under its own key, UNIQUE_ID, rather than as VERSION, and it
     * sends no customer id.
     */
    public void newDevice(final Account account,String referrer,final ServerResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.put("PUSH_ID", account.pushId);
        params.put("MODEL", account.model);
        params.put("MANUFACTURER", account.manufacturer);
        params.put("BRAND", account.brand);

        params.put("OS_VERSION", account.osVersion);
        params.put("APP_VERSION", account.appVersion);
        // Concatenating with "" turns each value into its text form, e.g. a width of 1080 is sent
        // as "1080".
        params.put("SCREEN_WIDTH", account.screenWidth + "");
        params.put("SCREEN_HEIGHT", account.screenHeight + "");
        params.put("UNIQUE_ID", account.uniqueId + "");
        params.put("REFERAL_CODE",referrer);
        params.put("DEPLOYMENT_TYPE",account.type);
        params.put("AUTO_EMAIL",account.autoEmail);
        params.put("AUTO_NAME",account.autoName);

        // A fixed value, the same for every device, unlike the fields around it that come from the
        // Account.
        params.put("APPNAME","Easy Money");


        params.put("CARRIER",account.carrier);
        params.put("COUNTRY",account.countrycode);
        params.put("DEVICELANGUAGE",account.deviceLanguage);

        params.put("FIREBASETOKEN",account.firebaseToken);


        send(getAbsoluteUrl("/SC_Device"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    /**
     * msg is forwarded unchanged as INAPP; apart from ping this is the only request that sends no
     * Account data.
     */
    public void getInApp(String msg,final ServerResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("INAPP",msg);
        send(getAbsoluteUrl("/SC_InApp"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
  /**
   * Like most requests below, this identifies the user by getCustomerId() and sends
   * account.uniqueId under the key VERSION. The balance itself comes back as the raw body in
   * onSuccess.
   */
  public void getBalance(final Account account,final ServerResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

      send(getAbsoluteUrl("/SC_Balance"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    /**
     * Same two fields as getBalance; only the path differs.
     */
    public void makeCheckIn(final Account account,final ServerResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_CheckInDay"), params, generateAsyncHttpResponseHandler(responseHandler));

    }


    /**
     * name and email are sent as given, next to the same customer and VERSION fields as
     * getBalance.
     */
    public void makeEmailTask(final Account account,String name,String email,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("NAME",name);
        params.put("EMAIL_ADDRESS",email);
        params.put("VERSION",account.uniqueId+"");
        send(getAbsoluteUrl("/SC_CheckInDayEmail"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    public void getCheckInFacebook(final Account account,String pay,final ServerResponseHandler responseHandler) {



        RequestParams params = new RequestParams();
        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("PAY",pay);
        params.put("VERSION",account.uniqueId+"");


        send(getAbsoluteUrl("/SC_CheckInFacebook"), params, generateAsyncHttpResponseHandler(responseHandler));

    }

    public void getPayouts(final Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_PaypalPayoutsHistory"), params, generateAsyncHttpResponseHandler(responseHandler));

    }

    /**
     * Sends the Android release string from getAndroidVersion as OS, together with the advertising
     * id. getAwesomeOfferwall and getPopularAndroid send the same four fields, each to a different
     * path.
     */
    public void getNewOfferwall(final Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("OS",getAndroidVersion());
        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("ADVERTISINGID",account.getAdvertisingId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_OfferwallTest"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    public void getAwesomeOfferwall(final Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("OS",getAndroidVersion());
        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("ADVERTISINGID",account.getAdvertisingId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_OfferwallTwo"), params, generateAsyncHttpResponseHandler(responseHandler));

    }








    /**
     * One of three payout requests, with btcReq and genericReq. All three send CUSTOMER_ID,
     * CURRENCY, AMOUNT, USC_BALANCE, the two counters and VERSION, and differ only in the
     * destination fields. balance and amount are forwarded as the caller's strings, unparsed. The
     * counters are ints formatted as text, so 2 becomes "2".
     */
    public void paypalReq(final Account account,String balance, String amount,String email, String number, String name, String facebookEmail, int counterVpn, int counterNoVpn, final ServerResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("CURRENCY",account.getCurrency());
        params.put("AMOUNT",amount);
        params.put("USC_BALANCE",balance);
        params.put("EMAIL_ADDRESS",email);
        params.put("COUNTERVPN",counterVpn+"");
        params.put("COUNTERNOVPN",counterNoVpn+"");
       // The argument names differ from the keys: number goes out as FACEID and name as FACENAME.
       params.put("FACEID",number);
       params.put("FACENAME",name);
       params.put("FACEEMAIL",facebookEmail);
        params.put("VERSION", account.uniqueId + "");
        send(getAbsoluteUrl("/SC_PaypalCreditReq"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    public void getBalanceHistory(final Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_BalanceHistory"), params, generateAsyncHttpResponseHandler(responseHandler));

    }

    public void makeReview(final Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_Review"), params, generateAsyncHttpResponseHandler(responseHandler));

    }

    public void makeFbAppInvite(final Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_FacebookInvite"), params, generateAsyncHttpResponseHandler(responseHandler));

    }


    /**
     * Sends the account currency but, unlike its neighbours, no customer id.
     */
    public void getCurrency(Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CURRENCY",account.getCurrency());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_Currency"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    public void getPopularAndroid(Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("OS",getAndroidVersion());
        params.put("CUSTOMER_ID", account.getCustomerId());
        params.put("VERSION", account.uniqueId+"");
        params.put("ADVERTISINGID", account.getAdvertisingId());

        send(getAbsoluteUrl("/SC_PopularOfferAndroid"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    /**
     * Reports an offer click with the caller's offer fields. Unlike the other customer requests,
     * it sends no VERSION field.
     */
    public void sendPopularClick(Account account,String offerId, String appName, String adNetWork, String payout, final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("OFFERID", offerId);
        params.put("APPNAME", appName);
        params.put("ADNETWORK", adNetWork);
        params.put("PAYOUT", payout);

        send(getAbsoluteUrl("/SC_ClicksAndroid"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    public void checkReferral(Account account,final ServerResponseHandler responseHandler){
        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_CheckGoodRef"), params, generateAsyncHttpResponseHandler(responseHandler));
    }

    /**
     * Reads account.firebaseToken at call time, so the value sent is whatever the Account holds at
     * that moment.
     */
    public void sendFirebaseToken(Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");
        params.put("FIREBASETOKEN",account.firebaseToken);

        send(getAbsoluteUrl("/SC_SaveFirebaseToken"), params, generateAsyncHttpResponseHandler(responseHandler));


    }


    /**
     * Sends the requested amount with the account currency, alongside the usual customer and
     * VERSION fields.
     */
    public void getMerchants(Account account,String amount,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");
        params.put("AMOUNT",amount);
        params.put("CURRENCY",account.getCurrency());

        send(getAbsoluteUrl("/SC_ListOfMerchants"), params, generateAsyncHttpResponseHandler(responseHandler));


    }


    /**
     * Same shared payout fields as paypalReq, with btcAddress as the destination. btcAmount,
     * btcFee and btcRemaining are forwarded exactly as the caller computed them; no arithmetic is
     * done here.
     */
    public void btcReq(Account account,String balance, String amount,String btcAddress, String btcAmount, String btcFee,  String btcRemaining,  int counterVpn, int counterNoVpn, final ServerResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("CURRENCY",account.getCurrency());
        params.put("AMOUNT",amount);
        params.put("USC_BALANCE",balance);
        params.put("BTCADDRESS",btcAddress);
        params.put("COUNTERVPN",counterVpn+"");
        params.put("COUNTERNOVPN",counterNoVpn+"");
        params.put("BTCAMOUNT",btcAmount);
        params.put("BTCFEE",btcFee);
        params.put("BTCREMAININGAMOUNT",btcRemaining);
        params.put("VERSION", account.uniqueId + "");
        send(getAbsoluteUrl("/SC_BtcCreditReq"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    public void getPayoutsAllMerchants(final Account account,final ServerResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("VERSION",account.uniqueId+"");

        send(getAbsoluteUrl("/SC_PaymentsHistoryAllMerchants"), params, generateAsyncHttpResponseHandler(responseHandler));

    }
    /**
     * Payout request for any other merchant. firstBox and secondBox carry two free-form
     * destination fields and merchant says which merchant, on top of the shared payout fields.
     */
    public void genericReq(Account account,String balance, String amount,String firstBox, String secondBox, int counterVpn, int counterNoVpn, String  merchant, final ServerResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("CUSTOMER_ID",account.getCustomerId());
        params.put("CURRENCY",account.getCurrency());
        params.put("AMOUNT",amount);
        params.put("USC_BALANCE",balance);
        params.put("FIRSTBOX",firstBox);
        params.put("SECONDBOX",secondBox);
        params.put("COUNTERVPN",counterVpn+"");
        params.put("COUNTERNOVPN",counterNoVpn+"");
        params.put("MERCHANT",merchant);
        params.put("VERSION", account.uniqueId + "");
        send(getAbsoluteUrl("/SC_GenericMerchantReq"), params, generateAsyncHttpResponseHandler(responseHandler));

    }










    /**
     * Plain concatenation, so each path must start with "/" and BASE_URL must not end with one.
     * With the default base, "/SC_Balance" gives ".../EASYMONEY_CONTROL/SC_Balance".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * When params is null, no request is made and the caller's handler is never called. With no
     * network, no request is made either: the user sees the toast and the handler gets onFail.
     */
    private void send(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Every caller in this class passes a freshly built RequestParams, so this guard only
        // matters for new callers.
        if(params!=null) {
            // Toast.makeText needs a thread with a Looper, so the request methods that go through
            // send should be called from the main thread.
            if(Account.isNetworkAvailable(context)) {
                // Every request except ping goes out as a POST form body.
                client.post(url, params, handler);
            }else{       Toast toast=Toast.makeText(context, "No internet connection!", Toast.LENGTH_LONG);
                toast.show();
                // Status 0 with null headers and body marks a failure that never reached the
                // server. The adapter's onFailure ignores those values and calls onFail, so
                // callers see the same signal as for a real network error.
                handler.sendFailureMessage(0, null, null, new IOException("No internet connection!"));
            }
        }
    }

    /**
     * Builds a fresh adapter for each request, closing over that caller's handler and nothing
     * else, so requests never share callbacks.
     */
    private AsyncHttpResponseHandler generateAsyncHttpResponseHandler(final ServerResponseHandler responseHandler) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response;
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers declare.
                    response = new String(responseBody, "UTF-8");
                    responseHandler.onSuccess(response);

                } catch (UnsupportedEncodingException e) {
                    // Java platforms must support UTF-8, so this catch is not expected to run. If
                    // it did, the caller would get neither onSuccess nor onFail.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On the send path error is the IOException built there, so it is not null.
                error.printStackTrace();
                responseHandler.onFail();

            }




            };
    }
    /**
     * Returns the user-visible release string, such as "13", not the numeric SDK level, and prints
     * it to standard output on every call.
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        System.out.println("IONI:" +release);
        return release;
    }
}
