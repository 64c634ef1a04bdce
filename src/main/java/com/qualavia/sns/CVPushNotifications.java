package com.qualavia.sns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Holds the push device token (the messaging token that CVFirebaseMessagingService receives) and
 * the notification switch, both kept in the app's preferences. The token is also held for the
 * process; the messaging service, which may receive it before any activity runs, saves it through
 * its own context.
 */
public class CVPushNotifications {
    static final String PREFS = "CVPushNotifications";
    static final String KEY_TOKEN = "token";
    static final String KEY_ENABLE = "enable";

    private static String mDeviceToken = "";
    private Context mAct = null;

    public void Init(Context act) {
        mAct = act;
        SharedPreferences prefs = act.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (mDeviceToken.isEmpty()) {
            mDeviceToken = prefs.getString(KEY_TOKEN, "");
        } else {
            SetDeviceToken(mDeviceToken);
        }
    }

    public void SetDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
        if (mAct != null) {
            mAct.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, deviceToken).apply();
        }
    }

    public String GetDeviceToken() {
        return mDeviceToken;
    }

    /** When off, push messages post no notification (SendNotificationBuilderWithImage). */
    public void NotificationEnable(boolean is_enable) {
        mAct.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLE, is_enable).apply();
    }

    // --- 起動、停止、復帰の関数 --------------------------------------------------
    public void onResume() {}
    public void onNewIntent(Intent intent) {}
    public void onDestroy() {}
}
