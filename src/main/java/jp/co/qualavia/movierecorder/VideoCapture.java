package jp.co.qualavia.movierecorder;

import android.content.Context;

import java.io.IOException;

import org.m4m.GLCapture;
import org.m4m.IProgressListener;
import org.m4m.android.VideoFormatAndroid;
import org.m4m.domain.MediaFormatType;

/**
 * Records the frames that Capturing's encode thread draws into an MP4 file through Media for
 * Mobile's GL capture, with the game's sound (AudioCaptureSource) when asked. The listener hears
 * when the media starts and stops.
 */
public class VideoCapture {
    private static final String MIME_TYPE = "video/avc";
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNELS = 2;

    private static int sWidth;
    private static int sHeight;
    private static int sFrameRate;
    private static int sBitRate;
    private static int sRotation;

    private final Context mContext;
    private final IProgressListener mProgressListener;
    /** Null while stopped. */
    private volatile GLCapture mCapture;

    public VideoCapture(Context context, IProgressListener progressListener) {
        mContext = context;
        mProgressListener = progressListener;
    }

    /**
     * The video's size, frame rate, bit rate in KB/s and rotation in degrees for the next start.
     */
    public static void init(int width, int height, int frameRate, int bitRate, int rotation) {
        sWidth = width;
        sHeight = height;
        sFrameRate = frameRate;
        sBitRate = bitRate;
        sRotation = rotation;
    }

    public boolean isStopped() {
        return mCapture == null;
    }

    public void start(String path, boolean withSound) throws IOException {
        GLCapture capture = new GLCapture(mContext, mProgressListener);
        capture.setTargetFile(path);
        VideoFormatAndroid videoFormat = new VideoFormatAndroid(MIME_TYPE, sWidth, sHeight);
        videoFormat.setVideoBitRateInKBytes(sBitRate);
        videoFormat.setVideoFrameRate(sFrameRate);
        capture.setTargetVideoFormat(videoFormat);
        capture.setOrientationHint(sRotation);
        if (withSound) {
            AudioCaptureSource audioSource = new AudioCaptureSource();
            audioSource.configure(AUDIO_SAMPLE_RATE, AUDIO_CHANNELS);
            capture.setTargetAudioFormat(audioSource.getMediaFormatByType(MediaFormatType.AUDIO));
            capture.setAudioSource(audioSource,
                    new AudioCaptureSourcePullFrameCommandHandler(audioSource, capture.getAudioEncoder()));
        }
        mCapture = capture;
        capture.start();
    }

    public void beginCaptureFrame() {
        mCapture.beginCaptureFrame();
    }

    public void endCaptureFrame() {
        mCapture.endCaptureFrame();
    }

    public void stop() {
        GLCapture capture = mCapture;
        if (capture != null) {
            capture.stop();
            mCapture = null;
        }
    }
}
