/*
 * Records the current EGL display, draw and read surfaces and context, plus the shared
 * orthographic projection matrix. Code can then switch contexts and come back with restore. init
 * must run with a nonzero size first; until then save and restore do nothing.
 */
package jp.co.qualavia.movierecorder;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.Matrix;

/**
 * EGL state.
 */
public class EglState {
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLSurface mEglDrawSurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface mEglReadSurface = EGL14.EGL_NO_SURFACE;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private final float[] mSavedMatrix = new float[16];
    private int m_Width = 0;
    private int m_Height = 0;

    /**
     * Static, so every instance reads and overwrites the same matrix.
     */
    static final float[] mProjectionMatrix = new float[16];

 	/**
 	 * Get the projection matrix.
 	 */
    public float[] getProjectionMatrix(){
        return mProjectionMatrix;
    }

	/**
	 * Initialize the EGL state.
	 */
    public void init( int w, int h ){
        m_Width = w;
        m_Height = h;
        // Maps x from 0 to w and y from 0 to h, with the origin at bottom left, into clip space.
        Matrix.orthoM( mProjectionMatrix, 0, 0, w, 0, h, -1.0f, 1.0f );        
    }

    /**
     * Save the EGL context.
     */
    public void save() {
        if( m_Width == 0 || m_Height == 0 ){
            return;
        }

        System.arraycopy(mProjectionMatrix, 0, mSavedMatrix, 0, mProjectionMatrix.length);

        mEglDisplay = EGL14.eglGetCurrentDisplay();
        mEglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        mEglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        mEglContext = EGL14.eglGetCurrentContext();        
    }

	/**
	 * Restore the EGL context.
	 */
    public void restore() {
        if( m_Width == 0 || m_Height == 0 ){
            return;
        }

        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglDrawSurface,
                mEglReadSurface, mEglContext)) {
            // Throws if the saved context cannot be bound again.
            throw new RuntimeException("Failed to restore EGL state.");
        }
        System.arraycopy(mSavedMatrix, 0, mProjectionMatrix, 0,
        		mProjectionMatrix.length);
    }

	/**
	 * Swap the buffers.
	 */
    public boolean swapBuffers(){
        // Swaps the draw surface taken by the last save.
        return EGL14.eglSwapBuffers(mEglDisplay, mEglDrawSurface);
    }
}
