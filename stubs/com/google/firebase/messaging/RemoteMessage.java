package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message. It is built from the message's bundle: keys
 * "gcm.notification.title", "gcm.notification.body" and "gcm.notification.image" make the
 * notification block, and every other key is data.
 */
public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        boolean notification = false;
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION)) {
                notification = true;
            } else {
                // Every key outside "gcm.notification." becomes data in this stub, "from" and
                // other "gcm." or "google." keys included; Firebase's getData leaves such reserved
                // keys out.
                mData.put(key, bundle.getString(key));
            }
        }
        mNotification = notification ? new Notification(bundle) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;
        private final String mImage;

        Notification(Bundle bundle) {
            mTitle = bundle.getString(NOTIFICATION + "title");
            mBody = bundle.getString(NOTIFICATION + "body");
            mImage = bundle.getString(NOTIFICATION + "image");
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public Uri getImageUrl() {
            return mImage != null ? Uri.parse(mImage) : null;
        }
    }
}
