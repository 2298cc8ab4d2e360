/*
 * Handles Firebase registration token refreshes by caching the new token and a refresh flag
 * through Cache, so nothing goes to the network at refresh time. A helper can post the token to
 * the server for the stored account.
 */
package proxima.easymoney.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";

    Server srv;

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Cache the token and flag it for sending to the server later.
        Cache.storeString(this.getApplicationContext(), "FIREBASETOKEN", refreshedToken);
        Cache.storeBoolean(this.getApplicationContext(), "REFRESHTOKEN", true);
    }

    private void sendRegistrationToServer(String token) {
        // A new Server is built on each send and kept in the field.
        srv = new Server(this);
        // All three callbacks are empty, so success, failure and progress are ignored.
        srv.sendFirebaseToken(Account.get(this.getApplicationContext()), new Server.ServerResponseHandler() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(int value) {
            }
        });
    }
}
