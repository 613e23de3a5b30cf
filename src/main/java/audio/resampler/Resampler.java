/*
 * Converts the input held in a ResampleBuffer into its output buffer.
 */
package audio.resampler;

public interface Resampler {
    public void resample(ResampleBuffer buffer);
}
