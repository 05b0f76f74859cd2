/*
 * Stand-in for Firebase's app: one per Android application (a new one for each Robolectric
 * application), holding the state of the Auth, Firestore, Storage and Instance ID stand-ins.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseApp {
    private static final Map<Application, FirebaseApp> APPS = new WeakHashMap<>();

    private final Application application;
    private final Map<Class<?>, Object> components = new java.util.HashMap<>();

    private FirebaseApp(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseApp getInstance() {
        Application application = ActivityThread.currentApplication();
        FirebaseApp app = APPS.get(application);
        if (app == null) {
            app = new FirebaseApp(application);
            APPS.put(application, app);
        }
        return app;
    }

    public Context getApplicationContext() {
        return application;
    }

    /** The stand-in component of that class, made once per app. */
    public synchronized <T> T get(Class<T> type, java.util.function.Function<FirebaseApp, T> factory) {
        Object component = components.get(type);
        if (component == null) {
            component = factory.apply(this);
            components.put(type, component);
        }
        return type.cast(component);
    }
}
