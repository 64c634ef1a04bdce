package org.m4m;

import android.content.Context;

import org.m4m.android.VideoFormatAndroid;
import org.m4m.domain.AudioEncoder;
import org.m4m.domain.Command;
import org.m4m.domain.ICommandHandler;
import org.m4m.domain.IOutput;
import org.m4m.domain.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for Intel Media for Mobile's GL capture (no registry serves the library; no encoder
 * here). It writes what it is given into the target file: a line with the formats, a line for
 * each video frame, and each audio frame's bytes behind a line with its time and length. An
 * audio source is pulled through its command queue by its handler on a thread of its own. The
 * listener hears when the media starts and stops.
 */
public class GLCapture {
    private final IProgressListener mListener;
    private OutputStream mOut;
    private VideoFormatAndroid mVideoFormat;
    private MediaFormat mAudioFormat;
    private AudioEncoder mAudioEncoder;
    private IOutput mAudioSource;
    private ICommandHandler mAudioHandler;
    private Thread mAudioThread;
    private int mOrientation;
    private long mStartNs;

    public GLCapture(Context context, IProgressListener listener) {
        mListener = listener;
    }

    public void setTargetFile(String path) throws IOException {
        mOut = new FileOutputStream(path);
    }

    public void setTargetVideoFormat(VideoFormatAndroid format) {
        mVideoFormat = format;
    }

    public void setOrientationHint(int degrees) {
        mOrientation = degrees;
    }

    public void setTargetAudioFormat(MediaFormat format) {
        mAudioFormat = format;
        mAudioEncoder = new AudioEncoder(this);
    }

    public AudioEncoder getAudioEncoder() {
        return mAudioEncoder;
    }

    /** The source's HasData commands run pullHandler; its EndOfFile ends the audio track. */
    public void setAudioSource(IOutput source, ICommandHandler pullHandler) {
        mAudioSource = source;
        mAudioHandler = pullHandler;
    }

    public void start() throws IOException {
        write(mVideoFormat + " rotation " + mOrientation + (mAudioFormat != null ? "; " + mAudioFormat : "") + "\n", null);
        mStartNs = System.nanoTime();
        mListener.onMediaStart();
        if (mAudioSource != null) {
            mAudioSource.start();
            mAudioThread = new Thread(this::pullAudio, "GLCapture-audio");
            mAudioThread.start();
        }
    }

    private void pullAudio() {
        try {
            while (true) {
                Command command = mAudioSource.getOutputCommandQueue().take();
                mAudioEncoder.getInputCommandQueue().clear();
                if (command == Command.EndOfFile) {
                    return;
                }
                if (command == Command.HasData) {
                    mAudioHandler.handle();
                }
                if (mAudioEncoder.takeSkipped()) {
                    Thread.sleep(20);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Microseconds since start. */
    public long elapsedUs() {
        return (System.nanoTime() - mStartNs) / 1000;
    }

    public synchronized void write(String line, byte[] data) throws IOException {
        mOut.write(line.getBytes("UTF-8"));
        if (data != null) {
            mOut.write(data);
        }
    }

    public void beginCaptureFrame() {
    }

    public void endCaptureFrame() {
        try {
            write("video " + elapsedUs() + "\n", null);
        } catch (IOException e) {
            mListener.onError(e);
        }
    }

    public void stop() {
        try {
            if (mAudioSource != null) {
                mAudioEncoder.drain();
                mAudioSource.stop();
                mAudioThread.join(5000);
            }
            mOut.close();
        } catch (IOException e) {
            mListener.onError(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mListener.onMediaStop();
    }
}
