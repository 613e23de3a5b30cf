/*
 * Keyframe that pairs a frame number with a Float value.
 */
package animation;

public class FloatValueFrame extends Frame<Float> {
    public FloatValueFrame(int frameNum, Float value) {
        super(frameNum, value);
    }
}
