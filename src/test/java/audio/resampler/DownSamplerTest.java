package audio.resampler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Picking frames for a lower sample rate, as the stitcher brings decoded audio to the output rate.
 */
public class DownSamplerTest {

    /**
     * 558 stereo frames from 48 kHz to 44.1 kHz give 513 frames (positions 0, 1.09, ... 557.3);
     * the output buffer is sized in whole frames, so the last one fits.
     */
    @Test
    public void theOutputHoldsEveryPickedFrame() {
        DownSampler sampler = new DownSampler(48000, 44100, 2);
        ResampleBuffer buffer = ResampleBuffer.create(ResampleBuffer.SHORT_SIZE_BYTES, 2);
        buffer.setInputBytes(new byte[558 * 4]);

        sampler.resample(buffer);

        assertEquals(513 * 4, buffer.getOutputBuffer().remaining());
    }
}
