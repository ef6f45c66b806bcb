/*
 * Wraps SharedPreferences in a process-wide singleton with one typed getter and setter per stored
 * value. getInstance only creates the object; context, preferences and editor must be assigned
 * before any accessor runs. Every setter writes through the shared editor and commits at once.
 * Each getter supplies its own default for a key that was never written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The app's preferences singleton: session token, purchase state, advertise and rating flags,
 * sync times and reminder settings, in the preferences file named after the package.
 * BusinessCardApplication sets its context, preferences and editor at start.
 */
public class SessionManager {
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_PURCHASED = "is_purchased";
    private static final String KEY_ADVERTISE_AVAILABLE = "is_advertise_available";
    private static final String KEY_RATED = "is_rated";
    private static final String KEY_PURCHASE_PRICE = "purchase_price";
    private static final String KEY_CATEGORY_LAST_SYNC = "category_last_sync";
    private static final String KEY_APP_USE_DATE = "app_use_date";
    private static final String KEY_REMINDER_ENABLED = "is_reminder_enabled";
    private static final String KEY_NOTIFICATION_TIME = "notification_time";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SessionManager instance;

    public Context context;
    /**
     * Null until assigned from outside; every accessor uses it or editor, so calling one earlier
     * throws NullPointerException.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * File mode used when the preferences are opened; private to the app unless changed.
     */
    public int mode = Context.MODE_PRIVATE;

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    // Session token

    public String getSessionToken() {
        return preferences.getString(KEY_SESSION_TOKEN, "");
    }

    public void setSessionToken(String token) {
        editor.putString(KEY_SESSION_TOKEN, token);
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    // Purchase (ad-free) state, set only from the billing result

    public boolean isPurchased() {
        return preferences.getBoolean(KEY_PURCHASED, false);
    }

    public void setPurchased(boolean purchased) {
        editor.putBoolean(KEY_PURCHASED, purchased);
        editor.commit();
    }

    public void setSkuDetail(String price) {
        editor.putString(KEY_PURCHASE_PRICE, price);
        editor.commit();
    }

    // In-house advertise images ready

    public boolean isAdvertiseAvailable() {
        return preferences.getBoolean(KEY_ADVERTISE_AVAILABLE, false);
    }

    public void setAdvertiseAvailable(Boolean available) {
        editor.putBoolean(KEY_ADVERTISE_AVAILABLE, available);
        editor.commit();
    }

    // Rating

    public boolean isRated() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void setRated(boolean rated) {
        editor.putBoolean(KEY_RATED, rated);
        editor.commit();
    }

    // Sync and reminder

    public String getCategoryLastSyncTime() {
        // "0" until a sync time is stored.
        return preferences.getString(KEY_CATEGORY_LAST_SYNC, "0");
    }

    /** The last date the app was used, written by the splash under "app_use_date". */
    public String getLastFetchTime() {
        return preferences.getString(KEY_APP_USE_DATE, "");
    }

    public boolean isReminderEnabled() {
        // Reminders count as on until the user turns them off.
        return preferences.getBoolean(KEY_REMINDER_ENABLED, true);
    }

    /** The reminder time as "h:mm a" in the default locale (10:00 unless set). */
    public String getNotificationTime() {
        // With no stored value, 10:00 on a fixed date is formatted in the default locale, giving
        // "10:00 AM" in English. NotificationScheduler parses this string with the same pattern
        // and locale.
        return preferences.getString(KEY_NOTIFICATION_TIME, new SimpleDateFormat("h:mm a", Locale.getDefault())
                .format(new GregorianCalendar(2000, 0, 1, 10, 0).getTime()));
    }
}
