/*
 * Records an OpenGL scene by redirecting rendering into an offscreen frame buffer at the video
 * frame rate. A background thread then encodes each captured frame. On the render thread,
 * beginCaptureFrame binds the buffer when a frame is due. endCaptureFrame unbinds it, redraws the
 * image on screen and copies it into a second buffer. EncodeThread polls for that copy,
 * letterboxes it into the video frame under a lock on videoCapture, and hands it to VideoCapture.
 * The expected order is initCapturing, prepareCapturing and startCapturing; onMediaStart then
 * starts the encode thread, and stopCapturing takes effect on the next beginCaptureFrame.
 */
package jp.co.qualavia.movierecorder;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;

import org.m4m.IProgressListener;
import org.m4m.android.graphics.EglUtil;
import org.m4m.android.graphics.FrameBuffer;
import org.m4m.android.graphics.FullFrameTexture;
import org.m4m.domain.Resolution;

/**
 * Capturing.
 *
 */
public class Capturing {
    /**
     * Set by every constructor, so getInstance returns the most recently built object.
     */
    private static Capturing instance;
    private VideoCapture videoCapture;
    private IProgressListener progressListener;
    /**
     * Static and created only once, so later instances reuse these buffers and only change their
     * resolution.
     */
    private static FrameBuffer frameBuffer;
    private static FrameBuffer encodeFrameBuffer;
    private static FullFrameTexture texture;
    private int width = 0;
    private int height = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoFrameRate = 0;
    private boolean videoRotationFlag = false;
    /**
     * Nanoseconds after startTime at which the next frame is due.
     */
    private long nextCaptureTime = 0;
    private long startTime = 0;
    private static final String TAG = "Capturing";
    private SharedContext sharedContext = null;
    private EncodeThread encodeThread = null;
    private boolean finalizeFrame = false;
    private boolean isRunning = false;
    private boolean stopCaptureFlag = false;
    private boolean mMicEnableFlag = false;
    /**
     * Volatile because the starter thread sets it through onError while other threads read it.
     */
    private volatile boolean errorFlag = false;
    private int mViewPortX = 0;
    private int mViewPortY = 0;
    private int mViewPortW = 0;
    private int mViewPortH = 0;

    /**
     * Capturing.
     */
    public Capturing(Context context, int w, int h) {
        progressListener = new IProgressListener() {
            @Override
            public void onMediaStart() {
                startTime = System.nanoTime();
                nextCaptureTime = 0;
                OutputLog.Debug("EncodeThread", "onMediaStart : encodeThread.getState() = " + encodeThread.getState());
                // A Thread object can start only once, so each recording needs a fresh
                // prepareCapturing.
                encodeThread.start();
                isRunning = true;
            }

            @Override
            public void onMediaStop() {
            }

            @Override
            public void onMediaProgress(float v) {
            }

            @Override
            public void onMediaPause() {
            }

            @Override
            public void onMediaDone() {
            }

            @Override
            public void onError(Exception exception) {
                errorFlag = true;
            }
        };
        videoCapture = new VideoCapture(context, progressListener);
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(EglUtil.getInstance());
        }
        frameBuffer.setResolution(new Resolution(w, h));
        this.width = w;
        this.height = h;
        texture = new FullFrameTexture();
        sharedContext = new SharedContext();

