/*
 * Static bridge between Java callers and native code for billing, saved login details and a device
 * identifier. Init must run first: it stores the Activity and this instance and creates the
 * CBillingService and transaction record that the static billing calls forward to. Transaction
 * records go to native code through getTransactionData and setTransactionData, and
 * setTransactionEnd closes a batch. Login details live in static fields mirrored into the private
 * preferences file "pref" by setKeyChain, loadKeyChain and clearKeyChain.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class CVCave {

	// 本体
	private static String TAG="CVCave";
	/**
	 * Shared by getMacString, which resets its length on each call before appending.
	 */
	private static StringBuilder   mStringBuilder = new StringBuilder();
	/**
	 * The last transaction record fetched from the billing service; GetTransactionData and
	 * SetTransactionData both overwrite it.
	 */
	public static CTransactionData2 mTTData;						// データ

	public static String mUid;
	public static long   mUidn;
	public static String mName;
	public static String mMigrate;
	public static String mPlayerID;
	public static String mLoginUserId;

	public static int STATUS_NONE            = 0;

	public static int STATUS_LOGIN_CHECK     = 10;	// ログインチェック中
	public static int STATUS_LOGIN_IDLE      = 11;	// ログイン失敗
	public static int STATUS_LOGIN_REQUIRED  = 12;	// ログイン実行指示
	public static int STATUS_LOGIN_COMPLETE  = 13;	// ログイン完了
	public static int STATUS_LOGIN_ERROR     = 14;	// ログインエラー
	public static int STATUS_LOGIN_CANCEL    = 15;	// キャンセル

	public static int STATUS_RESULT_SUCCESS	 = 1;	// 成功
	public static int STATUS_RESULT_ERROR	 = 2;	// エラー
	//------------------------------------------------------
	public static Activity mAct;
	//------------------------------------------------------

	public static CBillingService   mBillingService;		// 課金サービス

	public static CVCave mCVCave;
	public static CVAdjust mCVAdjust;

	//------------------------------------------
	// 外部コール　（Java）
	// 課金サービス
	public static void getBillingList(String[] _itemlist)				{ mBillingService.GetItemList(_itemlist);}
	/**
	 * Like the other billing entry points here, this forwards to mBillingService and needs Init to
	 * have run.
	 */
	public static void buyBilling(String strData,int _flag)				{ mBillingService.requestBilling(strData,_flag);	}             //購入申請
	public static void startBilling(String[] base64Key)					{ mBillingService.StartBilling(base64Key);}
	public static void CrearTransactionID(String _tid)					{ mBillingService.CrearTransactionID(_tid);}					// 	トランザクション設定（開始）
	public static void CrearTransactionData(String strData)				{ mBillingService.CrearTransactionData(strData,0);}				//	トランザクション設定
	public static void SetTransactionDataID(String strData, String _tid){ mBillingService.SetTransactionDataID(strData,_tid);}			// 	トランザクション設定ID
	public static void SetTransactionDataPrice(String strData, int price, int digit, String code){mBillingService.SetDataPrice(strData,price,digit,code);}
	/**
	 * Fetches the record for one product and hands that same object to native code through the
	 * instance stored by Init.
	 */
	public static void GetTransactionData(String strData)				{ mTTData=mBillingService.GetTransactionData(strData);mCVCave.getTransactionData(mTTData);}			//	トランザクション情報取得		Native
	public static void SetTransactionData ()							{
		// Walks the billing slots up to mBillingDataCount, skipping empty slots and records with
		// no shop ID, no payment or an empty receipt; setTransactionEnd is called even when
		// nothing was sent.
		for (int loop=0;loop<mBillingService.mBillingDataCount;loop++) {
			CBillingData data=mBillingService.mBillingData[loop];
			if (data!=null) {
				mTTData = mBillingService.GetTransactionData(data.mProductID);
				if (mTTData.mShopId!=0 && mTTData.mPay!=0 && mTTData.mReceipt.length()>0) {
					mCVCave.setTransactionData(mTTData);
				}
			}
		}
		mCVCave.setTransactionEnd();
	}					//	トランザクションデータ取得
	public static String GetPublicKey()									{ return mBillingService.GetPublicKey();}
	public static String GetPayload()									{ return mBillingService.GetPayload();	}
	public static String getKeyChainPlayerID()							{ return mPlayerID;}
	public static String getKeyChainKey()								{ return mUid;}
	public static long   getKeyChainKeyn()								{ return mUidn;}
	public static String getKeyChainName()								{ return mName;}
	public static String getKeyChainMigrate()							{ return mMigrate;}

	//------------------------------------------
	//	ＭＡＣアドレス取得
	public static String getMacAddress() {
		String ret = "";
		// Needs mAct to be set. When the Wi-Fi MAC is null, or the placeholder 02:00:00:00:00:00
		// that current platform versions return in its place, the ANDROID_ID is returned instead,
		// so the result is not always a MAC.
		WifiManager wifiMan = (WifiManager) mAct.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		ret = wifiInfo.getMacAddress();
		if (ret==null || ret.equals("02:00:00:00:00:00")) {
			ret = Settings.Secure.getString(mAct.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return ret;
	}
	// バイト列を16進文字列に変換
	private static String getMacString(byte[] macaddress)	{
		// Each byte becomes two lowercase hex digits, so bytes 0x0A and 0xFF give "0aff".
		mStringBuilder.setLength(0);
		for(int i=0; i<macaddress.length; i++) {
			mStringBuilder.append(String.format("%02x",macaddress[i]));
		}
		return mStringBuilder.toString();
	}

	// ログイン情報保存
	public static void setKeyChain(String _key,long _keyn,String _name,String _migrate,String _pid){
		mUid=_key;
		mUidn=_keyn;
		mName=_name;
		mMigrate=_migrate;
		mPlayerID=_pid;
		// The keys stdd, stdn, stnn, stnm and stnp must match those in loadKeyChain; apply writes
		// in the background while the static fields change at once.
		SharedPreferences pref  = mAct.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("stdd", mUid);
		editor.putLong  ("stdn",mUidn);
		editor.putString("stnn", mName );
		editor.putString("stnm", mMigrate );
		editor.putString("stnp", mPlayerID );

		editor.apply();
	}
	// ログイン情報取得
	public static boolean loadKeyChain(){
		SharedPreferences prefs  = mAct.getSharedPreferences("pref", Context.MODE_PRIVATE);

		 // Missing keys read back as an empty string or 0.
		 mUid     = prefs.getString("stdd", "");
		 mUidn	  = prefs.getLong("stdn", 0L);
		 mName	  = prefs.getString("stnn", "");
		mMigrate  = prefs.getString("stnm", "");
		mPlayerID = prefs.getString("stnp", "");
		// Returns false only when the string key is empty and the numeric key is 0, so either one
		// alone counts as a saved login.
		if ("".equals(mUid)) {
			if (mUidn==0L) {
				return false;
			}
		} else {
			if (mUidn==0L && "".equals(mUid)) {
				return false;
			}
		}
		return true;
	}
	// ログイン情報クリア
	public static void clearKeyChain(){
		SharedPreferences prefs  = mAct.getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Clears every key in "pref" and commits synchronously; the static fields keep their
		// values until loadKeyChain runs again.
		prefs.edit().clear().commit();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////　Native呼び出し　　 ////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////


	public native void 	setTransactionData(CTransactionData2 t_t_data);
	public native void 	setTransactionEnd();
	public native void 	getTransactionData(CTransactionData2 t_t_data);


	//------------------------------------------
	// 外部コール
	public static void OnApplicationCreate(Application app)
	{
		// Only forwards to CVAdjust; billing setup waits for Init.
		CVAdjust.OnApplicationCreate(app);
	}

	// 初期化
	public void Init(Activity act)
	{
		// 引数保持
		mAct = act;

		//------------------------------------------------------------------------------------
		//Native呼び出し設定

			mCVCave=this;
			mBillingService = new CBillingService();		// 課金サービス
			// The billing service gets the Activity and this instance, on which the native methods
			// are called.
			mBillingService.OnCreate(mAct,mCVCave);

			// A fresh record so mTTData is not null before any transaction call.
			mTTData = new CTransactionData2();
			mTTData.Init();

	}

	public void onStart()			{}
	public void onPause()			{}
	public boolean onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Returns whatever the billing service reports for this activity result.
		return mBillingService.onActivityResult(requestCode,resultCode,data);
	}
	public void onDestroy()			{ mBillingService.onDestroy(); }
	public void onResume()			{}
	public void onStop()			{}
	public void onRestart()			{}
	public native void setStatus(int state,int sub,CBillingData[] billingdata);

}
