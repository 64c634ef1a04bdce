package org.m4m.android.graphics;

import org.m4m.domain.Resolution;

/**
 * Stand-in for Intel Media for Mobile's off-screen frame buffer (no GL here): it keeps its
 * resolution and a texture id of its own.
 */
public class FrameBuffer {
    private static int sTextures;
    private final int mTextureId = ++sTextures;
    private Resolution mResolution;

    public FrameBuffer(EglUtil eglUtil) {
    }

    public void setResolution(Resolution resolution) {
        mResolution = resolution;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void bind() {
    }

    public void unbind() {
    }
}
