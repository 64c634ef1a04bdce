package org.m4m.domain;

/**
 * Stand-in for Intel Media for Mobile's media format: its description.
 */
public abstract class MediaFormat {
    private final String mDescription;

    protected MediaFormat(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
