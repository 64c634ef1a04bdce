/*
 * Holds status codes and lifecycle hooks that CVSNSService calls along with its other services.
 * Init records the activity and registers this instance in the static mCVMobage. Every other
 * method has an empty body, so calling it has no effect.
 */
package com.qualavia.sns;

import android.app.Activity;

public class CVMobage
{
    // コールバック・ステータス
    public static int STATUS_NONE                   = 0;
    /**
     * Unlike the bit-flag statuses of CVLine and CVTwitter, these are plain numbers: 0 to 2, and
     * 10 to 15.
     */
    public static int STATUS_RESULT_SUCCESS         = 1;
    public static int STATUS_RESULT_ERROR           = 2;
    public static int STATUS_LOGIN_CHECK            = 10;
    public static int STATUS_LOGIN_IDLE             = 11;
    public static int STATUS_LOGIN_REQUIRED         = 12;
    public static int STATUS_LOGIN_COMPLETE         = 13;
    public static int STATUS_LOGIN_ERROR            = 14;
    public static int STATUS_LOGIN_CANCEL           = 15;

    private static String TAG = "CVMobage";
    public  static String mLoginUserId = null;

    public static CVMobage mCVMobage          = null;
    private Activity m_Act              = null;

    public static void checkLoginStatus()
    {
    }

    public static void getCurrentUser()
    {
    }

    private void setPlatformListener()
    {
    }

    public void Init(Activity act)
    {
        m_Act = act;
        mCVMobage = this;
    }

    // --- 起動、停止、復帰の関数 --------------------------------------------------
    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onStop()
    {
    }

    public void onRestart()
    {
    }

    public void onDestroy()
    {
    }
}
