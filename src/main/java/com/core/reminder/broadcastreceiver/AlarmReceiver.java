/*
 * Posts a reminder notification when the user has been away for a while, then sets up the next
 * alarm. On each broadcast it reads the "code" extra. If that code is the reminder code, reminders
 * are enabled, and three or more days separate the stored last-fetch date from today, it posts a
 * high-priority notification that opens SplashActivity. Then, on KitKat and later, it asks
 * NotificationScheduler to fire the same code again tomorrow at the stored time of day.
 */
package com.core.reminder.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.nra.biodatamaker.R;
import com.ui.activity.SplashActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.DateUtils;
import unnamed.NotificationScheduler;
import unnamed.SessionManager;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Decoded again from the launcher mipmap on every broadcast and passed to the builder as the
     * notification's large icon.
     */
    private Bitmap largeIcon;
    /**
     * Holds the context of the latest broadcast; it is assigned only in onReceive.
     */
    private Context appContext;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        appContext = context;
        // The intent must carry extras, because getExtras() is dereferenced directly. A missing
        // "code" key reads as 0, and nId is also the request code used when the alarm is
        // rescheduled below.
        int nId = intent.getExtras().getInt("code");
        // 3-day inactivity reminder
        if (nId == NotificationScheduler.REMINDER_CODE) {
            new StringBuilder("onReceive Called : 3_DAY :-").append(intent.getExtras().getInt("code"));
            if(SessionManager.getInstance().isReminderEnabled()){
                boolean showNotification = false;
                String lastFetchTime = SessionManager.getInstance().getLastFetchTime();
                String currentDate = DateUtils.getCurrentDate();
                // A null or empty last-fetch time leaves showNotification false, so a user with no
                // recorded fetch is never reminded.
                if(null != lastFetchTime && !lastFetchTime.equals("")){
                    // Both dates go through the same formatDate call and are parsed with the same
                    // pattern, so daysBetween compares like with like. If either parse returns
                    // null, no notification is shown.
                    lastFetchTime = DateUtils.formatDate(lastFetchTime);
                    currentDate = DateUtils.formatDate(currentDate);
                    Date d1 = DateUtils.parseDate(lastFetchTime, "MM.dd.yyyy");
                    Date d2 = DateUtils.parseDate(currentDate, "MM.dd.yyyy");
                    new StringBuilder("from : ").append(d1).append(" to : ").append(d2);
                    if(null != d1 && null != d2){
                        long diff = DateUtils.daysBetween(d1, d2);
                        // A gap of 3 or more days shows the notification; a gap of 2 does not.
                        if(diff >= 3){
                            new StringBuilder("Show ").append(diff).append(" Day Notification");
                            showNotification = true;
                        }
                    }
                }
                if(showNotification){
                    String message = String.format("It has been a few days since you have used the %1$s app.",
                            context.getString(R.string.app_name));
                    String subject = context.getString(R.string.app_name);
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    // NEW_TASK lets an activity start from a receiver's context. CLEAR_TASK drops
                    // any existing task, so the app restarts at the splash screen.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The current time in milliseconds, cast to int, serves as the request code,
                    // so each notification gets its own PendingIntent instead of reusing an
                    // earlier one. FLAG_ONE_SHOT lets it be sent once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,(int) Calendar.getInstance().getTimeInMillis(),notificationIntent,PendingIntent.FLAG_ONE_SHOT);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(message);
                    bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
                    bigTextStyle.setSummaryText(subject);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationScheduler.CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setStyle(bigTextStyle)
                            .setLargeIcon(largeIcon)
                            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .setVibrate(new long[]{1000, 1000})
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // ID of notification
                    int notifyId = 3730;
                    Notification notification = builder.build();
                    // Because the id is fixed, a new reminder replaces one still showing instead
                    // of stacking beside it.
                    notificationManager.notify(notifyId, notification);
                }
            }
        }
        // Below KitKat the alarm is not armed again here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        NotificationScheduler notificationScheduler = new NotificationScheduler(context);
        // The stored time must match "h:mm a" in the default locale, for example "9:30 PM".
        // Anything else throws a ParseException, which is caught, and then no next alarm is
        // scheduled.
        final DateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            String notificationTime = SessionManager.getInstance().getNotificationTime();
            Date date = sdf.parse(notificationTime);
            new StringBuilder("scheduleNextNotification -> date: ").append(date.toString());
            Calendar timeOfDay = Calendar.getInstance();
            timeOfDay.setTime(date);
            // Example: a broadcast on the 10th with "9:30 PM" stored yields the 11th at 21:30:00.
            // Milliseconds are carried over from the current time.
            calendar.add(Calendar.DAY_OF_MONTH,1);
            calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, 0);
            // The code that was received is passed back, so this alarm type repeats daily.
            notificationScheduler.scheduleNotification(calendar,nId);
        } catch (ParseException e ) {
            e.printStackTrace();
        }
    }
}
