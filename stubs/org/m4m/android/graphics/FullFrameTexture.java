package org.m4m.android.graphics;

/**
 * Stand-in for Intel Media for Mobile's full-frame texture drawer (no GL here).
 */
public class FullFrameTexture {
    public void draw(int textureId, boolean rotate) {
    }
}
