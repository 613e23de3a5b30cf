/*
 * Downsamples interleaved PCM frames by picking the earlier source frame, with no filtering, and
 * maps channels by repeating or cutting frame bytes. resample reads the ResampleBuffer input from
 * its position and writes to the buffer from prepareOutputBuffer. samplePos and totalSamplesIn
 * persist across calls, so consecutive chunks act as one stream until reset.
 */
package audio.resampler;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DownSampler implements Resampler {
    /**
     * Absolute, fractional source-frame index of the next output frame, counted over all chunks
     * since reset.
     */
    private double samplePos = 0.0;
    private final double ratio;
    private final int sourceRate;
    private final int destRate;
    private final int destChannelCount;

    private int totalSamplesIn = 0;
    private int totalSamplesOut = 0;


    public DownSampler(int sourceRate, int destRate, int destChannelCount) {
        this.sourceRate = sourceRate;
        this.destRate = destRate;
        this.destChannelCount = destChannelCount;
        this.ratio = (double) sourceRate / (double) destRate;

        // Equal rates are accepted; with ratio 1 every frame is copied.
        if (destRate > sourceRate)
            throw new RuntimeException("This is a down-sampler. Destination sample rate must be less than the source.");
    }

    @Override
    public void resample(ResampleBuffer buffer) {
        ByteBuffer from = buffer.getInputBuffer();
        if (from == null) return;

        int sampleSizeBytes = buffer.getSampleSizeBytes();
        int numChannels = buffer.getNumChannels();
        int newNumChannels = destChannelCount;
        int sampleFrameSz = sampleSizeBytes * numChannels;
        int newSampleFrameSz = sampleSizeBytes * newNumChannels;
        double factor = ratio;

        final double newSampleFactor = (double) (numChannels == newNumChannels
                ? 1.0 : newNumChannels / (double) numChannels);

        int offset = from.position();
        int remaining = from.remaining();
        // E.g. 512 frames, ratio 3: 512/3 = 170, plus 1 gives 171 output frames.
        int outCapacity = ((int) ((double) (remaining / sampleFrameSz) / factor) + 1) * newSampleFrameSz;
        ByteBuffer out = buffer.prepareOutputBuffer(outCapacity);
        // Frames consumed before this chunk; subtracting it turns samplePos into an index within
        // the chunk.
        int off = totalSamplesIn;
        totalSamplesIn += remaining / sampleFrameSz;

        while (samplePos < totalSamplesIn) {
            // Truncating samplePos picks the earlier frame: with ratio 2.5, positions 0, 2.5, 5
            // and 7.5 select frames 0, 2, 5 and 7.
            int i = (((int) samplePos - off) * sampleFrameSz);
            if (i >= 0) {
                i += offset;
                for (int n = 0; n < newSampleFrameSz; n++) {
                    // Wrapping repeats the source frame when there are more output channels, so
                    // mono to stereo copies each sample twice; fewer output channels keep the
                    // leading ones.
                    int j = n % sampleFrameSz;
                    out.put(from.get(i + j));
                }
            }

            samplePos += factor;
        }

        ((Buffer) out).limit(out.position());
        ((Buffer) out).rewind();

        // Running count of output frames, cleared by reset.
        totalSamplesOut += out.remaining() / newSampleFrameSz;
    }

    public void reset() {
        this.totalSamplesOut = 0;
        this.totalSamplesIn = 0;
        this.samplePos = 0;
    }
}
