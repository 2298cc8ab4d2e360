/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package proxima.easymoney.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="proxima.easymoney.android.permission.C2D_MESSAGE";
    }
}
