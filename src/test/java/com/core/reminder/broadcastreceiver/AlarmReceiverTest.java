/*
 * Drives the splash activity and AlarmReceiver under Robolectric, writing the last-use date
 * straight into SessionManager and reading alarms and notifications through their shadows. Each
 * receiver test sets the date, calls onReceive directly with the reminder intent, then checks the
 * posted notification and the rescheduled alarm.
 */
package com.core.reminder.broadcastreceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder: the splash sets the alarm, the receiver posts after 3 idle days and reschedules. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @BeforeClass
    public static void noServer() {
        // Set before the application starts: no request may reach the hosts the code names.
        System.setProperty("app.server.url", "http://127.0.0.1:9");
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Writes the date the given number of days before now as "yyyy-MM-dd HH:mm:ss"; Locale.US
     * keeps the digits the same whatever the default locale is.
     */
    private void lastUsedDaysAgo(int days) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, -days);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(when.getTime());
        SessionManager.getInstance().editor.putString("app_use_date", date).commit();
    }

    /**
     * Carries the same target class and code extra that the alarm checks expect, so onReceive sees
     * what a scheduled alarm would deliver.
     */
    private static Intent reminderIntent(Context context) {
        return new Intent(context, AlarmReceiver.class).putExtra("code", 333);
    }

    /**
     * Checks that the next scheduled alarm's PendingIntent targets AlarmReceiver with code 333 and
     * fires after now.
     */
    private void assertAlarmForReceiverTomorrowOrLater() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(333, fired.getIntExtra("code", 0));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void splashStoresUseDateAndSetsReminderAlarm() {
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Only a non-empty value is required, not a particular date.
        assertTrue(SessionManager.getInstance().getLastFetchTime().length() > 0);
        assertAlarmForReceiverTomorrowOrLater();
    }

    @Test
    public void splashSetsTheTenOClockReminderInSpanish() {
        // The default locale is swapped for Spanish and restored in finally, so later tests keep
        // theirs even if setup throws; the alarm must still fall at 10:00.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es"));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
        } finally {
            Locale.setDefault(locale);
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }

    @Test
    public void threeIdleDaysPostReminderThatOpensSplash() {
        // Three days back is the case that posts a notification.
        lastUsedDaysAgo(3);

        new AlarmReceiver().onReceive(app, reminderIntent(app));

        // Fetched by id 3730, under which the receiver posts; null would mean nothing was posted.
        Notification notification = shadowOf(notifications()).getNotification(3730);
        assertNotNull(notification);
        assertTrue(shadowOf(notification).getBigText().toString().startsWith("It has been a few days since you have used the"));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertAlarmForReceiverTomorrowOrLater();
    }

    @Test
    public void recentUsePostsNothingButReschedules() {
        // Two days back posts nothing, yet the alarm must still be set again.
        lastUsedDaysAgo(2);

        new AlarmReceiver().onReceive(app, reminderIntent(app));

        assertNull(shadowOf(notifications()).getNotification(3730));
        assertAlarmForReceiverTomorrowOrLater();
    }
}
