/*
 * Serves as the game's main Cocos2d-x activity and as a set of static entry points for the game,
 * and it loads the native "game" library when the class is first used. onCreate stores this
 * instance in two static references, and nearly every static method goes through them, so those
 * methods only work once onCreate has run. The entry points cover the keep-screen-on flag,
 * screen-video capture (forwarded to the renderer), screenshot paths and sharing through the media
 * store or a FileProvider, and device checks (emulator, root, automation tools) packed into an int
 * bitmask. They also cover local notifications through AlarmManager, the storage and notification
 * permission flows, external URLs and web views, locale, currency and id helpers, and billing
 * stubs. The lifecycle callbacks forward to a CVSNSService instance and to the reward-ad bridge.
 */
package jp.co.qualavia.CaveFlightAndroid;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsCompat;
import androidx.multidex.MultiDex;

import com.qualavia.sns.CVSNSService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import jp.co.qualavia.movierecorder.OutputLog;
import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Extends Cocos2dxActivity, so mFrameLayout, showExitDialog, showWebView and the GL surface view
 * used below all come from the base class.
 */
public class CaveFlightAndroid extends Cocos2dxActivity {

    // ダイアログ用
    public static String mExitDialogTitle;
    public static String mExitDialogMessage;

    /**
     * Holds the same instance as baseActivity, assigned in onCreate; static methods that
     * dereference either field throw NullPointerException if called earlier.
     */
    private static Cocos2dxActivity cc2dxActivity;

    private static CaveFlightAndroid baseActivity;

    // 通知用
    private static ArrayList<Integer> mNotificationTags = new ArrayList<Integer>();

    // FireOS判定用
    public static boolean IsFireOS() {
        // Fixed result: no platform check is made.
        return false;
    }

    // スリープさせない処理
    static boolean m_bOn = false;

