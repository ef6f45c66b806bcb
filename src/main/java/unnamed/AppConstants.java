/*
 * Fixed values read by network, editor and billing code; nothing here changes at run time.
 */
package unnamed;

/**
 * Constants shared by the network calls, the editor and the billing screens.
 */
public class AppConstants {
    /** Initial timeout of every API request, in milliseconds (DefaultRetryPolicy, no retries). */
    public static final int REQUEST_TIMEOUT = 30000;
    /** Orientations as android.content.res.Configuration numbers them; the pickers treat anything but portrait as landscape. */
    public static final int ORIENTATION_PORTRAIT = 1;
    /**
     * Matches Configuration.ORIENTATION_LANDSCAPE.
     */
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int DEFAULT_ORIENTATION = ORIENTATION_PORTRAIT;
    /** Value a purchase flag is reset to when the store reports no purchase. */
    public static final boolean defaultValue = false;
    /** Debug logging of the billing helper. */
    public static final boolean isTest = false;
}
