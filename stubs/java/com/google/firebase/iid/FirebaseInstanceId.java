// Stand-in for Firebase's instance-id service (push token): one random token per install, kept in the app's preferences.
package com.google.firebase.iid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task getInstanceId() {
        return new Task();
    }

    public interface OnSuccessListener {
        void onSuccess(InstanceIdResult result);
    }

    public static class InstanceIdResult {

        private final String token;

        InstanceIdResult(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    public static class Task {

        /** Hands the install's token to the listener on the main thread. */
        public Task addOnSuccessListener(Activity activity, OnSuccessListener listener) {
            // The token is read or made only here, when a listener is added, and success always
            // follows; the library fetches its token from Firebase and can report failure.
            SharedPreferences preferences = activity.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString("token", token).apply();
            }
            InstanceIdResult result = new InstanceIdResult(token);
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            return this;
        }
    }
}
