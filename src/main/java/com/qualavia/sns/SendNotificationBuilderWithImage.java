package com.qualavia.sns;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Posts a push message's notification on CVFirebaseMessagingService's channel, with the picture
 * from the image URL when one is given and can be read, and without it otherwise. execute() reads
 * the picture on the calling thread, which for a push message is the messaging service's worker
 * thread. Nothing is posted while the notification switch (CVPushNotifications) is off.
 */
public class SendNotificationBuilderWithImage {
    private static final String TAG = "CVSns";
    private final Context mContext;
    private String mTitle;
    private String mMessage;
    private String mImageUrl;
    private int mSmallIcon;

    public SendNotificationBuilderWithImage(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
    }

    public void execute() {
        if (!mContext.getSharedPreferences(CVPushNotifications.PREFS, Context.MODE_PRIVATE)
                .getBoolean(CVPushNotifications.KEY_ENABLE, true)) {
            return;
        }
        PendingIntent open = PendingIntent.getActivity(mContext, 0,
                mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = PlatformApiHelper.newNotificationBuilder(mContext, CVFirebaseMessagingService.CHANNEL_ID)
                .setContentTitle(mTitle)
                .setContentText(mMessage)
                .setSmallIcon(mSmallIcon)
                .setContentIntent(open)
                .setAutoCancel(true);
        Bitmap picture = loadPicture();
        if (picture != null) {
            builder.setLargeIcon(picture).setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private Bitmap loadPicture() {
        if (mImageUrl == null) {
            return null;
        }
        try (InputStream in = new URL(mImageUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.d(TAG, "image not read: " + mImageUrl, e);
            return null;
        }
    }
}
