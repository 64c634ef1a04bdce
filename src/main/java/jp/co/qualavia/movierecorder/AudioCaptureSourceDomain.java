/*
 * Acts as an audio source node for the m4m pipeline but holds no samples itself. Through its
 * command queue it signals whether frames are available, and once stopped it turns each pulled
 * frame into an end-of-file marker. start and stop flip the stopped flag and each queue a HasData
 * command, so the pipeline comes back to pull. The remaining interface methods return fixed
 * answers or do nothing.
 */
package jp.co.qualavia.movierecorder;

import java.io.IOException;

import org.m4m.domain.Command;
import org.m4m.domain.CommandQueue;
import org.m4m.domain.Frame;
import org.m4m.domain.IInputRaw;
import org.m4m.domain.MediaFormat;
import org.m4m.domain.MediaFormatType;

public class AudioCaptureSourceDomain implements IAudioCaptureSource {
    protected CommandQueue commandQueue = new CommandQueue();
    /**
     * Starts true, so a pull before start yields EOF.
     */
    private boolean isStopped = true;

    @Override
    public void close() throws IOException {

    }

    @Override
    public void fillCommandQueues() {

    }

    @Override
    public boolean isLastFile() {
        return true;
    }

    @Override
    public MediaFormat getMediaFormatByType(MediaFormatType aType) {
        return null;
    }

    @Override
    public boolean canConnectFirst(IInputRaw outputPlugin) {
        return true;
    }

    @Override
    public void incrementConnectedPluginsCount() {

    }

    @Override
    public void pull(Frame frame) {
        if (!isStopped()) {
            // A negative frame length is treated as end of input even while running.
            if (frame.getLength() < 0) {
                OutputLog.Debug("AudioCaptureSourceDomain", "pull. set EOF commandQueue 1.");
                frame.copyInfoFrom(Frame.EOF());
                frame.copyDataFrom(Frame.EOF());
                commandQueue.queue(Command.EndOfFile, Integer.valueOf(0));
                return;
            }

            // While running, a frame that compares equal to the EOF marker has its flags cleared
            // before HasData is queued, so the source keeps reporting data.
            if (frame.equals(Frame.EOF())) {
                OutputLog.Debug("AudioCaptureSourceDomain", "pull. frame equals EOF.");
                frame.setFlags(0);
            }
            // Queuing HasData again after each pull keeps the pipeline calling back while running.
            commandQueue.queue(Command.HasData, Integer.valueOf(0));
        } else {
            OutputLog.Debug("AudioCaptureSourceDomain", "pull. set EOF commandQueue 2.");
            frame.copyInfoFrom(Frame.EOF());
            frame.copyDataFrom(Frame.EOF());
            commandQueue.queue(Command.EndOfFile, Integer.valueOf(0));
        }
    }

    @Override
    public CommandQueue getOutputCommandQueue() {
        return commandQueue;
    }

    @Override
    public void start() {
        OutputLog.Debug("AudioCaptureSourceDomain", "start.");
        commandQueue.queue(Command.HasData, Integer.valueOf(0));
        isStopped = false;
    }

    @Override
    public void configure(int aSampleRate, int aChannels) {

    }

    @Override
    public void stop() {
        OutputLog.Debug("AudioCaptureSourceDomain", "stop.");
        commandQueue.queue(Command.HasData, Integer.valueOf(0));
        isStopped = true;
    }

    @Override
    public boolean isStopped() {
        return isStopped;
    }
}
