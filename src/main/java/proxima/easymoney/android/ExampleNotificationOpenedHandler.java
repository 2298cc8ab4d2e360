/*
 * When a OneSignal notification is opened, sets the showLaunchFyber flag in Cache and starts
 * MainActivity as the root of a fresh task, clearing any activities already in it.
 */
package proxima.easymoney.android;

import android.content.Intent;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

public class ExampleNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        Cache.storeBoolean(EasyMoneyApplication.getContext(), "showLaunchFyber", true);

        Intent intent = new Intent(EasyMoneyApplication.getContext(), MainActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        EasyMoneyApplication.getContext().startActivity(intent);
    }
}
