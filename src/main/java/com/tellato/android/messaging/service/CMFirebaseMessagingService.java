package com.tellato.android.messaging.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tellato.android.common.tools.CMLog;
import com.tellato.android.messaging.CMMessaging;
import com.tellato.android.messaging.Const;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CMFirebaseMessagingService extends FirebaseMessagingService implements Const {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CMLog.d("CMMessaging", "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            CMLog.d("CMMessaging", "Message data payload: " + remoteMessage.getData());
            // The payload is copied into a HashMap so it can be put as a Serializable extra; the
            // cast below relies on this concrete type.
            Map<String, String> dataMap = new HashMap<>(remoteMessage.getData());
            Intent intent = new Intent("cm_messaging_action");
            intent.putExtra("remote_message_data", (HashMap<String, String>) dataMap);
            if (CMMessaging.getBroadCastReceiverClass() != null) {
                intent.setClass(CMMessaging.getApplicationContext(), CMMessaging.getBroadCastReceiverClass());
            }
            // Only a message carrying both hourFrom and hourTo is time-windowed; any other data
            // message is broadcast at once.
            if (dataMap.get("hourFrom") != null && dataMap.get("hourTo") != null) {
                // -1 marks a value that failed to parse, which sends the message out immediately
                // instead of delaying it.
                int hourFrom = -1;
                try {
                    hourFrom = Integer.parseInt(dataMap.get("hourFrom"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int hourTo = -1;
                try {
                    hourTo = Integer.parseInt(dataMap.get("hourTo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The delayed path goes through DelayedBroadcastService, so the alarm fires a
                // service start rather than the broadcast itself; the service addresses the
                // broadcast to the receiver class.
                Intent serviceIntent = new Intent(this, DelayedBroadcastService.class);
                serviceIntent.putExtra("remote_message_data", (HashMap<String, String>) dataMap);
                if (hourFrom >= 0 && hourTo >= 0) {
                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    Log.d("CMMessaging", "expected hours from " + hourFrom + " to " + hourTo);
                    // The window is inclusive on both ends and compares whole hours only, so
                    // hourFrom 9 and hourTo 17 accepts 17:59. A window that crosses midnight
                    // (hourFrom > hourTo) matches from hourFrom on or up to hourTo.
                    if (hourFrom <= hourTo ? currentHour >= hourFrom && currentHour <= hourTo
                            : currentHour >= hourFrom || currentHour <= hourTo) {
                        // expected Time
                        sendBroadcast(intent);
                    } else {
                        // Before the window the alarm is set for hourFrom today; after it, for
                        // hourFrom tomorrow.
                        if (currentHour < hourFrom) {
                            // delay is needed until hourFrom
                            sendBroadcastWithDelay(serviceIntent, false, hourFrom);
                        } else if (currentHour > hourTo) {
                            // delay is needed until hourFrom next day
                            sendBroadcastWithDelay(serviceIntent, true, hourFrom);
                        }
                    }
                } else {
                    sendBroadcast(intent);
                }
            } else {
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Schedules a one-shot wakeup alarm at hourFrom:00:00 local time, today or tomorrow.
     */
    private void sendBroadcastWithDelay(Intent intent, boolean nextDay, int hourFrom) {
        //now get the Calendar instance
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        if (nextDay) {
            // A day of 32 is accepted because Calendar is lenient by default and rolls it into the
            // next month.
            date += 1;
        }
        calendar.set(year, month, date, hourFrom, 0, 0);
        Log.d("CMMessaging", "Alarm set on: " + calendar.getTime());
        // The request code comes from the message data, so each delayed message gets its own
        // PendingIntent and alarm instead of an earlier one's with its extras.
        PendingIntent pintent = PendingIntent.getService(this, intent.getSerializableExtra("remote_message_data").hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
    }

    /**
     * This method runs when new token is refreshed by application
     *
     * @param token new token
     */
    @Override
    public void onNewToken(String token) {
        // Runs on each token refresh, so the topic subscriptions below are redone every time the
        // token changes.
        Log.d("CMMessaging", "Refreshed token: " + token);
        // subscribe to topic named by application packageName
        String packageName = getApplicationContext().getPackageName().replaceAll("\\.", "_");
        FirebaseMessaging.getInstance().subscribeToTopic(packageName);
        // The token is saved under "userToken" in the default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("userToken", token).apply();
        Log.d("CMMessaging", "Subscribed to topic: " + packageName);

        // now subscribe to custom topics declared
        if (CMMessaging.getCustomTopics() != null && CMMessaging.getCustomTopics().length > 0) {
            for (int i = 0; i < CMMessaging.getCustomTopics().length; i++) {
                // Custom topics get the same dot-to-underscore mapping as the package topic.
                String topic = CMMessaging.getCustomTopics()[i].replaceAll("\\.", "_");
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                Log.d("CMMessaging", "Subscribed to custom topic: " + topic);
            }
        }
    }
}
