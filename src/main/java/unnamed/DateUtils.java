/*
 * Each method makes a new SimpleDateFormat with Locale.US, so no formatter is shared between
 * threads and the digits stay ASCII whatever the device locale.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores them ("yyyy-MM-dd HH:mm:ss", e.g. the "app_use_date" preference) and
 * day counts between them.
 */
public final class DateUtils {

    public static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(STORED_FORMAT, Locale.US).format(new Date());
    }

    /** A stored date as "MM.dd.yyyy"; a value that is not a stored date is returned unchanged. */
    public static String formatDate(String storedDate) {
        Date date = parseDate(storedDate, STORED_FORMAT);
        return date == null ? storedDate : new SimpleDateFormat("MM.dd.yyyy", Locale.US).format(date);
    }

    /** The date, or null when the text does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads from the start of the text and ignores anything after a match, so
            // trailing characters do not make it fail.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole days from the first date to the second (negative if the second is earlier). */
    public static long daysBetween(Date from, Date to) {
        // The millisecond difference is divided into days and rounded: 36 hours gives 1.5, which
        // rounds to 2, while -36 hours gives -1.5, which rounds to -1 because Math.round rounds
        // halves up. A 23-hour day across a clock change still counts as 1. Both dates must be
        // non-null.
        return Math.round((to.getTime() - from.getTime()) / (24d * 60 * 60 * 1000));
    }
}
