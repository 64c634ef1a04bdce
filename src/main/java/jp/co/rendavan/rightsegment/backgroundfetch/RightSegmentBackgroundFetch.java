/*
 * Schedules a repeating, inexact alarm that broadcasts a fetch action while the app is in the
 * background, and cancels it once the app becomes active. startFetchScheduling registers one
 * app-state listener, keeps the application context in a static field and schedules at once if the
 * app is not in the foreground. setFetchInterval stores the interval in Config and reschedules
 * only when in the background. Each alarm call rebuilds the same PendingIntent, so a new schedule
 * replaces the old alarm and cancel matches it.
 */
package jp.co.rendavan.rightsegment.backgroundfetch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import jp.co.rendavan.android.Config;
import jp.co.rendavan.rightsegment.RightSegmentAppStateSupport;

public class RightSegmentBackgroundFetch {

    private static final String ACTION_PERFORM_FETCH = "jp.co.rendavan.rightsegment.action.PERFORM_FETCH";
    private static final String KEY_FETCH_INTERVAL = "fetch_interval";
    /**
     * Used when no interval is stored: 2 hours, i.e. 7,200,000 ms.
     */
    private static final long DEFAULT_INTERVAL = TimeUnit.HOURS.toMillis(2);

    /**
     * Set once, from the first startFetchScheduling call; the application context is kept so no
     * Activity is held statically.
     */
    private static Context sContext;
    private static RightSegmentAppStateSupport.AppStateListener sAppStateListener;

    /**
     * サーバの登録情報を取得するスケジュール処理の間隔を設定します.
     *
     * @param context   アプリケーションのコンテキスト
     * @param timeInMillis  間隔の時間(ミリ秒)
     *
     */
    public static void setFetchInterval(Context context, long timeInMillis) {
        Config.set(KEY_FETCH_INTERVAL, timeInMillis);
        scheduleFetchIfIsInBackground(context);
    }

    protected static void startFetchScheduling(Context context) {
        // A non-null listener marks scheduling as started, so later calls, even with another
        // context, do nothing.
        if (sAppStateListener == null) {
            sContext = context.getApplicationContext();
            sAppStateListener = new RightSegmentAppStateSupport.AppStateListener() {
                @Override
                public void onBecomeActive() {
                    // Coming to the foreground stops background fetches.
                    cancelScheduledFetch(sContext);
                }

                @Override
                public void onEnterBackground() {
                    // supress
                }

                @Override
                public void mayEnterBackground() {
                    // Scheduling is done here, not in onEnterBackground, which does nothing.
                    scheduleFetch(sContext);
                }
            };
            RightSegmentAppStateSupport.addAppStateListener(sAppStateListener);
            // Covers registration that happens while the app is already in the background, when no
            // callback would fire.
            scheduleFetchIfIsInBackground(sContext);
        }
    }

    private static void scheduleFetchIfIsInBackground(Context context) {
        boolean active = RightSegmentAppStateSupport.isForeground();
        if (!active) {
            scheduleFetch(context);
        }
    }

    private static void scheduleFetch(Context context) {
        long interval = Config.getLong(KEY_FETCH_INTERVAL, DEFAULT_INTERVAL);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; with the default, the first broadcast comes
        // about 2 hours from now, then roughly every 2 hours.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval,
                getPerformFetchIntent(context));
    }

    private static void cancelScheduledFetch(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(getPerformFetchIntent(context));
    }

    private static PendingIntent getPerformFetchIntent(Context context) {
        // Request code 0 and the same action each time, so schedule and cancel refer to one alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(ACTION_PERFORM_FETCH), PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