        instance = this;
    }

    /**
     * getInstance.
     */
    public static Capturing getInstance() {
        return instance;
    }

    /**
     * Ends capture on the render thread; queryStop makes the encode loop exit and stop
     * videoCapture.
     */
    private void stop() {
        isRunning = false;
        stopCaptureFlag = false;
        finalizeFrame = false;
        if (encodeThread != null) {
            encodeThread.queryStop();
        }
    }

    /**
     * Begin to capture frame.
     */
    public void beginCaptureFrame() {
        // A stop requested by stopCapturing is applied here, on the render thread.
        if (stopCaptureFlag) {
            stop();
        }

        if (isRunning()) {
            // Skips capture while the encode thread still holds an unencoded frame.
            if (!encodeThread.isCaptureFrame()) {
                long nowTime = System.nanoTime();
                if (nowTime - startTime >= nextCaptureTime) {
                    finalizeFrame = true;
                    frameBuffer.bind();
                    // Integer nanoseconds per frame: at 30 fps frames are due at 0, 33333333,
                    // 66666666 and so on. If rendering lags, the schedule advances one interval
                    // per capture, so several frames in a row may be taken until it catches up.
                    // initCapturing must have set a nonzero rate.
                    nextCaptureTime = nextCaptureTime + (1000000000 / videoFrameRate);
                }
            }
        }
    }

    /**
     * Capture a frame.
     */
    public void captureFrame(int textureId) {
        // Runs on the render thread and copies the texture into the encode thread's buffer.
        encodeThread.pushFrame(textureId);
    }

    /**
     * Change the resolution.
     */
    public void changeResolution(int width, int height) {
        if (frameBuffer != null) {
            frameBuffer.setResolution(new Resolution(width, height));
        }
        // These screen dimensions set the on-screen viewport and the letterbox scale used when
        // encoding.
        this.width = width;
        this.height = height;
    }

    /**
     * End to capture frame.
     */
    public void endCaptureFrame() {
        if (isRunning()) {
            // Only proceeds when beginCaptureFrame bound the buffer this frame; otherwise the
            // scene was drawn straight to the screen.
            if (!finalizeFrame) {
                return;
            }
            frameBuffer.unbind();
            // The scene went into the offscreen buffer, so it is drawn back on screen for the user
            // to see.
            GLES20.glViewport(0, 0, width, height);
            int textureId = frameBuffer.getTextureId();
            texture.draw(textureId, false);
            captureFrame(textureId);
            finalizeFrame = false;
        }
    }

    /**
     * Initialize the capturing.
     */
    public void initCapturing(int w, int h, int f, int b) {
        // Video is always encoded landscape: portrait input is swapped and tagged with a 90-degree
        // rotation, e.g. 720x1280 becomes 1280x720 at 90.
        if (w < h) {
            videoWidth = h;
            videoHeight = w;
            videoRotationFlag = true;
        } else {
            videoWidth = w;
            videoHeight = h;
            videoRotationFlag = false;
        }
        videoFrameRate = f;
        VideoCapture.init(videoWidth, videoHeight, videoFrameRate, b, videoRotationFlag ? 90 : 0);
    }

    /**
     * Whether it is running.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Whether the capture reported an error, a failed start among them.
     */
    public boolean isError() {
        return errorFlag;
    }

    /**
     * Whether it is stopped.
     */
    public boolean isStopped() {
        // With no videoCapture, this counts as stopped.
        if (videoCapture != null) {
            return videoCapture.isStopped();
        }
        return true;
    }

    /**
     * Prepare capturing.
     */
    public void prepareCapturing(boolean micEnableFlag) {

        stopCaptureFlag = false;
        mMicEnableFlag = micEnableFlag;
        // The encode buffer keeps the screen's orientation, so a rotated video gets a
        // portrait-shaped buffer.
        if (videoRotationFlag) {
            encodeThread = new EncodeThread(sharedContext, videoHeight, videoWidth);
        } else {
            encodeThread = new EncodeThread(sharedContext, videoWidth, videoHeight);
        }
    }

    public void release() {
        if (sharedContext == null) {
            return;
        }
        sharedContext.release();
    }

    /**
     * Set the view port.
     */
    public void setViewPort(int x, int y, int w, int h) {
        mViewPortX = x;
        mViewPortY = y;
        mViewPortW = w;
        mViewPortH = h;
    }

    /**
     * Start capturing.
     */
    public void startCapturing(final String videoPath) {
        if ((videoCapture == null) || (encodeThread == null)) {
            return;
        }
        // videoCapture.start runs on its own thread. Locking on videoCapture keeps it apart from
        // the encode thread's frame writes, and an IOException goes to the listener's onError, so
        // isError reports it.
        new Thread() {
            @Override
            public void run() {
                synchronized (videoCapture) {
                    try {
                        videoCapture.start(videoPath, mMicEnableFlag);
                    } catch (IOException e) {
                        Log.e(TAG, "--- startCapturing error");
                        progressListener.onError(e);
                    }
                }
            }
        }.start();
    }

    /**
     * Stop capturing.
     */
    public void stopCapturing() {
        // Only sets a flag; the stop happens when the render loop next calls beginCaptureFrame.
        stopCaptureFlag = true;
    }

    /**
     * Encode thread.
     */
    private class EncodeThread extends Thread {
        private static final String TAG = "EncodeThread";
        private volatile boolean isStopped = false;
        private SharedContext sharedContext;
        /**
         * Handshake flag: the render thread sets it in pushFrame, and the encode thread clears it
         * after encoding.
         */
        private volatile boolean newFrameIsAvailable = false;
        private boolean outputFlag = true;

        /**
         * EncodeThread.
         */
        EncodeThread(SharedContext sharedContext, int w, int h) {
            this.sharedContext = sharedContext;
            if (encodeFrameBuffer == null) {
                encodeFrameBuffer = new FrameBuffer(EglUtil.getInstance());
            }
            encodeFrameBuffer.setResolution(new Resolution(w, h));
            OutputLog.Debug(TAG, "width = " + w + ", height = " + h);
        }

        public boolean isCaptureFrame() {
            // True while a pushed frame still waits to be encoded.
            return !isStopped && newFrameIsAvailable;
        }

        public void pushFrame(int textureId) {
            encodeFrameBuffer.bind();
            texture.draw(textureId, false);
            encodeFrameBuffer.unbind();
            newFrameIsAvailable = true;
        }

        public void queryStop() {
            OutputLog.Debug(TAG, "queryStop.");
            isStopped = true;
        }

        @Override
        public void run() {
            OutputLog.Debug(TAG, "videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;
            int textureId = encodeFrameBuffer.getTextureId();
            // Polls the flag until queryStop sets isStopped.
            while (!isStopped) {
                if (newFrameIsAvailable) {
                    // The same lock as the starter thread in startCapturing, so frames are not
                    // written while VideoCapture is starting or stopping.
                    synchronized (videoCapture) {
                        sharedContext.makeCurrent();

                        videoCapture.beginCaptureFrame();

                        //cleanup
                        GLES20.glClearColor(0f, 0f, 0f, 1f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                        if (videoRotationFlag) {
                            // The image is turned 90 degrees, so screen height maps to video width
                            // and screen width to video height before scaling to fit.
                            float s1 = (float) videoWidth / Capturing.this.height;
                            float s2 = (float) videoHeight / Capturing.this.width;
                            float s = s1 > s2 ? s2 : s1;
                            width = (int) (Capturing.this.height * s);
                            height = (int) (Capturing.this.width * s);
                            x = (videoWidth - width) / 2;
                            y = (videoHeight - height) / 2;

                            GLES20.glViewport(x, y, width, height);
                            if (outputFlag) {
                                OutputLog.Debug(Capturing.TAG, "x = " + x + ", y = " + y + ", width = " + Capturing.this.width + ", height = " + Capturing.this.height);
                                OutputLog.Debug(Capturing.TAG, "x = " + x + ", y = " + y + ", videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
                                OutputLog.Debug(Capturing.TAG, "x = " + x + ", y = " + y + ", captureWidth = " + width + ", captureHeight = " + height);
                                outputFlag = false;
                            }
                        } else {
                            // Scales to fit and centers. Example: a 1600x1200 screen into 1280x720
                            // video gives s1 0.8 and s2 0.6, so s is 0.6, the viewport is 960x720,
                            // x is 160 and y is 0.
                            float s1 = (float) videoWidth / Capturing.this.width;
                            float s2 = (float) videoHeight / Capturing.this.height;
                            float s = s1 > s2 ? s2 : s1;
                            width = (int) (Capturing.this.width * s);
                            height = (int) (Capturing.this.height * s);
                            x = (videoWidth - width) / 2;
                            y = (videoHeight - height) / 2;
                            GLES20.glViewport(x, y, width, height);
                        }
                        texture.draw(textureId, videoRotationFlag);
                        videoCapture.endCaptureFrame();
                        sharedContext.doneCurrent();
                        // Cleared only after the frame is handed off, which lets the render thread
                        // capture the next one.
                        newFrameIsAvailable = false;
                    }
                }
            }
            // After the loop ends, the recording is stopped under the same lock used for frame
            // writes.
            isStopped = false;
            synchronized (videoCapture) {
                videoCapture.stop();
            }
            newFrameIsAvailable = false;
            OutputLog.Debug(TAG, "run : end.");
        }

        @Override
        public void start() {
            OutputLog.Debug(TAG, "start.");
            // Clears any earlier stop request before the thread begins running.
            isStopped = false;
            super.start();
        }
    }
}
