/*
 * Started by the alarm that the Firebase messaging service sets for messages arriving outside
 * their hour window, it rebuilds the "cm_messaging_action" broadcast, addresses it to the receiver
 * class set on CMMessaging when there is one, copies the message data into it and sends it.
 */
package com.tellato.android.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tellato.android.messaging.CMMessaging;
import com.tellato.android.messaging.Const;

public class DelayedBroadcastService extends Service implements Const {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent actionIntent = new Intent("cm_messaging_action");
        if (CMMessaging.getBroadCastReceiverClass() != null) {
            actionIntent.setClass(CMMessaging.getApplicationContext(), CMMessaging.getBroadCastReceiverClass());
        }
        // A null intent, or one without the data extra, sends nothing, so the receiver never gets
        // a broadcast with no message data.
        if (intent != null && intent.getSerializableExtra("remote_message_data") != null) {
            Log.d("CMMessaging", "launching delayed intent");
            actionIntent.putExtra("remote_message_data", intent.getSerializableExtra("remote_message_data"));
            sendBroadcast(actionIntent);
        } else {
            Log.d("CMMessaging", "no extras for delayed intent");
        }

        // The service stops once the broadcast is sent and is not restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
