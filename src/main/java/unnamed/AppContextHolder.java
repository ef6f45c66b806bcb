/*
 * One static slot for the application context; it stays null until the application sets it.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the application context, set by BusinessCardApplication.onCreate().
 */
public class AppContextHolder {
    public static Context appContext;
}
