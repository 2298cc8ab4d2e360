/*
 * Gathers what server requests say about this install into one Account object. get reads build,
 * display, locale and telephony values once, and fills the customer fields from Cache. The unique
 * id is made on first use and stored, so later calls to get return the same one. The getters read
 * Cache on each call, so they follow whatever the latest stored server reply wrote, and they rely
 * on the context that get sets.
 */
package proxima.easymoney.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * The device and the customer as the server knows them: device details are read from the system,
 * the customer's own values from the Cache, where the server's replies store them.
 */
public class Account {

    /**
     * Application context set by get, through which the getters read Cache; it is null in an
     * Account made with the plain constructor.
     */
    private Context context;

    public String pushId;
    public String model;
    public String manufacturer;
    public String brand;
    public String osVersion;
    /**
     * Stays "" when the package lookup fails.
     */
    public String appVersion = "";
    public int screenWidth;
    public int screenHeight;
    public String uniqueId;
    public String type = "ANDROID";
    public String autoEmail;
    public String autoName;
    /**
     * Stays "" when the device has no telephony service.
     */
    public String carrier = "";
    public String countrycode;
    public String deviceLanguage;
    public String firebaseToken;

    public static Account get(Context context) {
        Account account = new Account();
        account.context = context.getApplicationContext();

        // Cache gives "" for a key never stored, so unset customer values arrive as "" rather than
        // null.
        account.pushId = Cache.getStoredString(context, Dictionary.PUSH_ID);
        account.model = Build.MODEL;
        account.manufacturer = Build.MANUFACTURER;
        account.brand = Build.BRAND;
        account.osVersion = Build.VERSION.RELEASE;
        try {
            // This package's versionName; a failed lookup only prints the trace and keeps the
            // default.
            account.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        account.screenWidth = metrics.widthPixels;
        account.screenHeight = metrics.heightPixels;

        // Made once and kept, so the server finds this device again.
        account.uniqueId = Cache.getStoredString(context, Dictionary.UNIQUE_ID);
        // "" marks a key never stored, that is the first run; since Cache never returns null,
        // equals is reached without a null check.
        if (account.uniqueId.equals("")) {
            account.uniqueId = UUID.randomUUID().toString();
            Cache.storeString(context, Dictionary.UNIQUE_ID, account.uniqueId);
        }

        account.autoEmail = Cache.getStoredString(context, Dictionary.AUTO_EMAIL);
        account.autoName = Cache.getStoredString(context, Dictionary.AUTO_NAME);

        account.countrycode = Locale.getDefault().getCountry();
        // The locale's country is the fallback; the SIM country replaces it only when the SIM
        // reports a non-empty value.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            account.carrier = telephony.getNetworkOperatorName();
            if (telephony.getSimCountryIso() != null && telephony.getSimCountryIso().length() > 0) {
                account.countrycode = telephony.getSimCountryIso();
            }
        }
        // Upper-cased in both cases, so a SIM value "de" is sent as "DE".
        account.countrycode = account.countrycode.toUpperCase(Locale.ROOT);
        account.deviceLanguage = Locale.getDefault().getLanguage();
        account.firebaseToken = Cache.getStoredString(context, Dictionary.FIREBASETOKEN);
        return account;
    }

    /**
     * True only when a connectivity service exists and its active network reports itself
     * connected; a missing service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getCustomerId() {
        return Cache.getStoredString(context, Dictionary.CUSTOMER_ID);
    }

    public String getAdvertisingId() {
        return Cache.getStoredString(context, Dictionary.ADVERTISINGID);
    }

    public String getCurrency() {
        return Cache.getStoredString(context, Dictionary.CURRENCY);
    }

    /**
     * The cached balance as an int; 0 when none is cached or the text is not a whole number.
     */
    public int getCredits() {
        return Cache.getStoredInt(context, Dictionary.USC_BALANCE);
    }
}
