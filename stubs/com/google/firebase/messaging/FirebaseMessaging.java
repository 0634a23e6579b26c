/*
 * Stand-in for Firebase Cloud Messaging, whose tokens need Google's servers: the token is this
 * installation's kept id joined to the sender id, given by a Task completed on a worker thread.
 */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {

    private static final Executor worker = Executors.newSingleThreadExecutor();

    public static FirebaseMessaging getInstance() {
        // A new object on each call, where Firebase returns the default app's single instance.
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        return Tasks.call(worker, () -> {
            SharedPreferences prefs = app.getApplicationContext()
                    .getSharedPreferences("firebase_messaging", 0);
            String id = prefs.getString("installation_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("installation_id", id).commit();
            }
            return id + ":" + app.getSenderId();
        });
    }
}
