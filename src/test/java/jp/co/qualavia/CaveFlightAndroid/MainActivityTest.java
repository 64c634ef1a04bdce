/*
 * Calls the main activity's static entry points the way the game's native code does and checks
 * their effects through Robolectric shadows. Before each test, external storage is marked mounted,
 * the game is launched through Game.start, and main holds the resulting activity. Tests register
 * fake apps, intent filters or permissions on the shadow package manager and application, then
 * read back started intents, scheduled alarms, posted notifications, dialogs, window flags and the
 * web view. After calls whose effects show on the UI, tests idle the main looper before checking.
 */
package jp.co.qualavia.CaveFlightAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/** The main activity's JNI entry points, called as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the files written by testStringDataReadsLines; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when JUnit creates the instance for a test, and put back in restoreLocale because
     * currencyAndLanguageFollowTheLocale changes the process-wide default locale.
     */
    private final Locale locale = Locale.getDefault();
    private Game game;
    private CaveFlightAndroid main;

    @Before
    public void start() {
        // Set before Game.start so the game launches with mounted storage;
        // screenshotPathsFollowTheStorage later unmounts it to get an empty path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public folders lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        game = Game.start();
        main = game.main.get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /**
     * Registers a package with nothing but its name and application info; the root, tool and
     * community tests use it to make a package name present on the device.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(packageManager()).installPackage(info);
    }

    /** Gives the device an app that takes the intent's action (and type, when given). */
    private static void handle(String action, String type, String scheme) {
        // The same component is reused on each call; addActivityIfNotPresent leaves it alone when
        // it already exists, and each call adds one more filter to it.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
        shadowOf(packageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity resolve only against filters with the default
        // category, so without it the handler would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A null type or scheme leaves that part out of the filter, so sharing passes a MIME
            // type and URL opening passes a scheme.
            if (type != null) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(packageManager()).addIntentFilterForActivity(handler, filter);
    }

    /**
     * Robolectric hands out each started intent once; null means no activity was started since the
     * last call, which the missing-file share case relies on.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void keepScreenOnAndOff() {
        // The idle lets whatever the call posted to the main looper run before the window flags
        // are read.
        CaveFlightAndroid.KeepScreen(true);
        Game.idle(0);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        CaveFlightAndroid.KeepScreen(false);
        Game.idle(0);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void freeStorageCountsPastTheIntRange() {
        // Robolectric's shadow reports 4096-byte blocks, so 1,000,000 blocks give 4,096,000,000
        // bytes, nearly twice Integer.MAX_VALUE; the long literal keeps the expected value from
        // overflowing.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        assertEquals(4096L * 1_000_000, CaveFlightAndroid.getFreeStorage());
    }

    @Test
    public void screenshotPathsFollowTheStorage() {
        String folderPath = CaveFlightAndroid.getScreenshotFolderPath();
        // One of these two calls is expected to create the folder, as the isDirectory check below
        // shows.
        assertTrue(folderPath.endsWith(File.separator + "jp.co.qualavia.mahouotome"));
        String path = CaveFlightAndroid.getScreenshotFilePath();
        // The file name is a four-digit group and five two-digit groups joined by hyphens, with a
        // .jpg extension.
        assertTrue(path.matches(".*/jp\\.co\\.qualavia\\.mahouotome/\\d{4}(-\\d\\d){5}\\.jpg"));
        assertTrue(new File(folderPath).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Without mounted storage no path is produced and the empty string comes back.
        assertEquals("", CaveFlightAndroid.getScreenshotFilePath());
    }

    @Test
    public void shareScreenshotSendsTheImageWithItsText() throws IOException {
        handle(Intent.ACTION_SEND, "image/jpeg", null);
        File shot = new File(CaveFlightAndroid.getScreenshotFilePath());
        // The file must exist for the share; createNewFile returning true also confirms the folder
        // is in place.
        assertTrue(shot.createNewFile());

        CaveFlightAndroid.shareScreenshot(shot.getPath(), "Look at this");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));

        // A path to a file that was never created starts nothing, so started() returns null.
        CaveFlightAndroid.shareScreenshot(new File(shot.getParent(), "missing.png").getPath(), "none");
        assertNull(started());
    }

    @Test
    public void deviceFacts() {
        assertEquals(Build.VERSION.SDK_INT, CaveFlightAndroid.getOSVersion());
        assertEquals(Build.MODEL, CaveFlightAndroid.callGetDeviceName());
        assertEquals("1.0", CaveFlightAndroid.getVersionName());
        String id = CaveFlightAndroid.callGetDeviceID();
        // The device id is expected in uppercase UUID form and differs on every call, while the
        // advertising id below is non-empty and stays the same across calls.
        assertTrue(id.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        assertNotEquals(id, CaveFlightAndroid.callGetDeviceID());
        String adId = CaveFlightAndroid.callGetADID();
        assertFalse(adId.isEmpty());
        assertEquals(adId, CaveFlightAndroid.callGetADID());
    }

    @Test
    public void currencyAndLanguageFollowTheLocale() {
        Locale.setDefault(Locale.JAPAN);
        // The expected text is the JDK's own JAPAN currency format of 120, so the check does not
        // depend on a fixed symbol.
        assertEquals(NumberFormat.getCurrencyInstance(Locale.JAPAN).format(120), CaveFlightAndroid.callConvertCurrencyString(120));
        // Japan with its country gives 0, Korea 1, and Japanese with no country 2; restoreLocale
        // undoes these changes.
        assertEquals(0, CaveFlightAndroid.callCheckLanguage());
        Locale.setDefault(Locale.KOREA);
        assertEquals(1, CaveFlightAndroid.callCheckLanguage());
        Locale.setDefault(Locale.JAPANESE);
        assertEquals(2, CaveFlightAndroid.callCheckLanguage());
    }

    @Test
    public void rootMarketAndToolBits() {
        assertFalse(CaveFlightAndroid.isMarketDL());
        // Robolectric's build values ("robolectric") match no emulator.
        assertEquals(0, CaveFlightAndroid.createImageTestData2());

        install("com.noshufou.android.su");
        install("com.prohiro.macro");
        assertTrue(CaveFlightAndroid.isPhoneRooted());
        // After both installs the first call sets bits 1 and 5, 2 | 32 = 34, while the second sets
        // only bit 5, 32; bit 1 shows only in the first, alongside isPhoneRooted turning true.
        assertEquals(1 << 1 | 1 << (2 + 3), CaveFlightAndroid.createImageTestData());
        assertEquals(1 << (2 + 3), CaveFlightAndroid.createImageTestData2());
    }

    @Test
    public void scheduledNotificationsAreSetCancelledAndPosted() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Each call returns true when its alarm is set; ids 7 and 8 let them be cancelled one at a
        // time later.
        assertTrue(CaveFlightAndroid.callScheduleNotifications(3600, "Stamina is full", "stamina", 7));
        assertTrue(CaveFlightAndroid.callScheduleNotifications(60, "Event starts", "event", 8));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The alarm due in 60 seconds is expected to fire first, so the posted text is the event
        // message.
        fire(alarms.getNextScheduledAlarm());
        assertEquals("Event starts", lastNotification().extras.getString(Notification.EXTRA_TEXT));

        // Cancelling id 8 leaves the stamina alarm, and the cancel-all call clears that one too.
        CaveFlightAndroid.callAbortScheduleNotifications(8);
        assertEquals(1, alarms.getScheduledAlarms().size());
        CaveFlightAndroid.callAbortAllScheduleNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void localNotificationIsPostedWithItsMessage() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        CaveFlightAndroid.showLocalNotification("Come back!", 30, 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // RTC_WAKEUP means the alarm is set against wall-clock time and wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        fire(alarm);
        assertEquals("Come back!", lastNotification().extras.getString(Notification.EXTRA_TEXT));

        // Without the exact-alarm permission the alarm is set inexact, where setExact would throw.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        CaveFlightAndroid.showLocalNotification("Come back!", 30, 4);
        // WINDOW_HEURISTIC is the window length Robolectric records for an inexact alarm.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarms.getNextScheduledAlarm().getWindowLengthMs());
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            // Sending the PendingIntent delivers what the alarm would deliver; the idle then lets
            // the broadcast be handled on the main looper so its notification is posted.
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Game.idle(0);
    }

    private Notification lastNotification() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification in these tests, since each fires one alarm before
        // reading.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void exitDialogEndsTheGameOrCloses() {
        CaveFlightAndroid.callOpenExitDialog("Quit?", "The game ends.");
        Game.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's title and message are the two strings passed in.
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("The game ends.", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // The first dialog is gone, so a new one is opened for the positive button, which finishes
        // the activity.
        CaveFlightAndroid.callOpenExitDialog("Quit?", "The game ends.");
        Game.idle(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void openUrlNeedsAnApp() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no app can
        // take an intent, so the false result here stands for a URL no app can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(CaveFlightAndroid.callOpenURL("https://example.com/news"));
        handle(Intent.ACTION_VIEW, null, "https");
        assertTrue(CaveFlightAndroid.callOpenURL("https://example.com/news"));
        assertEquals("https://example.com/news", started().getDataString());
    }

    @Test
    public void officialCommunityInTheAppOrOnTheWeb() {
        // With no community app installed, the community opens as a web address.
        CaveFlightAndroid.openOfficialCommunity();
        assertTrue(started().getDataString().startsWith("https://web.lobi.co/game/mahouotome"));

        install("com.kayac.nakamap");
        // The installed package also needs a resolvable launcher intent before the app path is
        // taken, which this resolve info supplies.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kayac.nakamap");
        shadowOf(packageManager()).addResolveInfoForIntent(launcher, resolveInfo("com.kayac.nakamap"));
        CaveFlightAndroid.openOfficialCommunity();
        assertTrue(started().getDataString().startsWith("lobi://game_community?gameId=mahouotome"));
    }

    private static android.content.pm.ResolveInfo resolveInfo(String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private WebView webView() {
        // The web view is expected as the second child of the frame holding the game's GL surface
        // view; with one child there is no web view and null comes back.
        FrameLayout frame = (FrameLayout) main.getCocos2dxGLSurfaceView().getParent();
        return frame.getChildCount() > 1 ? (WebView) frame.getChildAt(1) : null;
    }

    @Test
    public void webViewOpensOverTheGameAndClosesAtItsUrls() {
        // State 0 means no web view and 1 means one is open; the two ints become its layout width
        // and height.
        assertEquals(0, CaveFlightAndroid.callWebViewState());
        CaveFlightAndroid.callOpenWebView("https://example.com/notice", 300, 400);
        Game.idle(0);
        assertEquals(1, CaveFlightAndroid.callWebViewState());
        assertEquals("https://example.com/notice", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(300, webView().getLayoutParams().width);
        assertEquals(400, webView().getLayoutParams().height);

        CaveFlightAndroid.callOpenWebView2("https://example.com/shop", "https://example.com/back", "https://example.com/closed", 300, 400);
        Game.idle(0);
        WebView view = webView();
        // An ordinary link stays in the view, so false is returned, while the second URL given to
        // callOpenWebView2 is overridden and closes the view, back to state 0 with the child
        // removed.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/item"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/back"));
        assertEquals(0, CaveFlightAndroid.callWebViewState());
        assertNull(webView());
    }

    @Test
    public void webViewSendsBrowserPagesOutAndReturnsToTop() {
        // URLs starting with one of these prefixes are handed to another app instead of loading in
        // the view.
        CaveFlightAndroid.setBrowserStartURLFromWebView(new String[] {"https://store.example.com/"});
        CaveFlightAndroid.callOpenWebView("https://example.com/top", 300, 400);
        Game.idle(0);
        WebView view = webView();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://store.example.com/app"));
        assertEquals("https://store.example.com/app", started().getDataString());

        // Both done links start with the second argument, but only id=3 fits the pattern, so only
        // it is overridden and sends the view back to the first URL it opened; page2 is loaded
        // first so that return shows in the last loaded URL.
        CaveFlightAndroid.setReturnToTopWebViewURL("https://outside.example.com/", "https://example.com/done", "done\\?id=\\d+");
        view.loadUrl("https://example.com/page2");
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/done?id=3"));
        assertEquals("https://example.com/top", shadowOf(view).getLastLoadedUrl());
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/done?id=x"));
        // A link under the first argument is overridden too, yet the view stays open, so the state
        // is still 1.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://outside.example.com/a"));
        assertEquals(1, CaveFlightAndroid.callWebViewState());
    }

    @Test
    public void testStringDataReadsLines() throws IOException {
        // The file's last line has no line break, yet the result ends every line, the last
        // included, with the system line separator.
        File file = folder.newFile("data.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("first\nsecond");
        }
        String separator = System.getProperty("line.separator");
        assertEquals("first" + separator + "second" + separator, CaveFlightAndroid.getTestStringData(file.getPath()));
        // A missing file gives the empty string rather than an exception.
        assertEquals("", CaveFlightAndroid.getTestStringData(new File(folder.getRoot(), "none.txt").getPath()));
    }

    @Test
    public void storagePermissionResults() {
        // Storage permission is expected granted at the start; asking then reports 1 until an
        // answer comes back, and the idle lets the request reach the activity.
        assertTrue(CaveFlightAndroid.checkPermission());
        CaveFlightAndroid.OpenPermissionSettingUI();
        assertEquals(1, CaveFlightAndroid.OpenPermissionSettingUIResult());
        Game.idle(0);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // Granted gives 0, denied gives -2, denied while the system would show a rationale gives
        // -1, and an answer under another request code gives -3.
        main.onRequestPermissionsResult(code, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, CaveFlightAndroid.OpenPermissionSettingUIResult());
        main.onRequestPermissionsResult(code, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(-2, CaveFlightAndroid.OpenPermissionSettingUIResult());
        shadowOf(packageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.onRequestPermissionsResult(code, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(-1, CaveFlightAndroid.OpenPermissionSettingUIResult());
        main.onRequestPermissionsResult(code + 1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(-3, CaveFlightAndroid.OpenPermissionSettingUIResult());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenMissing() {
        // With the notification permission granted no request is made, so
        // getLastRequestedPermission stays null; after denying it, the request names that
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CaveFlightAndroid.askNotificationPermission();
        assertNull(shadowOf(main).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CaveFlightAndroid.askNotificationPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
