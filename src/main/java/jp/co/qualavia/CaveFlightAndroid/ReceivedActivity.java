/*
 * Receives a broadcast carrying a "main_message" extra and posts it as a system notification that
 * opens the main activity when tapped. On Android 8.0 and later it deletes and recreates a
 * low-importance, silent channel on every broadcast and posts under a fixed ID. On older versions
 * it posts without a channel, tagging the notification with the "notification_tag_id" extra.
 */
package jp.co.qualavia.CaveFlightAndroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import org.cocos2dx.lib.R;

public class ReceivedActivity extends BroadcastReceiver {

    /**
     * Holds the main activity's simple class name, not this receiver's.
     */
    private String TAG = CaveFlightAndroid.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("main_message");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(context, CaveFlightAndroid.class);
        // With request code 0 and no flags, repeated broadcasts for the same target intent resolve
        // to the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);

        // Notification channels exist only from API 26 (8.0); the else branch uses the builder
        // constructor without a channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0系
            String id = "notiChn0";                                                                           //通知チャンネルID
            CharSequence channelName = "ゴシックは魔法乙女 ";                                                       //ユーザに知らせるための名前
            // IMPORTANCE_LOW shows the notification without making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;                                              //重要度（低）
            NotificationChannel mChannel = new NotificationChannel(id, channelName, importance);        //通知チャンネル設定
            mChannel.setDescription(message);                                                                 //説明（channelIdを調べるときとか使える
            mChannel.enableVibration(false);                                                                   //バイブON/OFF
            mChannel.enableLights(false);                                                                      //通知ランプON/OFF
            mChannel.setLightColor(Color.BLUE);                                                               //ランプの色
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);                                //ロック画面の表示設定
            mChannel.setShowBadge(false);                                                                     //バッジ表示OFF

            //通知バー
            if (manager != null) {
                manager.deleteNotificationChannel(id);            //チャンネル再設定でチャンネルを消す
                manager.createNotificationChannel(mChannel);       //NotificationManagerに通知チャンネル設定をセットする
                // The ID is the cocos2dx library's app_name string resource ID, which is a
                // constant, so each new notification on this path replaces the previous one.
                manager.notify(    R.string.app_name,                                //通知ID
                        new Notification.Builder(context,id)       //contextはactivityやfragmmentでpararam
                                .setContentTitle(channelName)               //タイトル
                                .setSmallIcon(jp.co.qualavia.mahouotome.R.drawable.sicon)                 //アイコン
                                .setContentText(message)                            //メッセージ
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis())
                                .build());
            }

        } else {
            // 7.x系以下
            int tag = intent.getIntExtra("notification_tag_id", 0);
            // The tag is the tag-id extra (0 when absent) joined as text with the numeric app_name
            // resource ID from the app's own R class, and the ID is fixed at 0. For example,
            // extras 3 and 5 give different tags, so those notifications stack, while a repeated
            // extra replaces the earlier one.
            manager.notify(String.valueOf(tag) + jp.co.qualavia.mahouotome.R.string.app_name, 0,
                    new Notification.Builder(context)
                            .setContentTitle("ゴシックは魔法乙女 ")
                            .setContentText(message)
                            .setSmallIcon(jp.co.qualavia.mahouotome.R.drawable.sicon)
                            .setContentIntent(pendingIntent)
                            .build());
        }
    }
}
