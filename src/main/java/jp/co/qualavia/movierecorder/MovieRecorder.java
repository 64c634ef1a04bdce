package jp.co.qualavia.movierecorder;

import android.opengl.EGL14;
import android.util.Log;

import java.io.IOException;

/**
 * Holds the shared EGL context used for recording.
 */
public class MovieRecorder {
    private static final boolean DEBUG_OUTPUT = true;

    private static final int VIDEO_WIDTH = 480;  // dimensions for 480x640 video
    private static final int VIDEO_HEIGHT = 640;
    private static final int FRAME_RATE = 30;
    private static final float BPP = 0.25f;
    private static final String MIME_TYPE = "video/avc";

    private boolean mInitializeFlag = false;
    private SharedContext mSharedContext = null;
    private EglState mEglState = null;

    private static void OutputLog(String sTag, String sMsg) {
        if(DEBUG_OUTPUT){
            Log.d(sTag, sMsg);
        }
    }

    /**
     * Checks for EGL errors.
     */
    private static void checkEglError( String msg ) {
        int error;
        // eglGetError reports and clears the calling thread's last EGL error.
        if( ( error = EGL14.eglGetError() ) != EGL14.EGL_SUCCESS ) {
            throw new RuntimeException( msg + ": EGL error: 0x" + Integer.toHexString( error ) );
        }
    }

    /**
     * Checks for a pending EGL error once initialized.
     */
    public void beginCaptureFrame() {
         // Before init, no error is checked.
         if( mInitializeFlag ){ 
            checkEglError( "eglMakeCurrent" );
        }        
    }

    /**
     * Creates the shared context once.
     */
    public void init() throws IOException {
        // Calling this again is a no-op, and release leaves the flag set, so this class creates at
        // most one SharedContext.
        if( !mInitializeFlag ){
            mSharedContext = new SharedContext();
            mInitializeFlag = true;
        }
    }

    public void release() {
    }
}
