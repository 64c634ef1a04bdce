/*
 * Drives the video capture that CaveFlightAndroid offers as static methods: prepare, start, draw
 * frames until capturing, idle, stop, draw until stopped, then read back the written file, which
 * in this test run is a text listing of the track formats and samples. The tests cover recording
 * with and without sound, playing and sharing the file through intents once the device has an app
 * for them, a YouTube search, and the error states for a blocked file path and unmounted storage.
 * Before each test, external storage is set as mounted and the game is started.
 */
package jp.co.qualavia.CaveFlightAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Video capture through the main activity's static calls, the native stand-in playing the game. */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {
    /**
     * The started game's main activity; the tests read the intents it starts from its shadow.
     */
    private CaveFlightAndroid main;

    @Before
    public void start() {
        // Storage has to be mounted before the start so that capture can prepare; the last test
        // unmounts it to bring out the storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Game.start().main.get();
    }

    /** Lets frames be drawn until the condition holds. */
    private static void drawUntil(BooleanSupplier condition) {
        // At most 500 rounds, each idling 16 through Game.idle and then sleeping 5 ms of real
        // time, which gives threads outside the idled looper time to run; if the condition still
        // fails after that, the assert below fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Game.idle(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of ending the wait early without
                // notice.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String record(boolean withSound) {
        // The viewport is the same 320x470 that the renderer got in nativeInit at start.
        Cocos2dxRenderer.setViewPortForAndroid(0, 0, 320, 470, true);
        CaveFlightAndroid.prepareCaptureVideo(withSound);
        assertTrue(CaveFlightAndroid.isPreparedCaptureVideo());
        assertFalse(CaveFlightAndroid.isCapturingVideo());
        CaveFlightAndroid.startCaptureVideo();
        // Starting takes effect on a later frame, not inside startCaptureVideo, so frames are
        // drawn until the capture reports as running.
        drawUntil(CaveFlightAndroid::isCapturingVideo);
        assertFalse(CaveFlightAndroid.isStoppedCaptureVideo());
        // Lets more frames reach the recording before the stop.
        Game.idle(200);
        CaveFlightAndroid.stopCaptureVideo();
        // Stopping also finishes on later frames, and only after that does the file exist.
        drawUntil(CaveFlightAndroid::isStoppedCaptureVideo);
        assertTrue(CaveFlightAndroid.existsCaptureVideoFile());
        try {
            // ISO-8859-1 maps each byte to exactly one char, so every byte, zero bytes included,
            // survives in the string that the tests match.
            return new String(Files.readAllBytes(new File(CaveFlightAndroid.getCaptureVideoFilePath()).toPath()),
                    StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordsTheGameFrames() {
        String video = record(false);
        // The first line describes the tracks; without sound it names only the video track, and
        // the word audio must not appear anywhere.
        assertTrue(video, video.startsWith("video/avc 720x480 30 fps 1518 KB/s rotation 90\n"));
        assertTrue(video, video.contains("\nvideo "));
        assertFalse(video.contains("audio"));
    }

    @Test
    public void recordsWithTheGameSound() {
        String video = record(true);
        // With sound, the audio track's format follows the video one on the same line, after "; ".
        assertTrue(video, video.startsWith("video/avc 720x480 30 fps 1518 KB/s rotation 90; audio/aac "));
        // 2048 samples of 44100 Hz stereo silence, stamped with their end
        assertTrue(video.contains("\naudio 23219 4096\n" + new String(new char[4096])));
        // The sound came from the game's native capture source: it was started, read in blocks of
        // 2048 samples and stopped.
        assertTrue(Game.nativeCalls().contains("AudioCaptureSource.startRecording()"));
        assertTrue(Game.nativeCalls().contains("AudioCaptureSource.getAudioData(2048)"));
        assertTrue(Game.nativeCalls().contains("AudioCaptureSource.stopRecording()"));
    }

    /** Gives the device an app that takes the action for the type. */
    private static void handle(String action, String type) throws IntentFilter.MalformedMimeTypeException {
        // Registers a player activity with a matching filter on the shadow package manager, so
        // that resolving an intent for this action and type finds it.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(pm).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(pm).addIntentFilterForActivity(player, filter);
    }

    @Test
    public void playShareAndDeleteTheVideo() throws Exception {
        // Nothing has been recorded yet, so playing fails.
        assertFalse(CaveFlightAndroid.playCaptureVideoFile());
        record(false);
        // The file is handed to other apps as this content URI under a file-provider authority,
        // not as its file path.
        Uri uri = Uri.parse("content://jp.co.qualavia.mahouotome.fileprovider/movies/jp_co_qualavia_mahouotome_video.mp4");

        handle(Intent.ACTION_VIEW, "video/mp4");
        // Now that a viewer exists, play starts an ACTION_VIEW intent for the URI, typed video/mp4
        // and allowed to read it.
        assertTrue(CaveFlightAndroid.playCaptureVideoFile());
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(uri, play.getData());
        assertEquals("video/mp4", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // No app takes ACTION_SEND yet, so upload returns false and opens the YouTube app's store
        // page instead.
        assertFalse(CaveFlightAndroid.uploadCaptureVideoFile("Title", "Subject", "Text"));
        assertEquals("market://details?id=com.google.android.youtube", shadowOf(main).getNextStartedActivity().getDataString());
        handle(Intent.ACTION_SEND, "video/mp4");
        assertTrue(CaveFlightAndroid.uploadCaptureVideoFile("Title", "Subject", "Text"));
        // With a sender present, upload starts a chooser that wraps the SEND intent, which carries
        // the file URI as its stream and the subject.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Deleting removes the file from disk as well as from what existsCaptureVideoFile reports.
        assertTrue(CaveFlightAndroid.deleteCaptureVideoFile());
        assertFalse(CaveFlightAndroid.existsCaptureVideoFile());
        assertFalse(new File(CaveFlightAndroid.getCaptureVideoFilePath()).exists());
    }

    @Test
    public void strategyVideoSearch() {
        // The query is form-encoded, so spaces become + and & becomes %26: "boss & tips" gives
        // boss+%26+tips.
        assertTrue(CaveFlightAndroid.showStrategyVideo("boss & tips"));
        assertEquals("http://www.youtube.com/results?search_query=boss+%26+tips&search_sort=video_date_uploaded&search_filter=0",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void errorFollowsTheStorageAndTheStart() {
        // a folder where the video file goes: the start fails
        new File(CaveFlightAndroid.getCaptureVideoFilePath()).mkdirs();
        CaveFlightAndroid.prepareCaptureVideo(false);
        assertFalse(CaveFlightAndroid.isErrorCaptureVideo());
        CaveFlightAndroid.startCaptureVideo();
        // The failure also shows up on a later frame after start, so frames are drawn until the
        // error is reported.
        drawUntil(CaveFlightAndroid::isErrorCaptureVideo);
        assertEquals("録画できません", CaveFlightAndroid.getErrorStringCaptureVideo());
        assertFalse(CaveFlightAndroid.isCapturingVideo());
        // Preparing again clears the error from the failed start.
        CaveFlightAndroid.prepareCaptureVideo(false);

        assertFalse(CaveFlightAndroid.isErrorCaptureVideo());
        assertEquals("エラーはありません", CaveFlightAndroid.getErrorStringCaptureVideo());
        // Storage is checked each time these methods are called: unmounting alone, with no new
        // prepare, sets the error and its message and makes capture count as not prepared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(CaveFlightAndroid.isErrorCaptureVideo());
        assertEquals("ストレージが使用できません", CaveFlightAndroid.getErrorStringCaptureVideo());
        assertFalse(CaveFlightAndroid.isPreparedCaptureVideo());
    }
}
