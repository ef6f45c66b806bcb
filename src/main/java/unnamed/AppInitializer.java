/*
 * Records the application context and a started flag. initialize must come before start, and start
 * throws otherwise.
 */
package unnamed;

import android.content.Context;

/**
 * Two-step start-up hook run by the application: initialize keeps the application context,
 * start marks start-up as done.
 */
public final class AppInitializer {

    private static Context appContext;
    private static boolean started;

    private AppInitializer() {
    }

    public static void initialize(Context context) {
        // Keeps the application context rather than the argument, so an activity passed in is not
        // held.
        appContext = context.getApplicationContext();
    }

    public static void start() {
        if (appContext == null) {
            throw new IllegalStateException("AppInitializer.initialize must run first");
        }
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
