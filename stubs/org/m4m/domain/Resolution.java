package org.m4m.domain;

/**
 * Stand-in for Intel Media for Mobile's resolution.
 */
public class Resolution {
    private final int mWidth;
    private final int mHeight;

    public Resolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
