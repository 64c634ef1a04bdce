package jp.co.qualavia.CaveFlightAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the game as the launcher does: the splash, then after its delay the main activity. */
public final class Game {
    public final ActivityController<CaveSplashActivity> splash;
    public final ActivityController<CaveFlightAndroid> main;

    private Game(ActivityController<CaveSplashActivity> splash, ActivityController<CaveFlightAndroid> main) {
        this.splash = splash;
        this.main = main;
    }

    public static Game start() {
        forgetFileProviderPaths();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CaveSplashActivity> splash = Robolectric.buildActivity(CaveSplashActivity.class, launch).setup();
        idle(2000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<CaveFlightAndroid> main = Robolectric.buildActivity(CaveFlightAndroid.class, next).setup();
        splash.pause().stop().destroy();
        idle(50);
        return new Game(splash, main);
    }

    /** Each test's device has folders of its own, while FileProvider keeps their paths for the process. */
    private static void forgetFileProviderPaths() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The messages logged under the tag so far. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The calls that reached the native side (libgame stand-in). */
    public static List<String> nativeCalls() {
        return logs("libgame");
    }
}
