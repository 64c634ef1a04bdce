package org.m4m.android;

import org.m4m.domain.MediaFormat;

/**
 * Stand-in for Intel Media for Mobile's audio format.
 */
public class AudioFormatAndroid extends MediaFormat {
    public AudioFormatAndroid(String mimeType, int sampleRate, int channels) {
        super(mimeType + " " + sampleRate + " Hz " + channels + " ch");
    }
}
