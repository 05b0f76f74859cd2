/*
 * Stand-in for Firebase Analytics (it needs Google Play services): the user id and the logged events
 * are recorded in memory, one recorder for the process.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public String userId;
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        // Null params throw here; Firebase accepts null.
        events.add(new Pair<>(name, new Bundle(params)));
    }
}
