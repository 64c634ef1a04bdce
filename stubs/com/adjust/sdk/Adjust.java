package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the Adjust SDK (4.x API), whose real client sends to Adjust's servers: it logs
 * what it is given under the tag "Adjust".
 */
public class Adjust {
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }

    public static void appWillOpenUrl(Uri url) {
        Log.i(TAG, "appWillOpenUrl " + url);
    }

    public static void resetSessionCallbackParameters() {
        Log.i(TAG, "resetSessionCallbackParameters");
    }

    public static void resetSessionPartnerParameters() {
        Log.i(TAG, "resetSessionPartnerParameters");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
