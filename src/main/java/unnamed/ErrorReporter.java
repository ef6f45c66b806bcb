/*
 * Maps a Volley error to a message for the user, logs that message with the error's stack trace,
 * and returns it for display.
 */
package unnamed;

import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Logs a request failure and returns the message to show for it.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static String report(VolleyError error) {
        String message;
        // Connection and timeout errors get fixed texts even when they carry a message of their
        // own. Any other error shows its own message if that message is non-empty, and a null
        // error gets the generic text.
        if (error instanceof NoConnectionError) {
            message = "No internet connection. Please try again.";
        } else if (error instanceof TimeoutError) {
            message = "The server took too long to respond. Please try again.";
        } else if (error != null && error.getMessage() != null && error.getMessage().length() > 0) {
            message = error.getMessage();
        } else {
            message = "Something went wrong. Please try again.";
        }
        Log.e(TAG, message, error);
        return message;
    }
}
