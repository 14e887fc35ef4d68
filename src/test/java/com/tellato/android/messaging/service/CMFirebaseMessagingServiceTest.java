/*
 * Robolectric tests of the Firebase messaging service: each test registers a receiver class
 * through CMMessaging.init, then hands the service MESSAGING_EVENT or NEW_TOKEN intents the way
 * FCM delivers them. A data message whose hourFrom–hourTo window holds the current hour is
 * rebroadcast at once as "cm_messaging_action" to that receiver, with the data map under
 * "remote_message_data". Outside the window an alarm at hourFrom starts DelayedBroadcastService,
 * which sends the same broadcast when the test runs it. Windows and expected times are built from
 * the real clock, so each test chooses hours relative to the current one.
 */
package com.tellato.android.messaging.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


import com.google.firebase.messaging.FirebaseMessaging;
import com.tellato.android.messaging.CMMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CMFirebaseMessagingServiceTest {

    /**
     * Does nothing; it exists only as the broadcast target whose class name the tests check.
     */
    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Every broadcast and started service is recorded on this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a data message to the service as FCM does, by its MESSAGING_EVENT intent. */
    private void deliver(String hourFrom, String hourTo) {
        // Uses the title that most assertions expect.
        deliver(hourFrom, hourTo, "New cracks");
    }

    private void deliver(String hourFrom, String hourTo, String title) {
        // The "from" field names the app's topic.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/com_jalbeza_lw_brokenglass")
                .putExtra("title", title)
                .putExtra("hourFrom", hourFrom)
                .putExtra("hourTo", hourTo);
        // Robolectric does not run services on its own, so the service is created and handed the
        // intent by hand.
        Robolectric.buildService(CMFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private List<Intent> messagingBroadcasts() {
        // Keeps only the messaging broadcasts, dropping anything else sent on the application.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        sent.removeIf(intent -> !"cm_messaging_action".equals(intent.getAction()));
        return sent;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> data(Intent intent) {
        // The message data travels as a serializable map of strings.
        return (Map<String, String>) intent.getSerializableExtra("remote_message_data");
    }

    @Test
    public void messageInsideItsHoursIsBroadcastToTheReceiver() {
        CMMessaging.init(app, MessageReceiver.class);

        // A 0–23 window holds every hour, so the message goes out at once.
        deliver("0", "23");

        List<Intent> sent = messagingBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(MessageReceiver.class.getName(), sent.get(0).getComponent().getClassName());
        assertEquals("New cracks", data(sent.get(0)).get("title"));
    }

    @Test
    public void messageOutsideItsHoursWaitsForAnAlarmAtHourFrom() {
        CMMessaging.init(app, MessageReceiver.class);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // before the window today, or (at 23:xx) after it, so the alarm is for tomorrow
        int hourFrom = hour < 23 ? hour + 1 : 0;
        // At 14:xx the window is 15–23 and the alarm is today at 15:00; at 23:xx it is 0–22 and
        // the alarm is tomorrow at 00:00.
        int hourTo = hour < 23 ? 23 : 22;

        deliver(String.valueOf(hourFrom), String.valueOf(hourTo));

        // Outside its window nothing is sent yet.
        assertTrue(messagingBroadcasts().isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, hourFrom);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // A day is added only when hourFrom is not after the current hour, which here happens only
        // at 23:xx, when hourFrom is 0.
        if (hourFrom <= hour) {
            expected.add(Calendar.DATE, 1);
        }
        // Compared in whole seconds so stray milliseconds in the trigger time don't matter.
        assertEquals(expected.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);

        // Firing the alarm only records a service start; the test then runs
        // DelayedBroadcastService itself to get the broadcast.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DelayedBroadcastService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DelayedBroadcastService.class, started).create().startCommand(0, 1);

        List<Intent> sent = messagingBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(MessageReceiver.class.getName(), sent.get(0).getComponent().getClassName());
        assertEquals("New cracks", data(sent.get(0)).get("title"));
    }

    @Test
    public void twoMessagesOutsideTheirHoursAreBothBroadcastLater() {
        CMMessaging.init(app, MessageReceiver.class);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String hourFrom = String.valueOf(hour < 23 ? hour + 1 : 0);
        String hourTo = hour < 23 ? "23" : "22";

        deliver(hourFrom, hourTo, "New cracks");
        deliver(hourFrom, hourTo, "More cracks");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each message scheduled its own alarm; each fire starts one service, which is run before
        // the next alarm fires.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
            Robolectric.buildService(DelayedBroadcastService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        }
        List<Intent> sent = messagingBroadcasts();
        assertEquals(2, sent.size());
        // The delayed broadcasts keep the order the messages arrived in.
        assertEquals("New cracks", data(sent.get(0)).get("title"));
        assertEquals("More cracks", data(sent.get(1)).get("title"));
    }

    @Test
    public void newTokenIsStoredAndTopicsAreSubscribed() {
        // "tellato.news" is an extra topic; the assertions below expect it subscribed with its dot
        // turned into an underscore.
        CMMessaging.init(app, MessageReceiver.class, "tellato.news");

        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1");
        Robolectric.buildService(CMFirebaseMessagingService.class, newToken).create().startCommand(0, 1);

        // The stored token is read back through an ordinary activity context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("token-1", CMMessaging.getGCMToken(activity));
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("com_jalbeza_lw_brokenglass"));
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("tellato_news"));
    }
}
