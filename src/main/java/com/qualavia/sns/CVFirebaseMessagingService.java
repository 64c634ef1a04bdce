/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications and passes refreshed
 * device tokens on. For each message it first makes sure the app's notification channel exists on
 * API 26 and up. It then copies the title, body and optional image URL of the notification
 * payload, together with a drawable looked up by name, into SendNotificationBuilderWithImage and
 * runs it. Token refreshes go to the CVPushNotifications instance held by CVSNSService, or to a
 * new one bound to this service when that is still null.
 */
package com.qualavia.sns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CVFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "CVSns";
    static final String CHANNEL_ID = "custom-firebase-messaging-service-channel";

    /**
     * Builds the channel on every call. Posting a channel whose ID already exists updates its name
     * and description instead of adding a second channel, so repeated calls do not pile up
     * channels.
     */
    private void createOrUpdateChannel() {
        final String channelName = "Custom Channel";
        final String description = ""; // blank
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;

        final NotificationChannel channel = PlatformApiHelper.newNotificationChannel(CHANNEL_ID, channelName, importance);
        PlatformApiHelper.setDescription(channel, description);

        channel.setShowBadge(true);

        PlatformApiHelper.createNotificationChannel((NotificationManager) getSystemService(NOTIFICATION_SERVICE), channel);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // NotificationChannel exists only from API 26, so older devices skip channel setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createOrUpdateChannel();
        }

        // Data-only messages carry no notification payload, so nothing is shown for them.
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            String title = notification.getTitle();
            String body = notification.getBody();
            Uri imageUri = notification.getImageUrl();

            String resName = "sicon";
            // getIdentifier returns 0 when no drawable with this name is packaged.
            int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

            SendNotificationBuilderWithImage sbi = new SendNotificationBuilderWithImage(this);
            sbi.setTitle(title);
            sbi.setMessage(body);
            if (null != imageUri)
                sbi.setImageUrl(imageUri.toString());
            sbi.setSmallIcon(resId);
            sbi.execute();
        }
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        Log.d(TAG, "onNewToken: " + newToken);
        // The running game's CVPushNotifications keeps it; before the game runs, one on this service's
        // context saves it in the app's preferences.
        CVPushNotifications push = CVSNSService.mCVPushNotifications;
        if (push == null) {
            push = new CVPushNotifications();
            push.Init(this);
        }
        push.SetDeviceToken(newToken);
    }
}
