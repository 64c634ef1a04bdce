package com.google.firebase.inappmessaging;

import android.util.Log;

/**
 * Stand-in for Firebase In-App Messaging, whose real client fetches campaigns from Google's
 * servers: it keeps the suppression and data-collection switches and logs each change under the
 * tag "FirebaseInAppMessaging".
 */
public class FirebaseInAppMessaging {
    private static final String TAG = "FirebaseInAppMessaging";
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private boolean mSuppressed;

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public boolean areMessagesSuppressed() {
        return mSuppressed;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        mSuppressed = suppressed;
        Log.i(TAG, "setMessagesSuppressed " + suppressed);
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setAutomaticDataCollectionEnabled " + enabled);
    }
}
