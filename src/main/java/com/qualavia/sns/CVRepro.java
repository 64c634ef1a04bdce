/*
 * Wraps the Repro SDK in static calls. OnApplicationCreate sets Repro up with a token chosen by
 * build mode. Init stores the activity and enables push. The other methods pass user IDs,
 * purchases, events and profile values straight to Repro. showInAppMessage relies on Init having
 * stored the activity first.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import io.repro.android.Repro;
import io.repro.android.tracking.PurchaseProperties;

public class CVRepro
{
	private static final String APP_TOKEN_PROD = "YOUR_REPRO_APP_TOKEN_PROD";
	private static final String APP_TOKEN_DEV = "YOUR_REPRO_APP_TOKEN_DEV";
	private static final String TAG = "CVRepro";

	/**
	 * Set only by Init and passed to Repro by showInAppMessage, so it stays null until Init runs.
	 */
	private static Activity m_act;

	public CVRepro() {
	}

	public static void OnApplicationCreate(Application application, String stringTotal) {
		String mToken;
		// Any value other than exactly "prod", including different case, selects the dev token; a
		// null argument throws here.
		if(stringTotal.equals("prod")) {
			mToken = APP_TOKEN_PROD;
		}
		else {
			mToken = APP_TOKEN_DEV;
		}
		Log.d(TAG,"Repro(" +  stringTotal +  ")");
		Repro.setup(application, mToken);
	}

	public static void Init( Activity act )
	{
		m_act = act;


        //-- Reproのプッシュ通知を有効化(プッシュ通知を使う場合のみ)
        Repro.enablePushNotification();

	}


	public static void SetUserID(String _UserID)
	{
		Repro.setUserID(_UserID);
	}

        public static void SetRevenue( double _price ,  String _currency ,  String _contentName ) {

            PurchaseProperties properties = new PurchaseProperties();
            properties.setContentName(_contentName);
            properties.setNumItems(1);
            Repro.trackPurchase("purchase", _price,_currency,properties);
        }

	public static void trakEvent(String _name, String param1, String param2)
        {
		Repro.track(_name);
	}

	public static void setStringUserProfile(String _name,String _stringTotal )
	{
		Repro.setStringUserProfile(_name, _stringTotal);
	}
	public static void setIntUserProfile(String _name, int param2)
	{
		Repro.setIntUserProfile(_name, param2);
	}


    public static void showInAppMessage() {

        Repro.showInAppMessage(m_act);
    }

}
