/*
 * Posts a tweet through the web tweet-intent URL for the native game code. The static OpenSendUI
 * forwards to the instance registered by Init. SendUI stores the share fields and, on the UI
 * thread, launches a VIEW intent under TWITTER_URL_REQ_CODE. When that activity returns,
 * CVSNSService routes the result back here, and onActivityResult passes 1 to the native setStatus.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CVTwitter
{
    // コールバック・ステータス
    public static int STATUS_NONE                   = 0x00000001;
    /**
     * As in CVLine, each status value is a different single bit, and 0x80000000 is negative as a
     * Java int.
     */
    public static int STATUS_RESULT_SUCCESS         = 0x00000002;
    public static int STATUS_RESULT_ERROR           = 0x00000004;
    public static int STATUS_LOGIN_CHECK            = 0x00000010;
    public static int STATUS_LOGIN_IDLE             = 0x00000020;
    public static int STATUS_LOGIN_REQUIRED         = 0x00000040;
    public static int STATUS_LOGIN_COMPLETE         = 0x00000080;
    public static int STATUS_LOGIN_ERROR            = 0x00000100;
    public static int STATUS_CANCEL                 = 0x00000200;
    public static int STATUS_LOGIN                  = 0x00000400;
    public static int STATUS_LOGOUT                 = 0x00000800;
    public static int STATUS_PROCESS_RESUME         = 0x80000000;
    public static int STATUS_PROCESS_SIGNIN         = 0x20000000;
    public static int STATUS_PROCESS_SIGNOUT        = 0x40000000;

    private static String TAG = "CVTwitter";

    public static CVTwitter mCVTwitter  = null;
    static public Activity mAct = null;

    public static boolean OpenSendUI(String sharename, String sharecaption,
                                     String sharedescription, String shareurl, String sharepicture)
    {
        // Needs Init to have run, since mCVTwitter is set only there.
        return mCVTwitter.SendUI(sharename,sharecaption,sharedescription,shareurl,sharepicture);
    }

    private enum eCALLBACKTYPE
    {
        NONE,
        RESUME,
        LOGIN,
        LOGOUT,
        POSTMESSAGE,
        PERMISSIONUPDATE
    };

    private eCALLBACKTYPE m_eCallBackType;
    private String      mShareName;
    private String      mShareCaption;
    private String      mShareDescription;
    private String      mShareUrl;
    private String      mSharePicture;

    public void Init(Activity act)
    {
        mAct = act;
        mCVTwitter = this;
    }

    /**
     * Returns true once the launch is posted, before anything is shared; the outcome arrives only
     * through onActivityResult.
     */
    public boolean SendUI(String _sharename,String _sharecaption,
                          String _sharedescription,String _shareurl, String _sharepicture)
    {
        mShareName = _sharename;
        mShareCaption = _sharecaption;
        mShareDescription = _sharedescription;
        mShareUrl = _shareurl;
        mSharePicture = _sharepicture;

        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // Caption and description, each followed by a newline, are encoded into text, and
                // the link into url. For caption Hi, description Go and url a b, the URL ends in
                // text=Hi%0AGo%0A&url=a+b. A null caption or description is encoded as the text
                // null.
                String url = "http://twitter.com/intent/tweet?";
                url += "text=";
                try {
                    url += URLEncoder.encode(mShareCaption + "\n","UTF-8");
                    url += URLEncoder.encode(mShareDescription + "\n","UTF-8");
                    url += "&url=" + URLEncoder.encode(mShareUrl,"UTF-8");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mAct.startActivityForResult(intent, CVSNSService.TWITTER_URL_REQ_CODE);
                } catch (UnsupportedEncodingException e) {
                    return;
                }

            }
        });
        return true;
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

    /**
     * resultCode and data are ignored, so any return from the tweet activity, completed or not,
     * reports 1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CVSNSService.TWITTER_URL_REQ_CODE)
            setStatus(1);
    }

    // --- インスタンスをリストア時の処理 -----------------------------------------
    public void onSaveInstanceState(Bundle outState) {
    }

    // JNI Method
    public native void setStatus(int status);
}
