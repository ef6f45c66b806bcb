/*
 * Small helpers for the provider's tables: a check for a row by one column's value, and the
 * current local time as the text written into time stamp columns.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Row checks on the provider's tables, and the time stamp written into them. */
public class CatalogDatabase {
    private final ContentResolver contentResolver;

    public CatalogDatabase(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** True when a row of the table behind uri has the given value in column. */
    public boolean isRecordExist(Uri uri, String column, Long value) {
        // The value is bound as its decimal string, so a null Long becomes the text "null". A null
        // cursor counts as no row.
        Cursor cursor = contentResolver.query(uri, new String[]{column}, column + " = ?", new String[]{String.valueOf(value)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public static String getCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps ASCII digits, and the device's time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
