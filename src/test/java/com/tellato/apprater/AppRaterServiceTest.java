/*
 * A Robolectric test of the rating reminder service, which reads its settings from the "AppRater"
 * shared preferences. These hold the app package, launch activity, title, a message list stored as
 * NotificationsArraySize plus array_N entries, and a score per hour keyed by the hour's number.
 * The service is started twice: it posts nothing while another hour scores higher. It posts once
 * the current hour scores highest, and the post count is kept in NotificationsCounter.
 */
package com.tellato.apprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppRaterServiceTest {

    @Test
    public void ratingNotificationIsPostedOnlyAtTheBestRatedHour() {
        Application app = RuntimeEnvironment.getApplication();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Wraps past midnight: at hour 23 the other hour is 0.
        int otherHour = (hour + 1) % 24;
        // the app rater's file as its setup fills it: app, messages, and rating points per hour
        SharedPreferences prefs = app.getSharedPreferences("AppRater", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("ApplicationPackage", "com.jalbeza.lw.brokenglass")
                .putString("ApplicationLaunchingActivity", "SplashActivity")
                .putString("ApplicationTitle", "Broken Glass")
                .putInt("NotificationsArraySize", 2)
                .putString("array_0", "Do you like the cracks? Rate us!")
                .putString("array_1", "Rate Broken Glass")
                .putLong(String.valueOf(hour), 3)
                .putLong(String.valueOf(otherHour), 7)
                .commit();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The current hour scores 3 against the other hour's 7, so no notification is posted.
        Robolectric.buildService(AppRaterService.class).create().startCommand(0, 1);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Raising the current hour to 9 makes it the best-rated hour.
        prefs.edit().putLong(String.valueOf(hour), 9).commit();
        // A new start id marks this as a separate start of the service.
        Robolectric.buildService(AppRaterService.class).create().startCommand(0, 2);

        Notification notification = notifications.getNotification(0);
        assertEquals("Broken Glass", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the first message, array_0.
        assertEquals("Do you like the cracks? Rate us!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.default_ic_flat, notification.getSmallIcon().getResId());
        assertEquals("com.jalbeza.lw.brokenglass.SplashActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // One posted notification leaves the counter at 1; -1 would mean it was never written.
        assertEquals(1, prefs.getInt("NotificationsCounter", -1));
    }
}
