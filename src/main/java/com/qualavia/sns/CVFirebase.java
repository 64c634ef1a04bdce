/*
 * Sets up Firebase Analytics and In-App Messaging and forwards analytics events. In-app messages
 * are muted in OnApplicationCreate and unmuted by EnableInAppMessgae once two lifecycle facts hold
 * together: the splash activity has been destroyed and the main activity has resumed. Either
 * lifecycle hook, or Init, may complete that pair, and each rechecks the condition. The analytics
 * helpers return silently until Init has created the analytics instance.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.installations.FirebaseInstallations;

public class CVFirebase {

    static private final String TAG = "CVSns:FIAM:CVFirebase";

    //Activity
    static private Activity m_act=null;
    private static FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseInAppMessaging mFirebaseInAppMessaging;

    // InAppMessage管理
    private static boolean m_SplashActivityDestroy = false;
    /**
     * Both flags are reset only by OnApplicationCreate, so once both are set, later lifecycle
     * events change nothing.
     */
    private static boolean m_MainActivityResume = false;

    public static void ActivityLifecycleOnActivityDestroyed( Activity _act )
    {
        // Matched exactly against getLocalClassName, so a renamed or moved activity never sets the
        // flag.
        if ( _act.getLocalClassName().equals( "jp.co.qualavia.CaveFlightAndroid.CaveSplashActivity" ))
        {
            m_SplashActivityDestroy = true;
            EnableInAppMessgae();
        }
    }
    public static void ActivityLifecycleOnActivityResumed( Activity _act )
    {
        if ( _act.getLocalClassName().equals( "jp.co.qualavia.CaveFlightAndroid.CaveFlightAndroid" ))
        {
            m_MainActivityResume = true;
            EnableInAppMessgae();
        }
    }
    public static void EnableInAppMessgae(){
        if ( m_MainActivityResume && m_SplashActivityDestroy)
        {
            // Acts only while messages are suppressed and the instance exists; flags set before
            // Init are kept, and Init repeats this check.
            if ( mFirebaseInAppMessaging != null && mFirebaseInAppMessaging.areMessagesSuppressed() )
            {
                mFirebaseInAppMessaging.setAutomaticDataCollectionEnabled(true);
                mFirebaseInAppMessaging.setMessagesSuppressed(false);
            }
        }
    }

    static public void Init( Activity _act )
    {
        m_act=_act;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(_act.getApplicationContext());
        mFirebaseInAppMessaging = FirebaseInAppMessaging.getInstance();
        EnableInAppMessgae();

		// インストールIDの取得（結果は未使用）
		FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>(){
            @Override
            public void onSuccess(String token) {
            }} );

    }

    // InAppMessageを表示する
    public static void showInAppMessage()
    {
        // Unlike EnableInAppMessgae this ignores the lifecycle flags, and it needs Init to have
        // run first.
        mFirebaseInAppMessaging.setMessagesSuppressed(false);
    }

    static public void OnApplicationCreate( Application _app )
    {
        // Suppression is set only when a Firebase app already exists for this context.
        if ( !FirebaseApp.getApps(_app.getApplicationContext()).isEmpty())
        {
            // Firebase設定済み
            FirebaseInAppMessaging msging = FirebaseInAppMessaging.getInstance();
            if ( msging != null ) msging.setMessagesSuppressed(true);
        }

        // Resets both flags each time the application is created.
        m_SplashActivityDestroy = false;
        m_MainActivityResume = false;

    }

    // 汎用処理
    static public void trakEvent(String _name,String _val1,String _val2)
    {
        if ( mFirebaseAnalytics == null ) return;
        Bundle params = new Bundle();
        // Every event carries val1 and val2 as string parameters under those names.
        params.putString("val1",_val1);
        params.putString("val2",_val2);
        mFirebaseAnalytics.logEvent( _name,params);
    }
    /**
     * Does nothing, as does setStringUserProfile.
     */
    static public void setIntUserProfile(String _name,int _val1)
    {}
    static public void setStringUserProfile(String _name,String _val1)
    {}

    static public void SetUserID( String _playerid )
    {
        if ( mFirebaseAnalytics == null ) return;
        // Stored under the user property name playerID.
        mFirebaseAnalytics.setUserProperty("playerID",_playerid);
    }

    static public void SetRevenue(double _price,String _currency,String _productid)
    {
        if ( mFirebaseAnalytics == null ) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID,_productid);
        params.putString(FirebaseAnalytics.Param.CURRENCY,_currency);
        params.putDouble(FirebaseAnalytics.Param.VALUE,_price);
        // Logs the price twice: once as the standard add_payment_info event with the product ID as
        // a parameter, and once as an event named after the product ID itself.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params);

        // ユーザ独自のProductIDで定義
        Bundle params2 = new Bundle();
        params2.putString(FirebaseAnalytics.Param.CURRENCY,_currency);
        params2.putDouble(FirebaseAnalytics.Param.VALUE,_price);
        mFirebaseAnalytics.logEvent(_productid,params2);

    }

}
