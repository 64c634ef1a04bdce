package org.m4m.domain;

/**
 * Stand-in for Intel Media for Mobile's media format types.
 */
public enum MediaFormatType {
    AUDIO("audio");

    private final String mName;

    MediaFormatType(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
