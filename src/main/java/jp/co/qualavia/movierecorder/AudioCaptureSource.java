/*
 * Feeds 16-bit PCM from native recording into a media pipeline as frames with computed timestamps.
 * configure sets the sample rate and channel count, and getMediaFormatByType reports them as an
 * AAC format. start resets the sample count and begins native recording. Each pull fills the frame
 * from getAudioData as little-endian bytes and stamps it from the running sample count, not from
 * the wall clock. stop ends native recording, after which pull only hands the frame to the base
 * class.
 */
package jp.co.qualavia.movierecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.m4m.android.AudioFormatAndroid;
import org.m4m.domain.Frame;
import org.m4m.domain.MediaFormat;
import org.m4m.domain.MediaFormatType;

/**
 * Class for capturing audio.
 */
public class AudioCaptureSource extends AudioCaptureSourceDomain {
    private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	private int sampleRate;
	private int recordChannels;
	private int androidChannels;
	private long sampleSizeSum;
	private long startTimeNs;
	/**
	 * Bytes per sample, matching the 16-bit encoding.
	 */
	private static final long sampleSize = 2;

    private int minBufferSize;
    private boolean checkFlag = true;

    /**
     * Creates an AudioCaptureSource instance.
     */
    public AudioCaptureSource() {
    }

    @Override
    public void close() {
    }

    @Override
    public void configure(int sampleRate, int channels) {
        synchronized (this) {
            this.sampleRate = sampleRate;
            this.recordChannels = channels;
            // Channel counts other than 1 or 2 leave androidChannels at its previous value.
            if (channels == 1) {
                androidChannels = AudioFormat.CHANNEL_IN_MONO;
            } else if (channels == 2) {
                androidChannels = AudioFormat.CHANNEL_IN_STEREO;
            }

            minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    androidChannels, audioEncoding);

            OutputLog.Debug("AudioCaptureSource", "configure. sampleRate = " + sampleRate + ", channels = " + channels + ", minBufferSize = " + minBufferSize);

            // getMinBufferSize returns a negative code for unsupported parameters, so the rate is
            // retried at 8000 Hz; the stored sampleRate then also drives the reported format and
            // the timestamps.
            if (minBufferSize < 0) {
                this.sampleRate = 8000;
                minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate,
                        androidChannels, audioEncoding);
            }
        }
    }

    public native short[] getAudioData(int bufferSize);

    @Override
    public MediaFormat getMediaFormatByType(MediaFormatType type) {
        // Any type whose name does not begin with "audio" yields null.
        if (!type.toString().startsWith("audio")) {
            return null;
        }

        return new AudioFormatAndroid("audio/aac", sampleRate, recordChannels);
    }

    @Override
    public void pull(Frame frame) {
        if (isStopped()) {
            super.pull(frame);

            // Resetting here lets the next recorded pull take a fresh start time.
            startTimeNs = 0;

            return;
        }

        if (startTimeNs == 0) {
            startTimeNs = System.nanoTime();
        }

        ByteBuffer byteBuffer = frame.getByteBuffer();
        int audioDataLengthBufferSize = byteBuffer.capacity();
        // The capacity is in bytes and each sample is two bytes, so this is the largest sample
        // count the frame can hold.
        int frameAudioSize = audioDataLengthBufferSize / 2;

        int frameSize = 0;
        short[] buffer = getAudioData(frameAudioSize);

        if (buffer != null){
            int outCount = buffer.length;
            byte[] bytes = new byte[outCount * 2]; // 2 bytes per sample

            // Writes the samples as little-endian 16-bit PCM.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer);

            // When the data does not fit, the frame is filled up to its capacity
            if (bytes.length <= audioDataLengthBufferSize) {
                frameAudioSize = outCount;
                audioDataLengthBufferSize = bytes.length;
            }
            frameSize = frameAudioSize;

            byteBuffer.clear();
            byteBuffer.put(bytes, 0, audioDataLengthBufferSize);

            frame.setLength(audioDataLengthBufferSize);

        } else {
            // With no data the frame is empty, and the timestamp below repeats the previous one.
            frame.setLength(0);
        }

        sampleSizeSum += frameSize;
        // Microseconds covered by all samples so far, counting each channel's sample separately.
        // For example, at 44100 Hz stereo after one 1024-sample frame: 1024 * 1000000 / 88200 =
        // 11609. configure must have run, because a zero rate or zero channel count divides by
        // zero.
        long nowTime = sampleSizeSum * 1000000 / (sampleRate * recordChannels);
        frame.setSampleTime(nowTime);

        super.pull(frame);
    }

    /**
     * Tells the audio source to start buffering data.
     */
    @Override
    public void start() {
        // Timestamps restart from zero for each recording.
        sampleSizeSum = 0;
        startRecording();
        super.start();

        OutputLog.Debug("AudioCaptureSource", "start.");
    }

    public native void startRecording();

    /**
     * Tells the audio source to stop buffering data.
     */
    @Override
    public void stop() {
        stopRecording();
        super.stop();

        OutputLog.Debug("AudioCaptureSource", "stop.");
    }

    public native void stopRecording();
}
