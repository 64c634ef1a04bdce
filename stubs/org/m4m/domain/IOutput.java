package org.m4m.domain;

import java.io.IOException;

/**
 * Stand-in for Intel Media for Mobile's output plug-in: a source that the pipeline pulls frames
 * from.
 */
public interface IOutput {
    void close() throws IOException;

    void fillCommandQueues();

    boolean isLastFile();

    MediaFormat getMediaFormatByType(MediaFormatType type);

    boolean canConnectFirst(IInputRaw plugin);

    void incrementConnectedPluginsCount();

    void pull(Frame frame);

    CommandQueue getOutputCommandQueue();

    void start();

    void stop();
}
