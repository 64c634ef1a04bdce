/*
 * Handles a pull command for the audio capture source. A native check decides whether audio is
 * waiting; if it is, a free encoder frame is filled by the source and pushed into the encoder.
 * With no data while recording, it only queues HasData on the source again to poll later. With no
 * free encoder buffer, it backs off and asks the encoder for NeedData.
 */
package jp.co.qualavia.movierecorder;

import org.m4m.domain.AudioEncoder;
import org.m4m.domain.Command;
import org.m4m.domain.Frame;
import org.m4m.domain.ICommandHandler;

public class AudioCaptureSourcePullFrameCommandHandler implements ICommandHandler {
    private AudioEncoder encoder;
    private IAudioCaptureSource source;

    public AudioCaptureSourcePullFrameCommandHandler(IAudioCaptureSource source, AudioEncoder encoder) {
        this.source = source;
        this.encoder = encoder;
    }

    @Override
    public void handle() {
        boolean hasData = hasAudioData();
        // Once the source is stopped, execution continues even without data, so that pull can hand
        // the encoder an EOF frame.
        if (!source.isStopped() && !hasData) {
            source.getOutputCommandQueue().queue(Command.HasData, Integer.valueOf(encoder.getTrackId()));

            return;
        }

        Frame frame = encoder.findFreeFrame();
        if (frame == null) {
            OutputLog.Debug("AudioCaptureSourcePullFrameCommandHandler", "handle. no free inputbuffer");
            handleNoFreeInputBuffer();
        } else {
            source.getOutputCommandQueue().queue(Command.NextPair, Integer.valueOf(encoder.getTrackId()));

            source.pull(frame);
            encoder.push(frame);
            if (!frame.equals(Frame.EOF())) {
                encoder.checkIfOutputQueueHasData();
            } else {
                OutputLog.Debug("AudioCaptureSourcePullFrameCommandHandler", "handle. frame.EOF");
            }
        }
    }

    private void handleNoFreeInputBuffer() {
        source.getOutputCommandQueue().queue(Command.HasData, Integer.valueOf(encoder.getTrackId()));
        encoder.skipProcessing();
        encoder.getInputCommandQueue().queue(Command.NeedData, Integer.valueOf(encoder.getTrackId()));
    }

    public native boolean hasAudioData();
}
