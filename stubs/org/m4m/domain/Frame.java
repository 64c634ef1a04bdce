package org.m4m.domain;

import java.nio.ByteBuffer;

/**
 * Stand-in for Intel Media for Mobile's media frame: a buffer with its length, time and flags.
 * Frames are equal when their length, time and flags are.
 */
public class Frame {
    private static final int END_OF_STREAM = 4;
    private final ByteBuffer mBuffer;
    private int mLength;
    private long mSampleTime;
    private int mFlags;

    public Frame(ByteBuffer buffer) {
        mBuffer = buffer;
    }

    public static Frame EOF() {
        Frame frame = new Frame(ByteBuffer.allocate(0));
        frame.mFlags = END_OF_STREAM;
        return frame;
    }

    public ByteBuffer getByteBuffer() {
        return mBuffer;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public long getSampleTime() {
        return mSampleTime;
    }

    public void setSampleTime(long sampleTime) {
        mSampleTime = sampleTime;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public void copyInfoFrom(Frame frame) {
        mLength = frame.mLength;
        mSampleTime = frame.mSampleTime;
        mFlags = frame.mFlags;
    }

    public void copyDataFrom(Frame frame) {
        mBuffer.clear();
        mBuffer.put(frame.mBuffer.duplicate().rewind());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Frame && ((Frame) o).mLength == mLength && ((Frame) o).mSampleTime == mSampleTime
                && ((Frame) o).mFlags == mFlags;
    }

    @Override
    public int hashCode() {
        return mLength * 31 + mFlags;
    }
}
