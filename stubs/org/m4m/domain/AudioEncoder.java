package org.m4m.domain;

import org.m4m.GLCapture;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for Intel Media for Mobile's audio encoder: it writes each frame pushed to it into the
 * capture's file. A free frame is there once the audio written so far has played out, as an
 * encoder's input buffers free up; always, once the capture is draining.
 */
public class AudioEncoder {
    private static final int FRAME_BYTES = 4096;
    private final GLCapture mCapture;
    private final CommandQueue mInputCommandQueue = new CommandQueue();
    private volatile boolean mDraining;
    private boolean mSkipped;
    private long mWrittenUs;

    public AudioEncoder(GLCapture capture) {
        mCapture = capture;
    }

    public int getTrackId() {
        return 1;
    }

    public CommandQueue getInputCommandQueue() {
        return mInputCommandQueue;
    }

    public Frame findFreeFrame() {
        if (!mDraining && mWrittenUs > mCapture.elapsedUs()) {
            return null;
        }
        return new Frame(ByteBuffer.allocate(FRAME_BYTES));
    }

    public void push(Frame frame) {
        if (frame.equals(Frame.EOF())) {
            return;
        }
        byte[] data = new byte[frame.getLength()];
        frame.getByteBuffer().flip();
        frame.getByteBuffer().get(data);
        mWrittenUs = frame.getSampleTime();
        try {
            mCapture.write("audio " + frame.getSampleTime() + " " + data.length + "\n", data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void checkIfOutputQueueHasData() {
    }

    public void skipProcessing() {
        mSkipped = true;
    }

    /** Whether skipProcessing was called since the last call; the pipeline then waits a little. */
    public boolean takeSkipped() {
        boolean skipped = mSkipped;
        mSkipped = false;
        return skipped;
    }

    public void drain() {
        mDraining = true;
    }
}
