package proxima.easymoney.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Values kept between starts, in the app's shared preferences. Every value is stored as text, so a
 * name/value pair from a server reply reads back through any getter: "true" as a boolean, "120"
 * as an int.
 */
public class Cache {

    private static final String PREFS = "EASYMONEY_CACHE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Never null: a key that was never stored gives "".
     */
    public static String getStoredString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void storeString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getStoredBoolean(Context context, String key) {
        return Boolean.parseBoolean(getStoredString(context, key).trim());
    }

    public static void storeBoolean(Context context, String key, boolean value) {
        storeString(context, key, String.valueOf(value));
    }

    /**
     * 0 when unset or not a whole number.
     */
    public static int getStoredInt(Context context, String key) {
        try {
            return Integer.parseInt(getStoredString(context, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getStoredLong(Context context, String key) {
        try {
            return Long.parseLong(getStoredString(context, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void storeLong(Context context, String key, long value) {
        storeString(context, key, String.valueOf(value));
    }

    /**
     * Stores every pair of a reply, as read by XML.parseXMLNameValues, under its element name.
     */
    public static void storeNameValues(Context context, Map<String, String> nameValues) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : nameValues.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
