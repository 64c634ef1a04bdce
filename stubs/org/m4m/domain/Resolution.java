package org.m4m.domain;

/**
 * Stand-in for Intel Media for Mobile's resolution; the frame-buffer stand-in allocates nothing,
 * so nothing reads it.
 */
public class Resolution {
    public Resolution(int width, int height) {
    }
}
