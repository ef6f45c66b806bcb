/*
 * Sets the daily reminder alarm and creates the reminder notification channel. The constructor
 * creates the channel, so it exists before any alarm can fire. schedule reads the stored
 * notification time from SessionManager and turns it into the next future moment on the wall
 * clock. scheduleNotification then sets an exact wake-up alarm that broadcasts to AlarmReceiver.
 * Any caller can also use scheduleNotification directly with its own time and code.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.core.reminder.broadcastreceiver.AlarmReceiver;
import com.nra.biodatamaker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the daily reminder alarm that AlarmReceiver handles, at the preferences' notification
 * time ("h:mm a"), and owns the reminder's notification channel.
 */
public final class NotificationScheduler {

    /** Alarm code of the "not used for a few days" reminder. */
    public static final int REMINDER_CODE = 333;
    /**
     * Channel id shared by the channel created here and by whatever posts the reminder
     * notification.
     */
    public static final String CHANNEL_ID = "reminder";

    private final Context context;

    public NotificationScheduler(Context context) {
        // Keeps the application context, so a scheduler held for a long time does not pin an
        // Activity.
        this.context = context.getApplicationContext();
        // Notification channels exist only from Android O on; creating one whose id already exists
        // leaves it in place, so building a scheduler again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** Sets the first reminder: today at the notification time, or tomorrow if that has passed. */
    public void schedule() {
        Calendar when = Calendar.getInstance();
        try {
            // Parses with the same "h:mm a" pattern and default locale that SessionManager uses to
            // format its default. Only the hour and minute are taken from the parsed date; its day
            // is ignored.
            Date time = new SimpleDateFormat("h:mm a", Locale.getDefault()).parse(SessionManager.getInstance().getNotificationTime());
            Calendar timeOfDay = Calendar.getInstance();
            timeOfDay.setTime(time);
            when.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
            when.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
            // Zeroes seconds and milliseconds so the alarm lands on the exact minute.
            when.set(Calendar.SECOND, 0);
            when.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
            // If the stored time cannot be parsed, no alarm is set at all.
            return;
        }
        // Example: the stored time is "9:30 PM" and it is now 22:00. The candidate is today at
        // 21:30, which is not after now, so it moves to tomorrow at 21:30. A time equal to now
        // also moves a day ahead.
        if (!when.after(Calendar.getInstance())) {
            when.add(Calendar.DAY_OF_MONTH, 1);
        }
        scheduleNotification(when, REMINDER_CODE);
    }

    /** Sets (or replaces) the alarm for the code; AlarmReceiver gets the code as int extra "code". */
    public void scheduleNotification(Calendar when, int code) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("code", code);
        // The code is used as the request code, so each code gets its own PendingIntent.
        // Scheduling the same code again replaces the earlier alarm, and FLAG_UPDATE_CURRENT
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set may be delivered inexactly, so setExact is used to keep the alarm at
        // the chosen minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
        }
    }
}
