package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (an analytics service, not rebuilt here): events are kept in
 * memory in the order logged and sent nowhere.
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String PURCHASE = "purchase";
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM = "view_item";
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(Pair.create(name, params));
    }
}
