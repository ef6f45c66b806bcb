/*
 * Logs, at info level, the package name and how many kits were passed; the kits are not otherwise
 * used. With no kits the count is 0.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Starts crash reporting with the given kits at application start (the Crashlytics stand-in
 * writes to the Android log).
 */
public final class CrashReporter {

    private CrashReporter() {
    }

    public static void setup(Context context, Crashlytics... kits) {
        Log.i("CrashReporter", context.getPackageName() + ": crash reporting set up with " + kits.length + " kit(s)");
    }
}
