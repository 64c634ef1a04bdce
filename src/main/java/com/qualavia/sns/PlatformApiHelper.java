/*
 * Thin static wrappers around framework calls for window insets, system-bar hiding, notification
 * channels and exact-alarm permission; each one only forwards its arguments. The class is marked
 * as needing API 31, while the notification builder and channel constructors are marked for API
 * 26. CVFirebaseMessagingService calls the channel wrappers only after an SDK 26 check. Insets are
 * read by passing systemBarsType() to getInsets and then taking one edge with getLeft, getTop,
 * getRight or getBottom.
 */
package com.qualavia.sns;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(31)
public final class PlatformApiHelper {
    public static int systemBarsType() {
        // Mask covering the status, navigation and caption bars, for use with getInsets and hide.
        return WindowInsets.Type.systemBars();
    }

    /**
     * Edge values are in pixels.
     */
    public static int getLeft(@NonNull Insets insets) {
        return insets.left;
    }

    @RequiresApi(26)
    public static Notification.Builder newNotificationBuilder(
            @NonNull Context context,
            @NonNull String channelId)
    {
        return new Notification.Builder(context, channelId);
    }

    @RequiresApi(26)
    public static NotificationChannel newNotificationChannel(
            @NonNull String id,
            @NonNull CharSequence name,
            int importance)
    {
        return new NotificationChannel(id, name, importance);
    }

    public static Insets getInsets(@NonNull WindowInsets insets, int systemBarsType) {
        return insets.getInsets(systemBarsType);
    }

    /**
     * Can return null, for example when the view is not attached to a window.
     */
    public static WindowInsetsController getWindowInsetsController(@NonNull View view) {
        return view.getWindowInsetsController();
    }

    public static void setLightColor(@NonNull NotificationChannel channel, int color) {
        channel.setLightColor(color);
    }

    public static void setDescription(@NonNull NotificationChannel channel, @Nullable String desc) {
        channel.setDescription(desc);
    }

    public static void createNotificationChannel(
            @NonNull NotificationManager notificationManager,
            @NonNull NotificationChannel channel)
    {
        // Creating a channel whose ID already exists updates it instead of adding another, which
        // lets callers run this on every message.
        notificationManager.createNotificationChannel(channel);
    }

    public static void deleteNotificationChannel(
            @NonNull NotificationManager notificationManager,
            @NonNull String channelId)
    {
        notificationManager.deleteNotificationChannel(channelId);
    }

    /**
     * types is a WindowInsets.Type mask and may cover several bar types.
     */
    public static void hide(@NonNull WindowInsetsController c, int types) {
        c.hide(types);
    }

    public static boolean canScheduleExactAlarms(@NonNull AlarmManager alarmManager) {
        // Only from API 31 can this be false, in which case exact alarms need the user's grant.
        return alarmManager.canScheduleExactAlarms();
    }

    public static boolean canShowBadge(@NonNull NotificationChannel channel) {
        return channel.canShowBadge();
    }

    public static int getTop(@NonNull Insets insets) {
        return insets.top;
    }

    public static void setLockscreenVisibility(@NonNull NotificationChannel channel, int lockscreenVisibility) {
        channel.setLockscreenVisibility(lockscreenVisibility);
    }

    public static void enableVibration(@NonNull NotificationChannel channel, boolean enableVibrate) {
        channel.enableVibration(enableVibrate);
    }

    public static void setSystemBarsBehavior(@NonNull WindowInsetsController c, int systemBarsBehavior) {
        // systemBarsBehavior is one of the WindowInsetsController BEHAVIOR constants, such as
        // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE.
        c.setSystemBarsBehavior(systemBarsBehavior);
    }

    public static int getRight(@NonNull Insets insets) {
        return insets.right;
    }

    public static void enableLights(@NonNull NotificationChannel channel, boolean show) {
        channel.enableLights(show);
    }

    @SuppressWarnings("unused")
    public static int getBottom(@NonNull Insets insets) {
        return insets.bottom;
    }
}
