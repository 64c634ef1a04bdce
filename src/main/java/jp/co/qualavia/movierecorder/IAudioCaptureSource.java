package jp.co.qualavia.movierecorder;

import org.m4m.domain.IOutput;

/**
 * Provides methods for access to audio capture source.
 */
public interface IAudioCaptureSource extends IOutput {
    /**
     * Initializes basic capture source parameters.
     */
    public void configure(int sampleRate, int channels);

    /**
     * Whether it is stopped.
     */
    public boolean isStopped();
}
