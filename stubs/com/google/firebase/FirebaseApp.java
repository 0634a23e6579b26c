/*
 * Stand-in for Firebase's FirebaseApp, which can't run here: the default app comes from the
 * google-services string resources, or is null without google_app_id.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private final Context applicationContext;
    private final String senderId;

    private FirebaseApp(Context context) {
        applicationContext = context.getApplicationContext();
        senderId = value(context, "gcm_defaultSenderId");
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (value(context, "google_app_id").isEmpty()) return null;
        // Each call appends another app here, while Firebase keeps a single default app and
        // returns it.
        apps.add(new FirebaseApp(context));
        return apps.get(0);
    }

    public static synchronized FirebaseApp getInstance() {
        // With no app this throws IndexOutOfBoundsException, where Firebase throws
        // IllegalStateException.
        return apps.get(0);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getSenderId() {
        return senderId;
    }

    private static String value(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
