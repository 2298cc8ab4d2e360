/*
 * Runs before any screen: keeps the application context in a static field for getContext, and sets
 * up OneSignal push with the app id from resources and a handler for opened notifications.
 */
package proxima.easymoney.android;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

public class EasyMoneyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
        OneSignal.setNotificationOpenedHandler(new ExampleNotificationOpenedHandler());
    }

    public static Context getContext() {
        return context;
    }
}
