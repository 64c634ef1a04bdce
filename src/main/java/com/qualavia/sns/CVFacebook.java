/*
 * Holds the Activity and an instance for a social-login bridge whose shown entry points return
 * false and whose lifecycle hooks do nothing except log an activity result. The status values are
 * distinct bits, so they can be OR-ed into one int for setStatus.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CVFacebook {

	// 本体
	private static String TAG="CVFacebook";

	/**
	 * Here STATUS_NONE is a bit (0x0001), unlike CVCave where it is 0.
	 */
	public static int STATUS_NONE           = 0x0001;
	public static int STATUS_RESULT_SUCCESS	= 0x0002;	// 成功
	public static int STATUS_RESULT_ERROR	= 0x0004;	// エラー

	public static int STATUS_LOGIN_CHECK	= 0x0010;	// ログインチェック中
	public static int STATUS_LOGIN_IDLE     = 0x0020;	// ログイン失敗
	public static int STATUS_LOGIN_REQUIRED	= 0x0040;	// ログイン実行指示
	public static int STATUS_LOGIN_COMPLETE	= 0x0080;	// ログイン完了
	public static int STATUS_LOGIN_ERROR	= 0x0100;	// ログインエラー
	public static int STATUS_LOGIN 			= 0x0400;	// ログイン
	public static int STATUS_LOGOUT	 	= 0x0800;	// ログアウト
	public static int STATUS_CANCEL	    	= 0x0200;	// キャンセル

	public static int STATUS_PROCESS_SIGNIN 	= 0x20000000;	// サインイン
	public static int STATUS_PROCESS_SIGNOUT 	= 0x40000000;	// サインアウト
	/**
	 * 0x80000000 sets the sign bit, so as an int this is negative (-2147483648); test it with a
	 * mask, not a greater-than comparison.
	 */
	public static int STATUS_PROCESS_RESUME 	= 0x80000000;	// 再開

	private eCALLBACKTYPE m_eCallBackType;
	private static final String PERMISSION = "publish_actions";
	private String mShareUrl;
	private String mShareName;
	private String mShareCaption;
	private String mSharePicture;
	private String mShareDescription;
	private enum eCALLBACKTYPE{
		NONE,
		RESUME,
		LOGIN,
		LOGOUT,
		POSTMESSAGE,
		PERMISSIONUPDATE
	}
	//------------------------------------------
	public static Activity mAct;

	public static CVFacebook mCVFacebook;

	//------------------------------------------
	// 外部コール
	public static boolean IsSignIn(){
		//ログインしてるかのフラグを返す。
		return   false;
	}

	/**
	 * Like IsSignIn, SignOut and OpenSendUI, this returns false without doing anything.
	 */
	public static boolean SignIn() {
		//サインインした時の処理
		return  false;
	}


	public static boolean SignOut() {
		//サインアウトした時の処理
		return  false;
	}



	public static boolean OpenSendUI(String _name,String _caption ,String _description, String _picture, String _url)
	{
		return  false;
	}

	// 初期化
	public void Init(Activity act,Bundle savedInstanceState)
	{
		// 引数保持
		mAct = act;
		// Static handle to the instance, set alongside the Activity during Init.
		mCVFacebook = this;
	}

	public void onStart()
	{}

	public void onPause()
	{}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only logs; the request and result codes are not examined.
		Log.i(TAG,"onActivityResult");
	}


	public void onDestroy()
	{}

	public void onResume()
	{}

	public void onStop()
	{}

	public void onRestart()
	{}


	public void SendUI()
	{}


	public void PermissionCheck(String _name,String _caption ,String _description, String _picture, String _url) {

	}


	public boolean hasPublishPermission() {

		return false;
	}

	private void publishFeedDialog() {


	}

	public native void setStatus(int state);

}
