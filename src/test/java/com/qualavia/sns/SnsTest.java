package com.qualavia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.qualavia.CaveFlightAndroid.CaveFlightAndroid;
import jp.co.qualavia.CaveFlightAndroid.CaveSplashActivity;
import jp.co.qualavia.CaveFlightAndroid.Game;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/** The SNS, analytics and push parts, through the running game. */
@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void clipboardCopy() {
        Game.start();
        assertTrue(CVSNSService.ClipBoardCopyText("friend code 1234"));
        Game.idle(0);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("friend code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void networkState() {
        Game.start();
        assertTrue(CVSNSService.IsNetworkConnected());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(CVSNSService.IsNetworkConnected());
    }

    @Test
    public void analyticsEventUserIdAndInAppMessage() {
        Game.start();
        CVSNSService.CVReproTracking("gacha", "banner", "10");
        CVSNSService.CVReproSetUserID("player-9");
        assertTrue(Game.logs("FirebaseAnalytics").contains("logEvent gacha val1=banner val2=10"));
        assertTrue(Game.logs("FirebaseAnalytics").contains("setUserProperty playerID=player-9"));

        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
        CVSNSService.CVReproShowInAppMessage();
        assertFalse(FirebaseInAppMessaging.getInstance().areMessagesSuppressed());
    }

    /** In-app messages wait for the splash to be destroyed and the main activity to resume. */
    @Test
    public void inAppMessageGateOpensAfterSplashAndMainInEitherOrder() {
        FirebaseInAppMessaging messaging = FirebaseInAppMessaging.getInstance();
        assertTrue(messaging.areMessagesSuppressed());
        ActivityController<CaveSplashActivity> splash = Robolectric.buildActivity(CaveSplashActivity.class).setup();
        Game.idle(2000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<CaveFlightAndroid> main = Robolectric.buildActivity(CaveFlightAndroid.class, next).setup();
        assertTrue(messaging.areMessagesSuppressed());
        splash.pause().stop().destroy();
        assertFalse(messaging.areMessagesSuppressed());

        CVSNSService.OnApplicationCreate(RuntimeEnvironment.getApplication());
        splash = Robolectric.buildActivity(CaveSplashActivity.class).setup();
        splash.pause().stop().destroy();
        assertTrue(messaging.areMessagesSuppressed());
        main.pause().resume();
        assertFalse(messaging.areMessagesSuppressed());
    }

    @Test
    public void gameProgressSendsTheAdjustEventForTheStoredUser() {
        Game.start();
        CVCave.setKeyChain("key", 42L, "Mia", "", "p1");
        CVSNSService.GameProgress("name-entry", "", "");
        CVSNSService.GameProgress("story-clear", "2", "6");
        CVSNSService.GameProgress("story-first-time", "3", "");
        CVSNSService.GameProgress("school", "battle-start", "");
        assertEquals(List.of("trackEvent xgnxju {uid=42}", "trackEvent 3gugsf {uid=42}",
                "trackEvent vlywbs {uid=42}", "trackEvent 98sqtk {uid=42}"), events());
    }

    @Test
    public void gameProgressRankRules() {
        Game.start();
        CVCave.setKeyChain("key", 7L, "", "", "");
        CVSNSService.GameProgress("rank", "30", "");
        CVSNSService.GameProgress("rank", "0100", "");
        CVSNSService.GameProgress("rank", "200", "");
        CVSNSService.GameProgress("rank", "1000", "");
        CVSNSService.GameProgress("rank", "150", "");
        CVSNSService.GameProgress("rank", "1100", "");
        assertEquals(List.of("trackEvent agdlgh {rank=30, uid=7}", "trackEvent mjdpvn {rank=0100, uid=7}",
                "trackEvent fkic05 {rank=200, uid=7}", "trackEvent gaovbu {rank=1000, uid=7}"), events());
    }

    @Test
    public void gameProgressUnknownSendsNothing() {
        Game.start();
        CVSNSService.GameProgress("unknown", "1", "1");
        CVSNSService.GameProgress("story-clear", "4", "1");
        CVSNSService.GameProgress("story-first-time", "2", "");
        CVSNSService.GameProgress("school", "other", "");
        assertEquals(List.of(), events());
    }

    private static List<String> events() {
        List<String> events = Game.logs("Adjust");
        events.removeIf(line -> !line.startsWith("trackEvent"));
        return events;
    }

    @Test
    public void mailToAndResultRouting() {
        CaveFlightAndroid main = Game.start().main.get();
        assertTrue(CVSNSService.MailTo("support@example.com", "Help", "Body text"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("CVSNSService.setStatus(1)"), Game.nativeCalls().subList(Game.nativeCalls().size() - 1, Game.nativeCalls().size()));

        CVSNSService sns = new CVSNSService();
        sns.OnCreate(main, null);
        assertTrue(sns.onActivityResult(CVSNSService.TWITTER_URL_REQ_CODE, Activity.RESULT_OK, null));
        assertTrue(sns.onActivityResult(CVSNSService.LINE_URL_REQ_CODE, Activity.RESULT_OK, null));
        assertTrue(sns.onActivityResult(77, Activity.RESULT_OK, null));
        assertFalse(sns.onActivityResult(CVSNSService.PURCHASE_PREMIUM_REQ_CODE, Activity.RESULT_OK, null));
        assertTrue(Game.nativeCalls().containsAll(List.of("CVTwitter.setStatus(1)", "CVLine.setStatus(1)")));
        assertTrue(Game.logs("CVFacebook").contains("onActivityResult"));
    }

    @Test
    public void pushTokenAndNotificationSwitch() {
        Game.start();
        CVFirebaseMessagingService service = Robolectric.buildService(CVFirebaseMessagingService.class).create().get();
        service.onNewToken("token-abc");
        assertEquals("token-abc", CVSNSService.GetDeviceToken());

        Game.start();
        assertEquals("token-abc", CVSNSService.GetDeviceToken());

        assertTrue(CVSNSService.IsRemoteNotificationEnable());
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertFalse(CVSNSService.IsRemoteNotificationEnable());

        CVSNSService.NotificationEnable(false);
        service.onMessageReceived(message("Off", "Not shown", null));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        CVSNSService.NotificationEnable(true);
        service.onMessageReceived(message("On", "Shown", null));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void tokenReceivedWithoutTheGameIsKept() throws ReflectiveOperationException {
        CVSNSService.mCVPushNotifications = null;
        Robolectric.buildService(CVFirebaseMessagingService.class).create().get().onNewToken("token-bg");
        Field held = CVPushNotifications.class.getDeclaredField("mDeviceToken");
        held.setAccessible(true);
        held.set(null, "");  // a new process holds no token yet
        Game.start();
        assertEquals("token-bg", CVSNSService.GetDeviceToken());
    }

    private static RemoteMessage message(String title, String body, String image) {
        Bundle bundle = new Bundle();
        bundle.putString("gift", "stone");
        if (title != null) {
            bundle.putString("gcm.notification.title", title);
            bundle.putString("gcm.notification.body", body);
        }
        if (image != null) {
            bundle.putString("gcm.notification.image", image);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushMessageBecomesANotification() throws IOException {
        Game.start();
        File png = folder.newFile("banner.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE, Color.GREEN, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CVFirebaseMessagingService service = Robolectric.buildService(CVFirebaseMessagingService.class).create().get();

        service.onMessageReceived(message(null, null, null));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        service.onMessageReceived(message("Event", "New event!", png.toURI().toString()));
        Notification withPicture = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(CVFirebaseMessagingService.CHANNEL_ID, withPicture.getChannelId());
        assertEquals("Event", withPicture.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New event!", withPicture.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(withPicture.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notifications().getNotificationChannel(CVFirebaseMessagingService.CHANNEL_ID));

        notifications().cancelAll();
        service.onMessageReceived(message("Plain", "No picture", new File(folder.getRoot(), "none.png").toURI().toString()));
        Notification plain = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("No picture", plain.extras.getString(Notification.EXTRA_TEXT));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
    }

    private static void installLine() {
        ResolveInfo line = new ResolveInfo();
        line.activityInfo = new ActivityInfo();
        line.activityInfo.packageName = "jp.naver.line.android";
        line.activityInfo.name = "jp.naver.line.android.Main";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, line);
    }

    @Test
    public void lineShareOpensLineWithTheJoinedText() {
        CaveFlightAndroid main = Game.start().main.get();
        installLine();
        assertTrue(CVLine.OpenSendUI("Cave", "I cleared stage 3", "Come play", "https://example.com/g", "pic.png"));
        Game.idle(0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("line://msg/text/Cave%0AI+cleared+stage+3%0ACome+play%0Ahttps%3A%2F%2Fexample.com%2Fg", share.getDataString());
        assertEquals(CVSNSService.LINE_URL_REQ_CODE, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void lineShareWithoutLineAsksToInstallIt() {
        CaveFlightAndroid main = Game.start().main.get();
        CVLine.OpenSendUI("Cave", "caption", "description", "https://example.com/g", "");
        Game.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle(0);
        assertEquals("market://details?id=jp.naver.line.android", shadowOf(main).getNextStartedActivity().getDataString());

        CVLine.OpenSendUI("Cave", "caption", "description", "https://example.com/g", "");
        Game.idle(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle(0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Game.nativeCalls().contains("CVLine.setStatus(1)"));
    }

    @Test
    public void twitterShareAndItsResult() {
        CaveFlightAndroid main = Game.start().main.get();
        assertTrue(CVTwitter.OpenSendUI("Cave", "Best score", "Beat it", "https://example.com/g", ""));
        Game.idle(0);
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals("http://twitter.com/intent/tweet?text=Best+score%0ABeat+it%0A&url=https%3A%2F%2Fexample.com%2Fg",
                tweet.getDataString());
        shadowOf(main).receiveResult(tweet, Activity.RESULT_OK, null);
        assertTrue(Game.nativeCalls().contains("CVTwitter.setStatus(1)"));
    }

    @Test
    public void facebookAndMobageAnswerAsWritten() {
        Game.start();
        assertFalse(CVFacebook.IsSignIn());
        assertFalse(CVFacebook.SignIn());
        assertFalse(CVFacebook.SignOut());
        assertFalse(CVFacebook.OpenSendUI("a", "b", "c", "d", "e"));
        CVMobage.checkLoginStatus();
        CVMobage.getCurrentUser();
        assertNull(CVMobage.mLoginUserId);
    }
}
