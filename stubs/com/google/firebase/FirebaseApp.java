package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for part of Firebase's FirebaseApp (the Firebase SDK is not served). The real SDK takes
 * the application's context at start; here it is the application that is running.
 */
public class FirebaseApp {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
