package org.m4m.android.graphics;

import org.m4m.domain.Resolution;

/**
 * Stand-in for Intel Media for Mobile's off-screen frame buffer (no GL here, so nothing is
 * allocated at any resolution): a texture id of its own.
 */
public class FrameBuffer {
    private static int sTextures;
    private final int mTextureId = ++sTextures;

    public FrameBuffer(EglUtil eglUtil) {
    }

    public void setResolution(Resolution resolution) {
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void bind() {
    }

    public void unbind() {
    }
}
