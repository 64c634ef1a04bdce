/*
 * Serves as the Java-side hub between the native game and the platform services. OnCreate must run
 * first, with the game activity: it stores that activity in a static field and creates and
 * initializes the service objects, and the static clipboard, network, mail and
 * notification-permission helpers read that activity. The activity's lifecycle, new-intent,
 * save-state and activity-result callbacks are forwarded to the services, and request codes decide
 * which service handles a result. Outcomes of launched activities reach native code through the
 * native setStatus methods here and in CVLine and CVTwitter.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;

import androidx.core.app.NotificationManagerCompat;

public class CVSNSService {
    private static String TAG = "CVSns";

    /**
     * Request codes passed to startActivityForResult. onActivityResult compares results against
     * them, so each must differ from the others; any code not listed falls through to CVFacebook.
     */
    public static int TWITTER_URL_REQ_CODE  = 0x20000000;
    public static int LINE_URL_REQ_CODE     = 0x30000000;
    public static int MAILTO_REQ_CODE     = 0x10000010;
    public static final int PURCHASE_PREMIUM_REQ_CODE = 10001;

    private static Activity mAct;
    public static String mClipText = null;

    private CVFacebook        mCVFacebook          = null;
    private CVMobage          mCVMobage            = null;
    private CVCave            mCVCave              = null;
    private CVTwitter         mCVTwitter           = null;
    private CVLine            mCVLine              = null;

    /**
     * Also read by CVFirebaseMessagingService.onNewToken, which builds its own instance while this
     * is still null, that is, before OnCreate.
     */
    public static CVPushNotifications mCVPushNotifications      = null;

    /**
     * The runnable reads mClipText when it runs on the UI thread, so if a second call lands before
     * it runs, the later text is copied. Returns true without waiting for the copy.
     */
    public static boolean ClipBoardCopyText(String txt)
    {
        mClipText = txt;
        // Clip Boardへコピー
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager cm = (ClipboardManager)mAct.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(mClipText);
            }
        });
        return true;
    }

    //ネットワークの接続状態を返す
    public static boolean IsNetworkConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false; otherwise the answer is that network's isConnected().
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isConnected();
        }
        return false;
    }

    public static void CVReproTracking(String event_id, String val1, String val2)
    {
        CVFirebase.trakEvent(event_id, val1, val2);
    }

    public static void CVReproSetStringUserProfile(String key, String value)
    {
    }

    public static void CVReproSetIntUserProfile(String key, int value)
    {
    }

    public static void CVReproSetUserID(String UserID)
    {
        CVFirebase.SetUserID(UserID);
    }

    public static void CVReproShowInAppMessage()
    {
        CVFirebase.showInAppMessage();
    }

    /**
     * The first argument is the key from CVCave.getKeyChainKeyn, passed ahead of the three
     * progress strings.
     */
    public static void GameProgress(String category, String detail, String rank)
    {
        CVAdjust.trakEvent(CVCave.getKeyChainKeyn(), category, detail, rank);
    }

    public static void ActivityLifecycleOnActivityResumed(Activity a)
    {
        CVFirebase.ActivityLifecycleOnActivityResumed(a);
    }

    public static void ActivityLifecycleOnActivityDestroyed(Activity a)
    {
        CVFirebase.ActivityLifecycleOnActivityDestroyed(a);
    }

    public static void OnApplicationCreate(Application a)
    {
        CVFirebase.OnApplicationCreate(a);
    }

    public static void OnApplicationCreate2(Application a, String key)
    {
        CVAdjust.OnApplicationCreate(a);
    }

    /**
     * The address is appended to mailto: without encoding. The launch uses MAILTO_REQ_CODE, so
     * onActivityResult reports setStatus(1) when the mail activity returns.
     */
    public static boolean MailTo(String mailto, String subject, String body){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        String uri = "mailto:"+mailto;
        intent.setData(Uri.parse(uri));
        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
        intent.putExtra(Intent.EXTRA_TEXT,body);
        mAct.startActivityForResult(intent,MAILTO_REQ_CODE);
        return true;
    }

    /**
     * These push helpers dereference mCVPushNotifications, so OnCreate must have run.
     * IsRemoteNotificationEnable instead asks the system whether the app may post notifications at
     * all.
     */
    public void SetDeviceToken(String deviceToken)
    {
        mCVPushNotifications.SetDeviceToken(deviceToken);
    }
    public static String GetDeviceToken()
    {
        return mCVPushNotifications.GetDeviceToken();
    }
    public static boolean IsRemoteNotificationEnable()
    {
        return NotificationManagerCompat.from(mAct).areNotificationsEnabled();
    }
    public static void NotificationEnable(boolean is_enable)
    {
        mCVPushNotifications.NotificationEnable(is_enable);
    }

    /**
     * mAct is set before any service starts, so the static helpers work during their Init.
     * mCVPushNotifications is replaced with a new instance on each call.
     */
    public void OnCreate(Activity act, Bundle savedInstanceState) {
        mAct = act;

        CVFirebase.Init(act);

        mCVMobage = new CVMobage();
        mCVMobage.Init(act);

        mCVCave = new CVCave();
        mCVCave.Init(act);

        mCVFacebook = new CVFacebook();
        mCVFacebook.Init(act,savedInstanceState);

        mCVTwitter = new CVTwitter();
        mCVTwitter.Init(act);

        mCVLine = new CVLine();
        mCVLine.Init(act);

        mCVPushNotifications = new CVPushNotifications();
        mCVPushNotifications.Init(act);

        CVAdjust.Init(act);
    }

        // --- 起動、停止、復帰の関数 --------------------------------------------------
        public void onStart(){
            // Lifecycle calls go to the five service objects in the same order each time. Push
            // notifications take part only in onResume, onNewIntent and onDestroy, and only
            // CVFacebook gets onSaveInstanceState.
            mCVMobage.onStart();
            mCVCave.onStart();
            mCVFacebook.onStart();
            mCVTwitter.onStart();
            mCVLine.onStart();
        }

        public void onResume() {
            mCVMobage.onResume();
            mCVCave.onResume();
            mCVFacebook.onResume();
            mCVTwitter.onResume();
            mCVLine.onResume();
            mCVPushNotifications.onResume();
        }

        public void onPause() {
            mCVMobage.onPause();
            mCVCave.onPause();
            mCVFacebook.onPause();
            mCVTwitter.onPause();
            mCVLine.onPause();
        }

        public void onStop() {
            mCVMobage.onStop();
            mCVCave.onStop();
            mCVFacebook.onStop();
            mCVTwitter.onStop();
            mCVLine.onStop();
        }

        public void onRestart() {
            mCVMobage.onRestart();
            mCVCave.onRestart();
            mCVFacebook.onRestart();
            mCVTwitter.onRestart();
            mCVLine.onRestart();
        }


        public void onNewIntent(Intent i) {
            // Pushの起動処理
            mCVPushNotifications.onNewIntent(i);
        }

        public void onDestroy() {
            mCVMobage.onDestroy();
            mCVCave.onDestroy();
            mCVFacebook.onDestroy();
            mCVTwitter.onDestroy();
            mCVLine.onDestroy();
            mCVPushNotifications.onDestroy();
        }

        // --- インスタンスをリストア時の処理 -----------------------------------------
        public void onSaveInstanceState(Bundle outState) {
            mCVFacebook.onSaveInstanceState(outState);
        }

        /**
         * Dispatches by request code. 0x20000000 goes to CVTwitter and 0x30000000 to CVLine.
         * MAILTO_REQ_CODE reports 1 directly. 10001 returns CVCave's own answer, and any other
         * code goes to CVFacebook. Every branch except the purchase one returns true.
         */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if(requestCode == TWITTER_URL_REQ_CODE){
                mCVTwitter.onActivityResult(requestCode,resultCode,data);

            }else if(requestCode == LINE_URL_REQ_CODE){
                mCVLine.onActivityResult(requestCode,resultCode,data);

            }else if(requestCode == MAILTO_REQ_CODE){
                setStatus(1);

            }else if(requestCode == PURCHASE_PREMIUM_REQ_CODE){
                return mCVCave.onActivityResult(requestCode,resultCode,data);

            }else{
                mCVFacebook.onActivityResult(requestCode, resultCode, data);

            }
            return true;
        }

        // JNI Method
        public native void setStatus(int status);
}