    public static void KeepScreen(boolean bOn) {
        // Returns early when the requested state already matches, so repeated calls post nothing
        // to the UI thread.
        if (m_bOn == bOn) {
            return;
        }

        // m_bOn is written here on the calling thread and read again inside the runnable, so when
        // calls alternate quickly the runnable applies the latest value rather than its own bOn.
        m_bOn = bOn;
        baseActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (m_bOn) {
                            baseActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            baseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                });
    }

    // 動画保存
    public static boolean isEnabledCaptureVideo() {
        // Fixed result; capture support is not queried from the renderer.
        return true;
    }

    private static boolean existsFile(String filePath) {
        // Gives false whenever the renderer reports external storage as unavailable, even if the
        // path exists.
        if (getCocos2dxRenderer().isEnabledExternalStorage()) {
            return new File(filePath).exists();
        }
        return false;
    }

    /**
     * This and the capture methods that follow forward unchanged to the renderer of the GL surface
     * view, which holds the capture state and file.
     */
    public static String getCaptureVideoFilePath() {
        return getCocos2dxRenderer().getCaptureVideoFilePath();
    }

    public static boolean existsCaptureVideoFile() {
        return getCocos2dxRenderer().existsCaptureVideoFile();
    }

    public static boolean isPreparedCaptureVideo() {
        return getCocos2dxRenderer().isPreparedCaptureVideo();
    }

    public static boolean isStoppedCaptureVideo() {
        return getCocos2dxRenderer().isStoppedCaptureVideo();
    }

    public static boolean isErrorCaptureVideo() {
        return getCocos2dxRenderer().isErrorCaptureVideo();
    }

    public static boolean isCapturingVideo() {
        return getCocos2dxRenderer().isCapturingVideo();
    }

    public static boolean isBusyMovieRecorder() {
        // Fixed result: the recorder is never reported busy.
        return false;
    }

    public static String getErrorStringCaptureVideo() {
        return getCocos2dxRenderer().getErrorStringCaptureVideo();
    }

    public static void prepareCaptureVideo(boolean isRecordSound) {
        getCocos2dxRenderer().prepareCaptureVideo(isRecordSound);
    }

    public static void startCaptureVideo() {
        getCocos2dxRenderer().startCaptureVideo();
    }

    public static void stopCaptureVideo() {
        getCocos2dxRenderer().stopCaptureVideo();
    }

    public static boolean playCaptureVideoFile() {
        return getCocos2dxRenderer().playCaptureVideoFile();
    }

    public static boolean uploadCaptureVideoFile(String strTitle, String strSubject, String strText) {
        return getCocos2dxRenderer().uploadCaptureVideoFile(strTitle, strSubject, strText);
    }

    public static boolean showStrategyVideo(String strStrategyVideoURI) {
        return getCocos2dxRenderer().showStrategyVideo(strStrategyVideoURI);
    }

    public static boolean deleteCaptureVideoFile() {
        return getCocos2dxRenderer().deleteCaptureVideoFile();
    }

    // 空き容量
    public static long getFreeStorage() {
        File data = Environment.getDataDirectory();
        String strPath = data.getAbsolutePath();
        // Measures the internal data partition, not external storage. The block size is cast to
        // long before multiplying so the product cannot overflow int: 4096-byte blocks times
        // 1,000,000 free blocks gives 4,096,000,000 bytes, beyond int range.
        StatFs stat = new StatFs(strPath);

        // 空きバイト数を取得する
        long lFreeBytes = (long) stat.getBlockSize() * stat.getAvailableBlocks();

        return lFreeBytes;
    }

    //スクリーンショットを保存するディレクトリパスを取得する.
    public static String getScreenshotFolderPath() {
        // Only builds the path (the public Pictures directory plus a fixed subfolder);
        // getScreenshotFilePath creates the directory.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return dir + File.separator + "jp.co.qualavia.mahouotome";
    }

    // フルパスから MediaStore 上の画像ファイルの contentURI を取得する.
    private static String getContentUriFromFilePath(Context context, String filePath) {
        // From SDK 29 the media store takes no file paths, so the file is shared through the app's
        // FileProvider, as Cocos2dxRenderer shares the capture video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getUriForFile throws if no provider is configured under this authority;
            // getImageFileUri catches that and falls back to inserting a media store row.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)).toString();
        }
        OutputLog.Debug("CaveFlightAndroid", "getImageContentUriFromFilePath : Loading file = " + filePath);
        ContentResolver contentResolver = context.getContentResolver();
        // Before Q the row is found by matching its DATA column against the path; because this is
        // SQL LIKE, any % or _ in the path acts as a wildcard.
        Uri contentUri = MediaStore.Images.Media.getContentUri("external");
        String[] projection = { MediaStore.Images.Media._ID };
        Cursor cursor = contentResolver.query(contentUri, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{ filePath }, null);
        // Only the internal query's cursor is used after this; reading a cursor with no row
        // throws, which the caller catches, after the cursor is closed.
        if (cursor.getCount() == 0) {
            cursor.close();
            // externalに無ければinternalから探す
            contentUri = MediaStore.Images.Media.getContentUri("internal");
            cursor = contentResolver.query(contentUri, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{ filePath }, null);
        }
        OutputLog.Debug("CaveFlightAndroid", "getImageContentUriFromFilePath : uri = " + contentUri.toString());
        cursor.moveToFirst();
        long id;
        try {
            // Reads the _ID column of the first row; with no row this throws, and the exception
            // reaches getImageFileUri's catch.
            id = cursor.getLong(cursor.getColumnIndex(projection[0]));
        } finally {
            cursor.close();
        }
        OutputLog.Debug("CaveFlightAndroid", "getImageContentUriFromFilePath : ID is " + id);
        // Builds the result as the collection URI plus "/" plus the row id, so id 42 gives the
        // collection URI followed by "/42"; an id of -1 yields null.
        return id != -1L ? contentUri.toString() + "/" + id : null;
    }

    //Uriを取得する
    private static Uri getImageFileUri(String imageFilePath) {
        Uri imageUri = null;
        OutputLog.Debug("CaveFlightAndroid", "getImageFileUri : " + imageFilePath);

        // Returns null when the file is absent or external storage is disabled; otherwise it tries
        // the lookup first and, on any exception, registers the file as a new media store row.
        if (existsFile(imageFilePath)) {
            try {
                // フルパスから画像ファイルの contentURI を取得する.
                String newPath = getContentUriFromFilePath(CaveFlightAndroid.baseActivity, imageFilePath);
                imageUri = Uri.parse(newPath);

                OutputLog.Debug("CaveFlightAndroid", "getImageFileUri : imageFilePath = " + imageFilePath + ", newPath = " + newPath + ", uri = " + imageUri);
            } catch (Exception e) {
                File imageFile = new File(imageFilePath);

                // 追加日時、MIMEタイプ、パスを設定する
                ContentValues contentValues = new ContentValues();
                // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by
                // 1000.
                contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis()/1000);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, getImageMimeType(imageFilePath));
                contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());

                //MediaStoreに追加し、URIを取得する
                ContentResolver contentResolver =  CaveFlightAndroid.baseActivity.getContentResolver();
                // insert returns null on failure, which triggers the retry against the internal
                // collection; if both fail, the method returns null.
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (imageUri == null) {
                    //挿入に失敗したらinternalに
                    imageUri = contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
                }

                OutputLog.Debug("CaveFlightAndroid", "getImageFileUri : imageFile.getAbsolutePath() = " + imageFile.getAbsolutePath() + ", uri = " + imageUri);

            }
        }

        return imageUri;
    }

    private static String getImageMimeType(String filePath) {
        String imageMimeType = "image/jpeg";

        // The extension is taken after the last dot and matched case-sensitively, so "shot.PNG",
        // "shot.webp" or a name with no dot all fall back to image/jpeg.
        int filePosition = filePath.lastIndexOf(".");
        if (filePosition != -1) {
            String extension = filePath.substring(filePosition + 1);
            if (extension.equals("jpg") || extension.equals("jpeg")) {
                imageMimeType = "image/jpeg";
            } else if (extension.equals("png")) {
                imageMimeType = "image/png";
            } else if (extension.equals("gif")) {
                imageMimeType = "image/gif";
            }
        }

        return imageMimeType;
    }

    //スクリーンショットファイル保存先のパスを取得する.
    public static String getScreenshotFilePath() {
        // The empty string is the failure result when external storage is disabled.
        String strPath = "";
        if (getCocos2dxRenderer().isEnabledExternalStorage()) {
            String saveDir = getScreenshotFolderPath();

            // ディレクトリが存在しているか確認.
            File file = new File(saveDir);
            if (!file.exists()) {
                // ディレクトリが存在しないので作成.
                file.mkdirs();
            }

            // スクリーンショットファイルの保存パスを生成.
            Date date = new Date();
            // The name is the current local time to the second plus ".jpg", so two calls within
            // the same second return the same path.
            SimpleDateFormat smdate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String fileName = smdate.format(date);
            String fileType = ".jpg";
            fileName = fileName + fileType;
            strPath = saveDir + File.separator + fileName;
            OutputLog.Debug("CaveFlightAndroid", "getScreenshotFilePath : " + strPath);

        } else {
            OutputLog.Debug("CaveFlightAndroid", "getScreenshotFilePath : error.");
        }
        return strPath;
    }

    //スクリーンショットをシェアする.
    public static void shareScreenshot(final String filePath, final String mainMessage) {
        // Does nothing when no URI could be obtained or no activity handles ACTION_SEND; the same
        // URI is set as the data and as EXTRA_STREAM.
        Uri imageUri = getImageFileUri(filePath);
        if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setDataAndType(imageUri, getImageMimeType(filePath));

            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.putExtra(Intent.EXTRA_TEXT, mainMessage);
            if (intent.resolveActivity(CaveFlightAndroid.baseActivity.getPackageManager()) != null) {
                CaveFlightAndroid.baseActivity.startActivity(intent);
            }
        }
    }

    // Push Notification の有効化 (処理なし)
    public static void enablePushNotifications(boolean register) {
    }

    public static int getOSVersion() {
        // Returns the API level, not a version name.
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Runs three checks in order and stops at the first hit: a known superuser APK file, an
     * installed superuser package, then whether su can be started. Any Throwable, including
     * SecurityException, yields false.
     */
    public static boolean isPhoneRooted() {
        try {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
            if (suPack()) {
                return true;
            }
            if (suRun()) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns true only when the superuser APK file exists and an su process can also be started;
     * nothing else is checked.
     */
    public static boolean isMarketDL() {
        try {
            // ルート化検出
            String[] paths = { "/system/app/Superuser.apk"};
            boolean su = false;
            for (String path : paths) {
                if (new File(path).exists()) {
                    su = true;
                    break;
                }
            }
            if (su && suRun()) {
                return true;
            }

        } catch (Throwable e) {
        }

        return false;
    }

    private static boolean suPack() {
        boolean su = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // or not visible to this app, which leaves su false.
            baseActivity.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
            su = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return su;
    }

    // インストールされていたらフラグを立てるツールのパッケージ名
    private static final String[] checkToolPackageNameList = {
            "com.x0.strai.frep"
            ,"com.cygery.repetitouch.free"
            ,"com.cygery.repetitouch.pro"
            ,"com.prohiro.macro"
            ,"com.balda.touchtask"
            ,"com.dual.easytouch"
            ,"wei.mark.autoclicker"
            ,"com.efngames.supermacro"
            ,"com.joaomgcd.autoinput"
            ,"com.jake.TouchMacro"
            ,"com.frapeti.androidbotmaker"
            ,"com.saurik.substrate"
    };

    /**
     * Success only means an su binary could be started; the process is destroyed at once.
     * Exceptions are turned into false.
     */
    private static boolean suRun() {
        try {
            java.lang.Process p = Runtime.getRuntime().exec("su");
            p.destroy();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Fast variant: includes the root check.
     */
    public static int createImageTestData() {
        return baseActivity.createImageTestDataSub(true);
    }

    /**
     * Same checks as createImageTestData except that the root check is skipped.
     */
    public static int createImageTestData2() {
        return baseActivity.createImageTestDataSub(false);
    }

    /**
     * Builds a bitmask: bit 0 is set for any emulator sign, bit 1 for root in the fast variant,
     * and one bit per installed tool package from bit 2 up. Zero means nothing was found.
     */
    public int createImageTestDataSub(boolean isFastCheck) {
        int flag = 0;

        // エミュレータ検出
        if (checkImageTestBasic()) {
            flag = (1 << TOOLFLAG_BIT_INDEX_EMULATOR);
        }
        if (checkImageTestAdvanced()) {
            flag = (1 << TOOLFLAG_BIT_INDEX_EMULATOR);
        }

        if (isFastCheck) {
            if (isPhoneRooted()) {
                flag |= (1 << TOOLFLAG_BIT_INDEX_ROOTED);
            }
        }

        // ツールがインストールされているか一覧チェック
        for (ApplicationInfo packageInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            String strPackageName = packageInfo.packageName;

            for (int n = 0;n < checkToolPackageNameList.length;n++) {
                String strCheckPackageName = checkToolPackageNameList[n];

                if (strPackageName.equals(strCheckPackageName)) {
                    // The bit is the tool base index plus the package's list position: the entry
                    // at index 3 sets bit 5 (value 32), and with the emulator bit the result is
                    // 33. The break stops after the first matching entry.
                    flag |= (1 << (TOOLFLAG_BIT_INDEX_APPLICATION + n));
                    break;
                }
            }
        }
        return flag;
    }

    // エミュレータ検出
    private boolean checkImageTestBasic() {
        // Heuristic test: each line ORs in one build property that emulator images are known to
        // report.
        boolean result = false;

        // Basic
        result |= Build.FINGERPRINT.startsWith("generic");
        result |= Build.MODEL.contains("google_sdk");
        result |= Build.MODEL.toLowerCase().contains("droid4x");
        result |= Build.MODEL.contains("Emulator");
        result |= Build.MODEL.contains("Android SDK built for x86");
        result |= Build.MANUFACTURER.contains("Genymotion");
        result |= Build.HARDWARE.equals("goldfish");
        result |= Build.HARDWARE.equals("vbox86");
        result |= Build.PRODUCT.equals("sdk");
        result |= Build.PRODUCT.equals("google_sdk");
        result |= Build.PRODUCT.equals("sdk_x86");
        result |= Build.PRODUCT.equals("vbox86p");
        result |= Build.BOARD.toLowerCase().contains("nox");
        result |= Build.BOOTLOADER.toLowerCase().contains("nox");
        result |= Build.HARDWARE.toLowerCase().contains("nox");
        result |= Build.PRODUCT.toLowerCase().contains("nox");
        result |= Build.SERIAL.toLowerCase().contains("nox");
        // Returns as soon as any earlier check has matched, so the remaining checks run only when
        // all of those were false.
        if (result) return true;
        result |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if (result) return true;
        result |= "google_sdk".equals(Build.PRODUCT);

        return result;
    }

    /**
     * True as soon as one listed path exists; an empty array gives false.
     */
    private boolean checkFiles(String[] targets, String typeValue) {
        for (String target : targets) {
            File file = new File(target);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean checkImageTestAdvanced() {
        // Checks the three file lists in turn and stops at the first list with an existing path.
        if (checkFiles(GENY_FILES, "Geny")) return true;
        if (checkFiles(ANDY_FILES, "Andy")) return true;
        if (checkFiles(NOX_FILES, "Nox")) return true;

        return false;
    }

    private static final String[] GENY_FILES = {
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"};

    private static final String[] ANDY_FILES = {
            "fstab.andy",
            "ueventd.andy.rc"};

    private static final String[] NOX_FILES = {
            "fstab.nox",
            "init.nox.rc",
            "ueventd.nox.rc"
    };


    //---------------------------------------------------------------------------------------------------
    // 通知
    //---------------------------------------------------------------------------------------------------
    public static boolean callAbortAllScheduleNotifications() {
        return baseActivity.abortAllScheduleNotifications();
    }
    public static boolean callAbortScheduleNotifications(int notificationTagId) {
        return baseActivity.abortScheduleNotifications(notificationTagId);
    }
    /**
     * interval is in seconds and is passed unchanged to the instance method.
     */
    public static boolean callScheduleNotifications(int interval, String message, String notificationTag, int notificationTagId) {
        return baseActivity.scheduleNotifications(interval, message, notificationTag, notificationTagId);
    }

    public static void callOpenExitDialog(String title, String message) {
        mExitDialogTitle = title;
        mExitDialogMessage = message;
        // The dialog is shown from a runnable on the UI thread, using the values stored in the
        // static fields.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cc2dxActivity.showExitDialog(mExitDialogTitle, mExitDialogMessage);
            }
        });
    }

    public static boolean callOpenURL(String strURL) {
        return baseActivity.openURL(strURL);
    }

    // コミュニティ
    public static void openOfficialCommunity(){
        baseActivity.openOfficialCommunitySub();
    }

    public void openOfficialCommunitySub() {
        // LobiのゲームIDを設定する
        final String strID = "mahouotome";

        // Lobiアプリがインストールされているか.
        boolean bFlag = (null != baseActivity.getPackageManager().getLaunchIntentForPackage("com.kayac.nakamap"));
        // The community app's own scheme is used when its package has a launch intent, and the web
        // page otherwise; both URLs carry a backScheme that leads back to the game.
        String strLobiURL = "";
        if(!bFlag){
            // アプリ未インストール時 &backScheme=ゲーム固有のURLScheme://launch を指定します.(back時にゲームに戻ってくるためのもの)
            strLobiURL = String.format("https://web.lobi.co/game/%s?backScheme=mahouotome://launch", strID);
        }else {
            strLobiURL = String.format("lobi://game_community?gameId=%s&backScheme=mahouotome://launch", strID);
        }
        // ライブラリを使用せずにURLスキームを呼び出す
        try {
            // When no activity handles the URI, the ActivityNotFoundException is swallowed and the
            // call does nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLobiURL));
            baseActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException anfe) {

        }

    }

    // 広告IDを取得する
    public static String callGetADID() {
        // Returns the empty string when Play services cannot supply an id. getAdvertisingIdInfo
        // blocks while it contacts Play services, so the caller should be off the main thread.
        String adid = "";

        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CaveFlightAndroid.baseActivity);
            adid = adInfo.getId();
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
        }
        catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
        }
        catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
        }

        return adid;
    }

    public static String callGetDeviceName() {
        return Build.MODEL;
    }

    // WebView表示
    public static void callOpenWebView(String strURL, int nWidth, int nHeight) {
        // Same as callOpenWebView2 with no back or closed URL.
        cc2dxActivity.showWebView(strURL, null, null, nWidth, nHeight);
    }


    public static void callOpenWebView2(String strOpenURL, String strBackURL, String strClosedURL, int nWidth, int nHeight) {
        cc2dxActivity.showWebView(strOpenURL, strBackURL, strClosedURL, nWidth, nHeight);
    }

    public static int callWebViewState(){
        return cc2dxActivity.WebViewState();
    }

    public static void setReturnToTopWebViewURL(
            String strBrowserStartURL, String strRTStartURL, String strRegEx)
    {
        cc2dxActivity.setCC2ReturnToTopWebViewURL(strBrowserStartURL, strRTStartURL, strRegEx);
    }

    public static void setBrowserStartURLFromWebView(String[] urlBrowser) {
        cc2dxActivity.setCC2SetBrowserStartURLFromWebView(urlBrowser);
    }

    private static Cocos2dxRenderer getCocos2dxRenderer() {
        // Looks up the renderer afresh on each call through cc2dxActivity, so it needs onCreate to
        // have set that field.
        return cc2dxActivity.getCocos2dxGLSurfaceView().getCocos2dxRenderer();
    }

    public static String getTestStringData(String fileName) {
        // Ends each line with the system separator, so a file with no final newline gains one. On
        // any error it returns what was read so far, which is empty if the file could not be
        // opened.
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
            String line = br.readLine();
            while (line != null) {
                sb.append(line + System.getProperty("line.separator"));
                line = br.readLine();
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    // アプリのバージョン名を取得
    static PackageInfo mPackageInfo;
    /**
     * mPackageInfo is filled in onCreate; if that lookup failed it stays null and this call
     * throws.
     */
    public static String getVersionName() {
        return mPackageInfo.versionName;
    }



    // ネイティブライブラリの読み込み
    static {
        // Runs when the class is initialized, so the native methods declared below are linked
        // before any instance exists.
        System.loadLibrary("game");
    }

    private static String TAG = "CaveFlightAndroid";

    private CVSNSService mCVSns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, then the static references are set, so static entry points
        // work only after this point.
        super.onCreate(savedInstanceState);

        // インスタンスを取得
        CaveFlightAndroid.baseActivity = this;
        cc2dxActivity = this;

        // SNSの初期化
        CVSNSService.OnApplicationCreate2(getApplication(), getServerType());

        try {
            // GET_META_DATA is requested, but only versionName is read later through
            // getVersionName.
            mPackageInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mCVSns = new CVSNSService();
        // The lifecycle overrides below all forward to mCVSns, so it must exist before they run.
        mCVSns.OnCreate(this, savedInstanceState);
        // Starts with the screen allowed to sleep; KeepScreen turns the flag on later.
        baseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // onPause and onResume call this bridge, so it must be created here before those
        // callbacks.
        mAdfurikunRewardBridge = new AdfurikunRewardActivityBridge(this);
        // Android 15以降: システムバーを隠し、ディスプレイカットアウト分の余白を設定する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // From Android 15 the system bars are hidden, and a swipe shows them only briefly.
            WindowInsetsController controller = this.getWindow().getDecorView().getWindowInsetsController();
            controller.hide(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // Pads the root layout by the display-cutout insets so content stays clear of the
            // cutout, and returns the insets unconsumed so child views still receive them.
            mFrameLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Insets contentsInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                    v.setPadding(contentsInsets.left, contentsInsets.top, contentsInsets.right, contentsInsets.bottom);
                    return insets;
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install runs after super.attachBaseContext so the base context it needs is
        // already attached.
        MultiDex.install(this);
    }

    public static boolean checkPermission() {
        return baseActivity.checkPermissionSub();
    }

    public boolean checkPermissionSub() {
        // From API 33 it returns true without checking; below that it reflects the current
        // WRITE_EXTERNAL_STORAGE grant.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }else{
            int externalStorage = ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (externalStorage == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            } else
            {
                return false;
            }
        }
    }

    /**
     * Polled through OpenPermissionSettingUIResult: 1 waiting, 0 granted or not yet asked, -1
     * denied, -2 denied with no further prompt, -3 a result for another request code.
     */
    private static int m_permitionResult = 0;


    public static void OpenPermissionSettingUI() {
        baseActivity.OpenPermissionSettingUISub();
    }

    public static int OpenPermissionSettingUIResult() {
        return m_permitionResult;
    }

    public void OpenPermissionSettingUISub() {
        // 結果待ち
        m_permitionResult = 1;
        baseActivity.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    // The request code here must match the one onRequestPermissionsResult tests.
                    ActivityCompat.requestPermissions(
                        baseActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE
                    );
                }
            }
        );

    }

    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE)
        {
            // An empty grantResults array, which happens when the request is cancelled, is treated
            // as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                m_permitionResult = 0;// 許可
            }else
            {
                m_permitionResult = -1;// 不許可

                 // After a denial, a false rationale flag is read as the prompt no longer being
                 // shown, so the user must grant the permission in settings.
                 if(
                     !ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                 ) {
                     m_permitionResult = -2;// 許可ダイアログがもう出ないもの。端末設定にて許可が必要。
                 }
            }
        }
        else
        {
            // Any other request code reaching this activity overwrites the stored value with -3.
            m_permitionResult = -3;
        }
    }


    public boolean scheduleNotifications(int interval, String message, String notificationTag, int notificationTagId) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes notifications already shown, not pending alarms. The id is then
        // recorded in the static mNotificationTags before scheduling, so it stays recorded even if
        // a later step returns false.
        notificationManager.cancelAll();

        // 該当通知のタグ番号を保持し、キャンセルに備える
        mNotificationTags.add(notificationTagId);

        // アラーム時に送られるインテント設定
        Intent intent = new Intent(this, ReceivedActivity.class);
        // The component and action must match those in the abort methods so their PendingIntents
        // compare equal, since extras are ignored in that comparison and cancel can then find this
        // alarm.
        intent.setAction("ALARM ACTION");
        intent.putExtra("notification_tag_id", notificationTagId);
        intent.putExtra("main_message", message);

        // The id doubles as the request code, so scheduling the same id again reuses this
        // PendingIntent with the new message (FLAG_UPDATE_CURRENT) and replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationTagId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (pendingIntent == null) {
            return false;
        }

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        if (alarmManager == null) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // interval is in seconds from now, so 3600 sets the alarm one hour ahead in wall-clock
        // time.
        calendar.add(Calendar.SECOND, interval);
        // Without the exact-alarm permission from Android 12, an inexact alarm is set instead and
        // may fire late.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !alarmManager.canScheduleExactAlarms()) {// 正確なアラームが許可されていない
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            try {
                // A SecurityException from setting the exact alarm is logged and reported as
                // false.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mCVSns.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // CVSNSService returns true when it handled the result, and then the base class is
        // skipped.
        if (!mCVSns.onActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The reward bridge is torn down through a static call before super, while mCVSns is
        // destroyed after it.
        AdfurikunRewardActivityBridge.onDestroy();
        super.onDestroy();
        mCVSns.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mCVSns.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        mAdfurikunRewardBridge.onPause();
        super.onPause();
        mCVSns.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCVSns.onResume();
        mAdfurikunRewardBridge.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mCVSns.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCVSns.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCVSns.onStop();
    }




    public boolean abortAllScheduleNotifications() {
        // Rebuilds an equal PendingIntent for each recorded id and cancels the alarm it matches.
        // The list is static and in memory, so only ids recorded since the process started are
        // covered.
        int nSize = mNotificationTags.size();
        for (int i = 0; i < nSize; i++) {
            int notificationTagId = mNotificationTags.get(i);

            Intent intent = new Intent(this, ReceivedActivity.class);
            intent.setAction("ALARM ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationTagId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

            AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        // The list is cleared once, after the loop, so the loop's indices stay valid during
        // iteration.
        mNotificationTags.clear();

        return true;
    }

    public boolean abortScheduleNotifications(int notificationTagId) {
        // Cancels the alarm for one id, but the id stays in mNotificationTags until
        // abortAllScheduleNotifications clears it.
        Intent intent = new Intent(this, ReceivedActivity.class);
        intent.setAction("ALARM ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationTagId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        return true;
    }

    // 外部ブラウザ起動
    public boolean openURL(String strURL) {
        // Returns false only when no activity can handle the URI; Uri.parse does no validation.
        Uri uri = Uri.parse(strURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            return false;
        }

        return true;
    }

    /**
     * Both overrides only call super, so this class behaves like a plain WebViewClient.
     */
    public class webViewDelegate extends WebViewClient {
        @Override
        public void onPageFinished (WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public  void onPageStarted (WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }// class webViewDelegate end

    private static final String LOBI_GAMEPAGE_ID = "mahouotome";

    /**
     * The values returned by callCheckLanguage.
     */
    private static final int kLangJa = 0 ;
    private static final int kLangKr = 1 ;
    private static final int kLangUs = 2 ;

    // ローカル通知を予約
    public static void showLocalNotification(String message, int delay, int notificationID) {
        // These alarms carry no action, so the abort methods, which match on "ALARM ACTION", do
        // not cancel them.
        Log.v(TAG,"showLocalNotification");
        PendingIntent pendingIntent = getPendingIntent(message,notificationID);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delay);
        AlarmManager alarmManager = (AlarmManager) baseActivity.getSystemService(ALARM_SERVICE);
        // delay is in seconds. From Android 12, without the exact-alarm permission, the alarm is
        // set inexact, as in scheduleNotifications, since setExact would throw.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

        private static PendingIntent getPendingIntent(String message,int notificationID) {
            Intent intent = new Intent(baseActivity.getApplicationContext(), ReceivedActivity.class);
            intent.putExtra("notification_tag_id", notificationID);
            intent.putExtra("main_message", message);
            // The notification id is also the request code, so showing the same id again updates
            // the extras of the pending alarm and replaces it.
            return PendingIntent.getBroadcast(baseActivity, notificationID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

    public static String callConvertCurrencyString(int price) {
        // Formats with the default locale's currency symbol and fraction digits: in Locale.US, 120
        // becomes "$120.00".
        return NumberFormat.getCurrencyInstance().format(price);
    }

    public static int callCheckLanguage() {
        // Locale.equals needs an exact match, so a default of plain "ja" without a country, or any
        // other locale, falls through to kLangUs.
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            return kLangJa;
        } else if(Locale.KOREA.equals(Locale.getDefault())) {
            return kLangKr;
        }

        return kLangUs;
    }

    public static String callGetDeviceID() {
        // Returns a new random UUID in upper case on each call, so the value is not stable across
        // calls or installs.
        return UUID.randomUUID().toString().toUpperCase();
    }

    // ネイティブ コールバック開始
    public native String getServerType();

    public native void billingCallbackNative(int status);
    public native void billingResultCallbackNative(int billingResult);

    public native void billingTransactionInit();
    public native void billingTransactionAdd(int idx, String orderId, String purchaseToken);
    public native void billingGetProductData(String productId);
    public native int  billingGetProductNum();
    public native int  billingGetProductIndex(String string);
    public native void billingSendReceiptNativeV3(int idx, String signedData, String sign);
    // ネイティブ コールバック終了

    public static final boolean kUSE_ADMOB = false;
    /**
     * Created in onCreate and used by onPause and onResume.
     */
    AdfurikunRewardActivityBridge mAdfurikunRewardBridge;

    public static void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Launches the request only when the permission is neither granted nor flagged for a
            // rationale; the result arrives through requestPermissionLauncher.
            if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                // 理由の説明が必要な場合は何もしない
            } else {
                // Directly ask for the permission
                baseActivity.requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    static void onNotificationPermissionResult(Boolean is_granted) {
        // 結果による処理は無い
    }

    /**
     * Registered in a field initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                onNotificationPermissionResult(isGranted);
            });

    // 購入処理後のconsume (処理なし)
    public static void callPurchaseConsumeFinish(int callbackid) {

    }

    /**
     * The billing entry points from here down return fixed values and change no state.
     */
    public static void callRequestProductData()
    {

    }

    public static boolean callRequestPurchase(String productid, String productname, String orderState)
    {

        // Reports success without starting a purchase.
        return true;
    }

    public static int  callGetTransactionRemains()
    {
        return 0;
    }
    public static boolean callCheckTransactionRemains(int i)
    {
        return false;
    }
    public static String callGetTransactionToken(int i)
    {
        return "";
    }
    public static String callGetTransactionSignature(int i)
    {
        return "";
    }

    public static boolean callCheckBillingSupport()
    {
        // Fixed result: billing support is always reported.
        return true;
    }

    // =============================================================================================

    private static final int TOOLFLAG_BIT_INDEX_EMULATOR = 0;
    private static final int TOOLFLAG_BIT_INDEX_ROOTED = 1;
    /**
     * Tool bits start here, one per entry of checkToolPackageNameList; its 12 entries use bits 2
     * to 13.
     */
    private static final int TOOLFLAG_BIT_INDEX_APPLICATION = 2;

}
