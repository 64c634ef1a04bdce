package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase's FirebaseApp (its real client talks to Google's servers). The app is
 * taken as configured, so there is one default app.
 */
public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static List<FirebaseApp> getApps(Context context) {
        return Collections.singletonList(DEFAULT);
    }
}
