package org.m4m.android;

import org.m4m.domain.MediaFormat;

/**
 * Stand-in for Intel Media for Mobile's video format.
 */
public class VideoFormatAndroid extends MediaFormat {
    private int mBitRateInKBytes;
    private int mFrameRate;

    public VideoFormatAndroid(String mimeType, int width, int height) {
        super(mimeType + " " + width + "x" + height);
    }

    /**
     * Only kept for toString here, unlike the library, whose encoder uses it.
     */
    public void setVideoBitRateInKBytes(int bitRate) {
        mBitRateInKBytes = bitRate;
    }

    public void setVideoFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    @Override
    public String toString() {
        return super.toString() + " " + mFrameRate + " fps " + mBitRateInKBytes + " KB/s";
    }
}
