// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (push needs Google's servers): only the members the
// app calls. The token is made once per install, kept in SharedPreferences, and gone after deleteToken.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging.standin";
    private static final String KEY_TOKEN = "token";

    /**
     * A new object each call, unlike the library's single instance; all share the one stored
     * token.
     */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        try {
            SharedPreferences prefs = prefs();
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // A random UUID, where the library gets its token from Google's servers.
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            return Tasks.forResult(token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> deleteToken() {
        try {
            prefs().edit().remove(KEY_TOKEN).apply();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The real library finds the application through its start-up provider; the stand-in asks the framework. */
    private static SharedPreferences prefs() throws Exception {
        Application app = (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        return app.getSharedPreferences(PREFS, 0);
    }
}
