package com.tellato.android.event_grabber;

import com.tellato.android.common.tools.CMLog;

/**
 * Collects the app's own events (category and value) for reporting.
 */
public class EventGrabber {

    private static final EventGrabber INSTANCE = new EventGrabber();

    public static EventGrabber getInstance() {
        return INSTANCE;
    }

    /**
     * This writes one line "category: value" at info level. A null part prints as "null".
     */
    public void sendAppEvent(String category, String value) {
        CMLog.i("EventGrabber", category + ": " + value);
    }
}
