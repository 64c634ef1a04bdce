/*
 * Shares a text message through the LINE app for the native game code, which calls the static
 * OpenSendUI after CVSNSService has run Init. SendUI stores the share fields and then works on the
 * UI thread. If a launcher activity of the app's package is installed, it opens the app's
 * text-message URI. If not, it shows a two-button dialog offering the app's store page. Completion
 * is reported by passing 1 to the native setStatus, either from the dialog's negative button or
 * from onActivityResult once an activity started under LINE_URL_REQ_CODE returns.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CVLine
{
    // コールバック・ステータス
    public static int STATUS_NONE                   = 0x00000001;
    /**
     * Together with STATUS_NONE, each status value is a different single bit. 0x80000000 sets the
     * sign bit, so it is negative as a Java int.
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

    private static String TAG = "CVLine";

    public static CVLine mCVLine  = null;
    static public Activity mAct = null;

    /**
     * Forwards to the instance registered by Init, so Init must have run first. The result is
     * SendUI's, which is true as soon as the work is posted, not when sharing finishes.
     */
    public static boolean OpenSendUI(String sharename, String sharecaption,
                        String sharedescription, String shareurl, String sharepicture)
    {
        return mCVLine.SendUI(sharename,sharecaption,sharedescription,shareurl,sharepicture);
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
    /**
     * Hold the latest share arguments so the runnable posted by SendUI can read them after SendUI
     * has returned. A later call overwrites them.
     */
    private String      mShareName;
    private String      mShareCaption;
    private String      mShareDescription;
    private String      mShareUrl;
    private String      mSharePicture;

    public void Init(Activity act)
    {
        mAct = act;
        mCVLine = this;
    }

    /**
     * Must run on the UI thread, which SendUI arranges. The positive button opens the store page
     * under LINE_URL_REQ_CODE, so its return flows through onActivityResult to setStatus(1). The
     * negative button calls setStatus(1) at once.
     */
    public boolean InstallLineDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle("LINE\ufffd\ufffd\ufffdC\ufffd\ufffd\ufffdX\ufffdg\ufffd[\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd\ufffd\ufffd");
        builder.setMessage("\ufffdX\ufffdg\ufffdA\ufffd\ufffd\ufffd\ufffd_\ufffdE\ufffd\ufffd\ufffd\ufffd\ufffd[\ufffdh\ufffdy\ufffd\u0443C\ufffd\ufffd\ufffdX\ufffdg\ufffd[\ufffd\ufffd\ufffd\ufffd\ufffds\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdH");
        builder.setPositiveButton("\ufffd\u0342\ufffd", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String playLink = "market://details?id=jp.naver.line.android";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playLink));
                mAct.startActivityForResult(intent, CVSNSService.LINE_URL_REQ_CODE);
            }
        });
        builder.setNegativeButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setStatus(1);
            }
        });

        // Non-cancelable, so back presses and outside taps cannot dismiss the dialog without one
        // of the two buttons, and those buttons are the paths that report status.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

    public boolean SendUI(String _sharename,String _sharecaption,
                          String _sharedescription,String _shareurl, String _sharepicture)
    {
        mShareName = _sharename;
        mShareCaption = _sharecaption;
        mShareDescription = _sharedescription;
        mShareUrl = _shareurl;
        mSharePicture = _sharepicture;
        // The install check runs on the calling thread; only the dialog or the launch is posted to
        // the UI thread.
        if(!isInstallLine()){
            // Lineアプリをインストールするか
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    InstallLineDialog();
                }
            });
        }else {
            // Lineを起動
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    String url = "";
                    try {
                        url += mShareName + "\n";
                        url += mShareCaption + "\n";
                        url += mShareDescription + "\n";
                        url += mShareUrl;
                        url = "line://msg/text/"+URLEncoder.encode(url, "UTF-8");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mAct.startActivityForResult(intent, CVSNSService.LINE_URL_REQ_CODE);
                    } catch (UnsupportedEncodingException e) {
                        return;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Lists every activity that appears in the launcher and returns true on the first one whose
     * package name matches. A null list or no match gives false.
     */
    public boolean isInstallLine()
    {
        PackageManager packageManager = mAct.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

        if (list != null) {
            for (ResolveInfo resolveInfo : list) {
                if ( resolveInfo.activityInfo.packageName.equals("jp.naver.line.android") ) {
                    return true;
                }
            }
        }

        return false;
    }

    // --- 起動、停止、復帰の関数 --------------------------------------------------
    public void onStart(){ }
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onRestart() {}
    public void onDestroy() {}

    /**
     * CVSNSService already routes only LINE_URL_REQ_CODE here; the check is repeated so a direct
     * call with another code reports nothing. resultCode and data are not inspected, so a
     * completed share and a back-out report the same 1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == CVSNSService.LINE_URL_REQ_CODE)
            setStatus(1);
    }

    // --- インスタンスをリストア時の処理 -----------------------------------------
    public void onSaveInstanceState(Bundle outState) {
    }

    // JNI Method
    public native  void setStatus(int status);
}
