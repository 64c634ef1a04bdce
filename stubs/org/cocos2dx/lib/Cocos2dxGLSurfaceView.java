package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x engine's GL view (no GL here). It drives Cocos2dxRenderer as the GL
 * view does: the surface is created and changed with the view's size, a frame is drawn every
 * 16 ms on the UI thread while resumed, and pause and resume reach the renderer.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static final long FRAME_MS = 16;
    private final Cocos2dxRenderer mRenderer;
    private boolean mSurfaceCreated;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mSurfaceCreated) {
                mRenderer.onDrawFrame(null);
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public Cocos2dxGLSurfaceView(Context context, Cocos2dxRenderer renderer) {
        super(context);
        mRenderer = renderer;
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mRenderer;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (!mSurfaceCreated) {
            mRenderer.setScreenWidthAndHeight(width, height);
            mRenderer.onSurfaceCreated(null, null);
            mSurfaceCreated = true;
        }
        mRenderer.onSurfaceChanged(null, width, height);
    }

    public void onResume() {
        mRenderer.handleOnResume();
        removeCallbacks(mFrame);
        post(mFrame);
    }

    public void onPause() {
        removeCallbacks(mFrame);
        mRenderer.handleOnPause();
    }
}
