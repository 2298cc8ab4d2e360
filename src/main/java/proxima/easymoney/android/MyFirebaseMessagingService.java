/*
 * Receives Firebase Cloud Messaging data messages and turns those that carry a serverpush key into
 * local notifications. The body decides the kind. A body starting with URLOPENER is split into a
 * link and a text and posted by createNotificationOpenUrl, whose tap opens the link. Any other
 * body is posted by createNotification, whose tap brings MainActivity forward; a body with one of
 * two credit prefixes is first rewritten to a credit count and recorded in Cache. Both builders
 * use channel "1" and notification id 0, so each new notification replaces the one before.
 */
package proxima.easymoney.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    /**
     * Fetched on first use by either builder and reused after that.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage != null) {

            // Only data payloads are read. A message whose data lacks the serverpush key produces
            // no notification.
            if (remoteMessage.getData().size() > 0) {

                if(remoteMessage.getData().containsKey("serverpush")){

                    try {

                        // The JSONObject is built from the data map. get throws JSONException when
                        // title or body is absent; the catch below then logs it and no
                        // notification is posted.
                        JSONObject json = new JSONObject(remoteMessage.getData());
                        String title = json.get("title").toString();
                        String message = json.get("body").toString();

                        // Keeps only the digits of the body, so a body ending in +25 credits
                        // yields 25. Digits from anywhere in the body are joined together.
                        String rates = json.get("body").toString().replaceAll("[^0-9]", "");

                        if(message.startsWith("URLOPENER")) {

                            // The expected form is URLOPENER, then the link, then URLOPENER again,
                            // then the text. substring(9) drops the leading nine-character marker,
                            // and splitting on the second marker puts the link at index 0 and the
                            // text at index 1. The body must therefore contain the marker twice.
                            String[] parts = message.substring(9).split("URLOPENER");
                            String msg = parts[1];
                            String url = parts[0];

                            createNotificationOpenUrl(msg, url, MyFirebaseMessagingService.this);
                        }
                        else {

                            // A credit message needs at least one digit and one of two literal
                            // prefixes, each ending in a colon, space and plus sign. The shown
                            // text then becomes a plus sign, the digits, a space and the localised
                            // CREDITS string; for 25 that is +25 followed by that string.
                            if(rates.length()>0 && (message.startsWith("CashApp: +") || message.startsWith("Money App: +"))) {

                                message = "+"+rates+" "+getString(R.string.CREDITS);

                                Cache.storeBoolean(getApplicationContext(), "showCongratulations", true);
                                // The cached amount uses the fixed English word Credits, whereas
                                // the notification text uses the string resource.
                                Cache.storeString(getApplicationContext(), "showCongratulationsAmount", "+"+rates+" Credits");
                            }

                            createNotification(message, MyFirebaseMessagingService.this);

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Posts the message as a notification whose tap reopens MainActivity. The three branches by
     * API level differ in channel setup, small icon and priority.
     */
    public void createNotification(String message, Context ctx) {

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder mBuilder;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From Android 8.0 a notification must name an existing channel, so channel "1" is
            // created only if absent. Once a channel exists, the system keeps its importance and
            // vibration settings, so later edits here do not change it on devices where it was
            // already created.
            NotificationChannel notifChannel = mNotificationManager.getNotificationChannel("1");
            if(notifChannel==null) {

                notifChannel = new NotificationChannel("1", "Money App",
                        NotificationManager.IMPORTANCE_HIGH);

                notifChannel.enableVibration(true);
                // The pattern alternates off and on times in milliseconds, starting with a delay:
                // wait 100, vibrate 200, pause 300, vibrate 400, and so on.
                notifChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                mNotificationManager.createNotificationChannel(notifChannel);
            }

            mBuilder = new NotificationCompat.Builder(ctx,
                    "1");

            Intent intent = new Intent(ctx, MainActivity.class);

            // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already at the top of its
            // task and delivers the intent to it, instead of stacking a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = null;

            // FLAG_IMMUTABLE exists only from API 23, hence the check. FLAG_UPDATE_CURRENT with
            // request code 0 makes each new notification refresh the same PendingIntent rather
            // than add another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_launcherlollipop)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        }
        else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Before 8.0 the channel id given to the builder is ignored, and importance comes from
            // the setPriority call below instead of from a channel.
            mBuilder = new NotificationCompat.Builder(ctx, "1");

            Intent intent = new Intent(ctx, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_launcherlollipop)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);

        }
        else {

            mBuilder = new NotificationCompat.Builder(ctx, "1");

            Intent intent = new Intent(ctx, MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Below Lollipop the small icon is the logoo drawable rather than ic_launcherlollipop.
            mBuilder.setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.logoo)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        Notification mNotification = mBuilder.build();
        // Id 0 is also used by createNotificationOpenUrl, so a notification from either method
        // replaces the previous one instead of stacking beside it.
        mNotificationManager.notify(0, mNotification);

    }

    /**
     * Follows the same three branches as createNotification, but a tap fires an ACTION_VIEW intent
     * for url, so the installed app that handles that URI opens it.
     */
    public void createNotificationOpenUrl(String message, String url, Context ctx) {

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder mBuilder;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notifChannel = mNotificationManager.getNotificationChannel("1");

            if(notifChannel==null) {

                notifChannel = new NotificationChannel("1", "Money App",
                        NotificationManager.IMPORTANCE_HIGH);

                notifChannel.enableVibration(true);
                notifChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                mNotificationManager.createNotificationChannel(notifChannel);
            }

            mBuilder = new NotificationCompat.Builder(ctx,
                    "1");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Request code 0 matches the one in createNotification, but this intent has a
            // different action and data, so the system keeps it as a separate PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

            mBuilder.setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_launcherlollipop)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }
        else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mBuilder = new NotificationCompat.Builder(ctx, "1");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

            mBuilder.setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_launcherlollipop)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);

        }
        else {

            mBuilder = new NotificationCompat.Builder(ctx, "1");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

            mBuilder.setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.logoo)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        Notification mNotification = mBuilder.build();
        mNotificationManager.notify(0, mNotification);

    }

}
