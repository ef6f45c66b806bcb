/*
 * Holds push-notification settings chosen at application start. Callers build a Builder with
 * newBuilder, fill in its public fields, then pass it to init, which keeps it and logs the values.
 * getDefaults returns one shared Defaults object that callers change in place.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Push-notification set-up done at application start. No push service is reachable here, so
 * init only records the settings; nothing is registered.
 */
public final class PushConfig {

    /**
     * Single instance for the process; changes made through getDefaults are seen by every later
     * caller.
     */
    private static final Defaults defaults = new Defaults();
    /**
     * The Builder last passed to init, or null before init runs.
     */
    private static Builder current;

    private PushConfig() {
    }

    /** How a push that arrives while the app is in front is shown. */
    public static final class DisplayType {
        public static final int None = 0;
        public static final int InAppAlert = 1;
        public static final int Notification = 2;
    }

    public static final class Defaults {
        /** Whether the user is asked for the location permission. */
        public boolean promptEnabled = true;
    }

    public static final class Builder {
        final Context context;
        /**
         * One of the DisplayType constants; InAppAlert unless changed.
         */
        public int displayType = DisplayType.InAppAlert;
        /** Unsubscribe when the user turns notifications off. */
        public boolean autoEnabled;

        Builder(Context context) {
            // Keeps the application context so the stored Builder holds no Activity.
            this.context = context.getApplicationContext();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static Defaults getDefaults() {
        return defaults;
    }

    public static void init(Builder builder) {
        // A later init replaces the earlier Builder.
        current = builder;
        Log.i("PushConfig", "push set up: displayType=" + builder.displayType + ", autoEnabled=" + builder.autoEnabled);
    }
}
