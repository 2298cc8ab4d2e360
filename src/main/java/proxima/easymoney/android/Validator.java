package proxima.easymoney.android;

import android.content.Context;
import android.util.Patterns;

/**
 * Checks what the user types into payout and task fields.
 */
public class Validator {

    public static boolean isValidEmail(Context context, String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Letters, with spaces, dots, hyphens and apostrophes between them; at least two letters.
     */
    public static boolean isValidName(Context context, String name) {
        return name != null && name.trim().matches("\\p{L}[\\p{L} .'-]*\\p{L}\\.?");
    }

    /**
     * A user name or a phone number: letters or digits, with spaces, dots, hyphens, underscores or
     * a leading +; at least two of them.
     */
    public static boolean isValidNameNumber(Context context, String value) {
        return value != null && value.trim().matches("\\+?[\\p{L}\\p{N}][\\p{L}\\p{N} ._-]*[\\p{L}\\p{N}]");
    }
}
