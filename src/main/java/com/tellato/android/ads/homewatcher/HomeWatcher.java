package com.tellato.android.ads.homewatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Home and recent-apps keys, which an activity does not receive as key events: the
 * system closes its dialogs with an ACTION_CLOSE_SYSTEM_DIALOGS broadcast whose "reason" extra
 * names the key. Watching runs from startWatch to stopWatch.
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    /**
     * Register and unregister use this same context, so it must outlive the watch.
     */
    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // A second start is ignored, so the receiver is never registered twice.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    // The listener is read at each broadcast, so it may be set or changed after
                    // startWatch.
                    if (listener == null || reason == null) {
                        return;
                    }
                    // Any other reason is ignored.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        listener.onHomePressed();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        listener.onHomeLongPressed();
                    }
                }
            };
            // A system broadcast: no exported flag is needed to receive it
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            // unregisterReceiver throws for a receiver not registered; the null check and reset
            // let stopWatch be called again.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
